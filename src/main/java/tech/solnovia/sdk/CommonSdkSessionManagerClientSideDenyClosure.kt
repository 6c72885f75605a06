/*
 * Submits a client-side deny for one session, check result and client id as a suspend task.
 */
package tech.solnovia.sdk

import kotlinx.coroutines.CoroutineScope

internal class CommonSdkSessionManagerClientSideDenyClosure(
    private val commonSdk: CommonSdk,
    private val session: Session,
    private val checkResult: CheckResult,
    private val clientId: String,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Any Exception from the submission is logged and not rethrown, so a failed submit does
        // not reach the caller.
        try {
            commonSdk.clientSideDenySubmitter.trySubmit(session, checkResult, clientId)
        } catch (e: Exception) {
            CommonSdk.logger.e("clientSideDenySubmitter failed", e)
        }
    }
}
