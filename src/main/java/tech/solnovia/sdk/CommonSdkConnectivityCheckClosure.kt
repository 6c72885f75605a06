/*
 * Probes connectivity by validating a fixed key against the production routing service. The result
 * is published on the SDK's connectivity flow, and stored results are resubmitted only when the
 * probe succeeded.
 */
package tech.solnovia.sdk

import kotlinx.coroutines.CoroutineScope

internal class CommonSdkConnectivityCheckClosure(private val sdk: CommonSdk) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Any failure while validating the default key counts as no connectivity
        val isValid = runCatching {
            sdk.clientConfigService.isClientKeyValid(
                "def",
                EnvironmentType.PROD.routingServiceURL
            )
        }.getOrDefault(false)

        // The status is emitted before any resubmission, whether true or false.
        sdk.connectivityStatusFlow.emit(isValid)

        if (isValid) {
            sdk.trySubmitStoredResults()
        }
    }
}
