/*
 * Runs a retrying check for a Session and turns the service's answer into a CheckResult stored on
 * that session. check() loops over attempts: it runs the caller's sessionCheck, builds a
 * ClientInfo that links each retry to the first request id, then calls CheckerCheckStatusClosure
 * or CheckerCheckForceRequestClosure on apiInteractionContext, and sends one MetricRequest per
 * attempt that gets that far. An ALLOWED status ends the loop at once; any other status is kept
 * and retried until the attempt count or the deadline runs out. sendForceRequest starts a force
 * job and polls its result about once a second until it completes, fails, the session goes
 * inactive or 200 seconds pass. Both methods check session.isActive() between steps and return
 * null when it is false.
 */
package tech.solnovia.sdk

import kotlin.coroutines.CoroutineContext
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds
import kotlin.time.measureTimedValue
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.withContext
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import logging.LoggerProvider
import tech.solnovia.dto.CheckPhase
import tech.solnovia.dto.CheckRequestType
import tech.solnovia.dto.CheckStatus
import tech.solnovia.dto.ClientInfo
import tech.solnovia.dto.CommonRequest
import tech.solnovia.dto.ForceCheckStatus
import tech.solnovia.dto.ForceCheckStatusRequest
import tech.solnovia.dto.MetricRequest
import tech.solnovia.uuid

/**
 * All clock reads and pauses go through currentTimeMillis and delayWrapper, so every deadline and
 * wait in both methods follows them; delayWrapper defaults to CheckerDelayClosure.
 */
class Checker(
    internal val xpointApi: XpointApi,
    private val environment: Environment,
    private val metricChannel: Channel<MetricRequest>,
    private val currentTimeMillis: () -> Long,
    private val delayWrapper: suspend (Duration) -> Unit = CheckerDelayClosure,
    private val apiInteractionContext: CoroutineContext,
) {

    /**
     * Returns null if the session becomes inactive, a merged CheckStatus on COMPLETED, a DENIED
     * status on FAILED, and throws when polling runs out.
     */
    internal suspend fun sendForceRequest(
        session: Session,
        info: ClientInfo,
        prefix: String,
        builder: MetricBuilder,
    ): CheckStatus? {
        val startTimestamp = currentTimeMillis()
        // The deadline is 200 000 ms after the start, measured with the injected clock.
        val endTimestamp = startTimestamp + FORCE_MAX_WAIT_INTERVAL
        session.updateProgress("$prefix; sending verification information")

        builder.initForceStart()
        val initResponse = xpointApi.initForce(session, CommonRequest(info))

        builder.initForceFinish()

        // Without a job id there is nothing to poll, so the method fails before the loop with the
        // service's debug message.
        val jobId = initResponse.jobId
            ?: throw RuntimeException(initResponse.debugInfo.message)

        // 200 000 / 1 000 gives 200 polls at most; the timestamp check below usually ends the loop
        // first, because each poll also spends time in the request.
        val countMax = (FORCE_MAX_WAIT_INTERVAL / FORCE_SLEEP_INTERVAL.inWholeMilliseconds).toInt()
        var exception: Exception? = null

        for (count in 0 until countMax) {
            try {
                if (!session.isActive()) return null
                session.updateProgress("$prefix; waiting for verification result")
                // The first poll is sent right after initForce; every later one waits
                // FORCE_SLEEP_INTERVAL first.
                if (count != 0) {
                    delayWrapper(FORCE_SLEEP_INTERVAL)
                }
                // Checked again after the delay because the session may have stopped while
                // waiting.
                if (!session.isActive()) return null
                session.updateProgress("$prefix; sending recheck request")
                val request = ForceCheckStatusRequest(jobId, info)
                builder.forceResultStart()
                val result = xpointApi.forceResult(session, request)

                builder.forceResultFinish()
                if (!session.isActive()) return null
                // Any job status other than COMPLETED or FAILED falls into the empty branch and
                // the loop polls again.
                when (result.jobStatus) {
                    ForceCheckStatus.COMPLETED -> {
                        val timeSpent = currentTimeMillis() - startTimestamp
                        result.data
                            ?.let { status ->
                                getLogger().d { "Done with ${status.status} in ${timeSpent.milliseconds}" }
                                // With a jwt, identity and location fields from the poll response
                                // replace those in data; without one, data is returned as it is.
                                return result.jwt?.let { jwt ->
                                    status.copy(
                                        userId = result.userId,
                                        clientId = result.clientId,
                                        country = result.country,
                                        state = result.state,
                                        jwt = jwt,
                                        latitude = result.latitude,
                                        longitude = result.longitude,
                                    )
                                } ?: status
                            }
                            .also { if (it == null) getLogger().w { "Done with NO DATA" } }

                        // Reached only when COMPLETED comes with null data; the throw is caught by
                        // the handler below, so it is recorded and polling goes on.
                        throw RuntimeException("status is COMPLETED by data is null in $timeSpent")
                    }

                    ForceCheckStatus.FAILED -> {
                        // A FAILED job becomes a DENIED status with error code 4000, a next-check
                        // interval of 0 and request type FORCE.
                        return CheckStatus(
                            listOf(
                                CheckResponseError(
                                    4000,
                                    "The service is temporarily overloaded. Please try again later"
                                )
                            ),
                            info.requestId,
                            CheckResponseStatus.DENIED,
                            0,
                            CheckRequestType.FORCE,
                            result.debugInfo,
                        )
                    }

                    else -> {}
                }
            } catch (e: Exception) {
                // Coroutine cancellation is passed on instead of being counted as a failed poll.
                if (e is CancellationException) throw e
                exception = e
                getLogger().w { "Exception on receive force result: $e, will to retry" }
            }
            // Runs after each pending, failed or thrown poll; the last recorded exception becomes
            // the cause.
            if (currentTimeMillis() >= endTimestamp) {
                getLogger().w { "  failed by timestamp" }
                throw RuntimeException("Can't get info after $FORCE_MAX_WAIT_INTERVAL", exception)
            }
        }
        getLogger().w { "  failed by retry count" }
        // Reached only when all countMax polls end pending before the deadline.
        throw RuntimeException("Can't get info after $countMax attempts", exception)
    }

    /**
     * Returns null if the session becomes inactive or a closure yields null; also returns null,
     * after denying the session, when no attempt gives a status.
     */
    suspend fun check(
        session: Session,
        currentCheckType: CheckRequestType,
        initiator: Boolean,
        ready: Boolean,
        sessionCheck: suspend (session: Session, force: Boolean) -> Any?,
    ): CheckResult? {
        val timedResult = measureTimedValue {
            getLogger().d { "Checking (${currentCheckType.name})..." }
            session.updateProgress("Start checking...")
            // A var because a non-ALLOWED status with an early next check can move this deadline
            // closer.
            var endTimestamp = currentTimeMillis() + MAX_CHECK_WAIT_TIME_LIMIT

            // A ready caller gets a single attempt; otherwise up to 5.
            val checkTotalCount = if (ready) 1 else MAX_CHECK_TOTAL_COUNT
            var tryCount = 0
            var result: CheckStatus? = null
            var exception: Throwable? = null
            var initialRequestId: String? = null
            var cachedInfo: ClientInfo? = null

            while (tryCount < checkTotalCount) {
                if (!session.isActive()) {
                    getLogger().info("Stopping the check since session is inactive 1")
                    return null
                }

                // Each attempt gets its own MetricBuilder, so the metrics describe one attempt
                // only.
                val metricBuilder = MetricBuilder(currentTimeMillis)
                metricBuilder.start()
                getLogger().v { "Try ${tryCount + 1} from $checkTotalCount" }
                try {
                    val progressPrefix = "Attempting to connect"
                    session.updateProgress("$progressPrefix; collecting device information")
                    // The return value is ignored; a throw here counts as a failed attempt through
                    // the catch below.
                    sessionCheck(session, currentCheckType.isForceCheck())
                    if (!session.isActive()) {
                        getLogger().info("Stopping the check since session is inactive 2")
                        return null
                    }
                    // An initiator sends the check without waiting first
                    if (!initiator) {
                        if (currentCheckType == CheckRequestType.INTERVAL) {
                            delayWrapper(WAIT_BEFORE_INTERVAL_CHECK)
                        } else {
                            delayWrapper(WAIT_BEFORE_FORCE_CHECK_INTERVAL)
                        }
                    }

                    val requestId = uuid()
                    // Every later attempt is a recheck tied to the first attempt's request id
                    val clientInfo = ClientInfo(
                        session.id,
                        requestId,
                        session.userId,
                        session.serialNumber,
                        session.toSystemInfo(),
                        environment.deviceInfo,
                        session.clientBrand,
                        session.customData ?: "",
                        currentCheckType,
                        if (initialRequestId == null) CheckPhase.INITIAL else CheckPhase.RECHECK,
                        initialRequestId ?: requestId,
                        session.jurisdictionArea(),
                    )
                    // Set only once, so every later attempt carries the first attempt's request id
                    // as its initial id.
                    initialRequestId = initialRequestId ?: requestId

                    // The first attempt and retries after an error go through the regular flow
                    val status: CheckStatus? =
                        if (!currentCheckType.isForceCheck() && (tryCount <= 0 || exception != null)) {
                            session.updateProgress("$progressPrefix; communicating with")
                            withContext(apiInteractionContext, CheckerCheckStatusClosure(this, session, clientInfo))
                        } else {
                            withContext(
                                apiInteractionContext,
                                CheckerCheckForceRequestClosure(this, session, clientInfo, progressPrefix, metricBuilder)
                            )
                        }

                    // Only WAGERING_START checks pass the session start time to the metric.
                    metricBuilder.finish(
                        if (currentCheckType == CheckRequestType.WAGERING_START) session.startTimestamp else null
                    )
                    val metricRequest = metricBuilder.build(requestId, clientInfo, session.metricCollector.retrieve())
                    // The metric is sent before the null check, so an attempt that ends with a
                    // null status is still reported.
                    metricChannel.send(metricRequest)

                    // A null status ends the check at once without denying the session.
                    if (status == null) return null
                    // Applied for every status, including ALLOWED, before the branch.
                    session.actualizeWorkFrequency(status.nextCheckInterval)
                    if (status.status != CheckResponseStatus.ALLOWED) {
                        val nextCheckTimestamp =
                            currentTimeMillis() + status.nextCheckInterval.seconds.inWholeMilliseconds
                        // Stop retrying ahead of the next scheduled check
                        if (nextCheckTimestamp < endTimestamp) {
                            // Leaves two work periods of margin. Example: nextCheckInterval 60 s
                            // and workPeriod 5 s give a deadline of now + 60 000 − 10 000 = now +
                            // 50 000 ms.
                            endTimestamp = nextCheckTimestamp - session.workPeriod().inWholeMilliseconds * 2
                        }
                        cachedInfo = cachedInfo ?: clientInfo
                        // Clearing the error means a later failure still ends with this stored
                        // status rather than a generic denial.
                        exception = null
                        result = status
                    } else {
                        val checkResult = status.toResult()
                        session.updateCheckResult(checkResult)
                        return checkResult
                    }
                } catch (e: Exception) {
                    if (e is CancellationException) throw e
                    getLogger().w(e) { "Exception on check location: ${e.message}, will to retry" }
                    exception = e
                }

                // Counted for both a non-ALLOWED status and an exception.
                tryCount++
                if (currentTimeMillis() >= endTimestamp) {
                    break
                }
            }

            session.updateProgress("Check done")

            // Reached only when no attempt produced a status; every attempt either threw or was
            // cut off by the deadline.
            if (result == null) {
                // Only picks the wording of the message; the session is denied either way.
                val timeout = currentTimeMillis() >= endTimestamp

                val error = exception ?: Error("Unknown error")

                val msg = "No result after " + (if (timeout) "timeout" else "$checkTotalCount attempt(s)")

                getLogger().error(msg, error)
                session.denyByGenericReason(true, reason = "$msg: ${error.message ?: "No error message"}")
                null
            } else {
                getLogger().debug(
                    "Next check ${result.nextCheckType} in ${result.nextCheckInterval} sec, check result: ${Json.encodeToString(result)}"
                )

                // The last non-ALLOWED status is still applied to the session and returned as the
                // result.
                val checkResult = result.toResult()
                session.updateCheckResult(checkResult)
                checkResult
            }
        }

        getLogger().d { "Done check (${currentCheckType.name}) in ${timedResult.duration} seconds" }

        return timedResult.value
    }

    companion object : LoggerProvider() {

        /**
         * Retry limit and timings shared by both methods; FORCE_MAX_WAIT_INTERVAL and
         * MAX_CHECK_WAIT_TIME_LIMIT are stored in milliseconds.
         */
        private const val MAX_CHECK_TOTAL_COUNT = 5
        private val MAX_CHECK_WAIT_TIME_LIMIT = 5.minutes.inWholeMilliseconds
        private val FORCE_MAX_WAIT_INTERVAL = 200.seconds.inWholeMilliseconds
        private val FORCE_SLEEP_INTERVAL = 1.seconds
        private val WAIT_BEFORE_FORCE_CHECK_INTERVAL = 1.seconds
        private val WAIT_BEFORE_INTERVAL_CHECK = 2.seconds
    }
}
