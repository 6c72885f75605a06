/*
 * Runs a full check for one session key and returns a cached ALLOWED result unless forced.
 * Otherwise it calls checkIfInitiated, marks the session as waiting, fetches the client config and
 * picks an API host for the session's jurisdiction area. It then runs a FORCE check whose updates
 * go through updateAndSend, and sends metrics. Either way, the session's latest result is
 * returned, with errors passed through wrapExceptionIfNeeded.
 */
package tech.solnovia.sdk

import kotlin.time.Duration.Companion.seconds
import tech.solnovia.dto.CheckRequestType

class CommonSdkSessionObjectChecker internal constructor(
    private val commonSdk: CommonSdk,
    private val key: SessionKey,
) : XpointSdkApi.Checker {
    override fun check(): CheckResult {
        return check(force = false)
    }

    override fun check(force: Boolean): CheckResult {
        return commonSdk.wrapExceptionIfNeeded {
            CommonSdk.logger.log("-->> full check")
            val session = commonSdk.sessionManager.createOrGetForStarting(key, false).first
            session.updateListener(commonSdk.listener)
            // Only a cached ALLOWED result ends the call early; any other status goes on to a
            // fresh check.
            if (!force) {
                val last = session.lastResult(false)
                if (last.status == CheckResponseStatus.ALLOWED) {
                    return@wrapExceptionIfNeeded last
                }
            }
            commonSdk.checkIfInitiated()
            commonSdk.doApiCall<Unit> {
                session.updateCheckResult(waitingEmptyCheckResult)
                val clientConfig = commonSdk.clientConfigService.getClientConfig(
                    session.clientKey,
                    session.environmentType.routingServiceURL,
                )
                session.clientConfig = clientConfig
                session.apiHost = clientConfig.selectApiForJA(session.jurisdictionArea()?.id, 30.seconds)
                commonSdk.checker.check(session, CheckRequestType.FORCE, true, true) { s, force ->
                    commonSdk.updateAndSend(s, force)
                }
                commonSdk.sendMetrics(session)
            }
            session.lastResult(false)
        }
    }
}
