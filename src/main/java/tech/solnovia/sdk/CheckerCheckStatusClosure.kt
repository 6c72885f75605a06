/*
 * Packages a status query as a suspend function object, capturing checker, session and client info
 * for a later call.
 */
package tech.solnovia.sdk

import kotlinx.coroutines.CoroutineScope
import tech.solnovia.dto.CheckStatus
import tech.solnovia.dto.ClientInfo
import tech.solnovia.dto.CommonRequest

// Coroutine body that queries the current check status.
internal class CheckerCheckStatusClosure(
        private val checker: Checker,
        private val session: Session,
        private val clientInfo: ClientInfo,
) : suspend (CoroutineScope) -> CheckStatus? {
    /**
     * The scope is unused; the client info is wrapped in a CommonRequest and sent through the
     * checker's xpointApi.
     */
    override suspend fun invoke(scope: CoroutineScope): CheckStatus? =
            checker.xpointApi.checkStatus(session, CommonRequest(clientInfo))
}
