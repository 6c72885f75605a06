/*
 * Packages a forced check request as a suspend function object taking a CoroutineScope. Checker,
 * session, client info, progress base and metric builder are captured at construction so the call
 * can run later.
 */
package tech.solnovia.sdk

import kotlinx.coroutines.CoroutineScope
import tech.solnovia.dto.CheckStatus
import tech.solnovia.dto.ClientInfo

// Coroutine body that sends a forced check request.
internal class CheckerCheckForceRequestClosure(
        private val checker: Checker,
        private val session: Session,
        private val clientInfo: ClientInfo,
        private val checkProgressBase: String,
        private val metricBuilder: MetricBuilder,
) : suspend (CoroutineScope) -> CheckStatus? {
    /**
     * The scope is unused; the result, null included, is whatever sendForceRequest returns.
     */
    override suspend fun invoke(scope: CoroutineScope): CheckStatus? =
            checker.sendForceRequest(session, clientInfo, checkProgressBase, metricBuilder)
}
