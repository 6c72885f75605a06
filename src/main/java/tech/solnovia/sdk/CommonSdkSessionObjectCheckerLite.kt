/*
 * Runs a lightweight check for one session key. Unless forced, it returns the session's stored
 * result when that result is ALLOWED. Otherwise it loads the client config and starts a background
 * job that picks the API host for the session's jurisdiction. It then refreshes coordinate or GPS
 * data and device data, and runs a forced check whose send step waits for that job. Metrics from
 * the check come through a one-slot channel, are merged with the session's collected metrics and
 * are posted without blocking the caller.
 */
package tech.solnovia.sdk

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlin.time.Duration.Companion.seconds
import tech.solnovia.freeze
import tech.solnovia.dto.CheckRequestType
import tech.solnovia.dto.MetricRequest
import tech.solnovia.dto.MetricType

class CommonSdkSessionObjectCheckerLite internal constructor(
    private val sdk: CommonSdk,
    private val key: SessionKey,
) : XpointSdkApi.Checker {
    override fun check(): CheckResult {
        return check(false)
    }

    override fun check(force: Boolean): CheckResult {
        return sdk.wrapExceptionIfNeeded {
            CommonSdk.logger.log("-->> lite check")
            val session = sdk.sessionManager.createOrGetForStarting(key, false).first
            session.updateListener(sdk.listener)
            // Passing force skips this shortcut, so a cached ALLOWED result is only reused when
            // force is false.
            if (!force) {
                val last = session.lastResult(false)
                if (last.status == CheckResponseStatus.ALLOWED) {
                    return@wrapExceptionIfNeeded last
                }
            }
            sdk.checkIfInitiated()
            sdk.doApiCall<Unit> {
                val metricChannel = Channel<MetricRequest>(1).freeze()
                session.metricCollector.measureTime(MetricType.TIME_TO_FIRST_CHECK) {
                    // The session's result is set to a waiting one before the config fetch and
                    // data collection start.
                    session.updateCheckResult(waitingEmptyCheckResult)
                    val clientConfigService = sdk.clientConfigService
                    val clientConfig = clientConfigService.getClientConfig(
                        session.clientKey,
                        session.environmentType.routingServiceURL,
                    )
                    session.clientConfig = clientConfig
                    // Resolve the API host for the session's jurisdiction in the background
                    val pingJob = it.launch {
                        // Any failure in the jurisdiction lookup or host selection is swallowed,
                        // leaving apiHost as it was.
                        runCatching {
                            val jR = session.jurisdictionArea()
                            val host = clientConfig.selectApiForJA(jR?.id, 30.seconds)
                            session.apiHost = host
                        }
                    }
                    // A missing "lite-plus" flag counts as false, which selects the timed GPS path
                    // here and the sendGps call later.
                    val litePlusEnabled = clientConfig.getBooleanFeature("lite-plus") ?: false
                    if (litePlusEnabled) {
                        sdk.environment.updateCoordinateInfoIfNeeded(
                            false,
                            session.workPeriod(),
                            session.metricCollector,
                        )
                    } else {
                        session.metricCollector.measureTime(
                            MetricType.GPS_COLLECTION_TIME,
                            CommonSdkSessionObjectCheckerLiteActualizeGpsClosure(sdk, session),
                        )
                    }
                    sdk.environment.updateDeviceInfoIfNeeded(
                        10.seconds,
                        false,
                        litePlusEnabled,
                        session.metricCollector,
                    )
                    val checker = Checker(
                        sdk.xpointApi,
                        sdk.environment,
                        metricChannel,
                        sdk.services.currentTimeMillis,
                        apiInteractionContext = sdk.apiInteractionContext,
                    )
                    checker.check(session, CheckRequestType.FORCE, true, true) { _, _ ->
                        pingJob.join()
                        if (litePlusEnabled) {
                            val sender = sdk.sender
                            sender.send(session)
                        } else {
                            session.metricCollector.measureTime(MetricType.GPS_SEND_TIME) {
                                val sender = sdk.sender
                                sender.sendGps(session)
                            }
                        }
                    }
                }
                // no metrics when the check ended without a result
                val metricRequest = metricChannel.tryReceive().getOrNull() ?: return@doApiCall Unit
                val enrichedMetricRequest = metricRequest.copy(
                    metrics = metricRequest.metrics + session.metricCollector.retrieve(),
                )
                // Metrics are posted in a separate scope, so the caller does not wait for them,
                // and their failures are ignored.
                sdk.apiInteractionScope.launch {
                    runCatching {
                        sdk.xpointApi.metrics(session, enrichedMetricRequest)
                    }
                }
            }
            // The result comes from the session's stored state, not from the value the checker
            // returns.
            session.lastResult(false)
        }
    }

}
