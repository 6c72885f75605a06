package tech.solnovia.sdk

import kotlin.time.Duration.Companion.seconds

/**
 * Periodic checking of a session: [start] readies the session's API host and schedules its
 * actions (ping, collect, send, checks at the server's interval, metrics), which the SDK's
 * action executor then runs until the session stops.
 */
class CommonSdkSessionObjectPeriodicChecker internal constructor(
    private val sdk: CommonSdk,
    private val key: SessionKey,
) : XpointSdkApi.PeriodicChecker {

    private fun session(): Session = sdk.sessionManager.createOrGet(key)

    override fun start(callback: (CheckResult) -> Unit) = sdk.wrapExceptionIfNeeded {
        CommonSdk.logger.log("-->> periodic check")
        val session = sdk.sessionManager.createOrGetForStarting(key, false).first
        session.updateListener(sdk.listener)
        session.updateResultListener(callback)
        sdk.checkIfInitiated()
        sdk.doApiCall<Unit> {
            val clientConfig = sdk.clientConfigService.getClientConfig(
                session.clientKey,
                session.environmentType.routingServiceURL,
            )
            session.clientConfig = clientConfig
            session.apiHost = clientConfig.selectApiForJA(session.jurisdictionArea()?.id, 30.seconds)
        }
        val delay = session.continuesWithDelay
        val started = if (delay != null) {
            sdk.actionScheduler.continueWagering(session, delay.inWholeSeconds.toInt())
        } else {
            sdk.actionScheduler.wageringStart(session)
        }
        if (started) {
            sdk.getActionExecutor().launch(session)
        }
    }

    override fun resultCallback(callback: ((CheckResult) -> Unit)?) = session().updateResultListener(callback)

    override fun stop() = session().stop()

    override fun isActive(): Boolean = session().let { it.hasStarted() && it.isActive() }

    override fun timeout(delayBetweenBatchesInMillis: Long): XpointSdkApi.PeriodicChecker = apply {
        session().setTimeout(delayBetweenBatchesInMillis)
    }

    override fun lastResult(): CheckResult = session().lastResult(false)
}
