/*
 * Schedules a verification session's recurring work as named, timed actions added to
 * session.actions. Each action is wrapped so that it runs only while the session is active.
 * wageringStart or continueWagering seeds the first set once per session, guarded by markStarted.
 * After that, each handler does its work and usually adds itself again, so pinging, coordinate
 * collection, info sending and metrics sending keep repeating. intervalCheck sets the pace: from
 * the checker's result it plans the next check and adjusts the send and timeout actions, or it
 * stops the session when the result is not allowed.
 */
package tech.solnovia.sdk

import logging.LoggerProvider
import tech.solnovia.dto.CheckRequestType
import verification.VerifyDataSync
import kotlin.math.max
import kotlin.time.Duration
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds
import kotlin.time.TimeSource

const val startCheckingInfo = "Start checking..."

const val initialProgress = "Ready to initiate verification"

const val doneProgress = "Check done"

// Note: Actions may use parameterized name like "action(x_y)" to indicate additional parameters (e.g. checkType)
class ActionScheduler(
    private val environment: Environment,
    private val sender: Sender,
    private val checker: Checker,
    private val pinger: Pinger,
    private val metricsSender: suspend (Session) -> Any?,
    private val verifyDataSync: VerifyDataSync,
    private val currentTimeMillis: () -> Long,
) {
    /**
     * Seeds the first actions for a fresh start: a connection ping and a WAGERING_START check
     * right away, collection and metrics after one work period, and info sending after
     * SEND_INTERVAL. An inactive session is only logged, because markStarted alone decides. The
     * method returns false when the session has already started.
     */
    internal fun wageringStart(session: Session): Boolean {
        if (!session.isActive()) {
            logger.w("-->> wageringStart requested for inactive session")
        }
        return if (session.markStarted()) {
            addCheckConnectionAction(session)
            addCollectInfoAction(session, session.workPeriod())
            addSendInfoAction(session)
            addSendMetricsAction(session, session.workPeriod())
            addCheckAction(session, CheckRequestType.WAGERING_START, 0)
            true
        } else {
            logger.w("-->> wageringStart requested for already started session")
            false
        }
    }

    /**
     * Unlike wageringStart, this pings and sends info immediately and runs an INTERVAL check after
     * intervalSecond seconds. Metrics go one second after that check; for example, intervalSecond
     * 30 gives the check at +30 s and metrics at +31 s.
     */
    fun continueWagering(session: Session, intervalSecond: Int): Boolean {
        if (!session.isActive()) {
            logger.w("-->> wageringStart requested for inactive session for continuation")
        }
        return if (session.markStarted()) {
            addSendPingAction(session, true)
            addCollectInfoAction(session, session.workPeriod())
            addSendInfoAction(session, 0.minutes)
            addCheckAction(session, CheckRequestType.INTERVAL, intervalSecond)
            addSendMetricsAction(session, (intervalSecond + 1).seconds)
            true
        } else {
            logger.w("-->> wageringStart requested for already started session")
            false
        }
    }

    /**
     * Refreshes coordinate and device info first so the sent data is current. When apps need
     * sending, they are queued as a separate appSend action 10 seconds later rather than sent
     * here.
     */
    suspend fun send(session: Session) {
        environment.updateCoordinateInfoIfNeeded(false, session.workPeriod(), session.metricCollector)
        environment.updateDeviceInfoIfNeeded(session.workPeriod(), false, session.appSendNeeded(), session.metricCollector)
        if (session.appSendNeeded()) {
            addAppSendAction(session)
        }
        sender.send(session)
    }

    /**
     * Calls Sender directly through its closure, so unlike sendInfo it neither refreshes
     * environment info nor schedules itself again.
     */
    internal fun addSendInfoActionNow(session: Session) {
        addAction(ActionNames.sendInfoNow, 0.minutes, session, ActionSchedulerAddSendInfoActionNowClosure(sender))
    }

    internal fun addAppSendAction(session: Session) {
        addAction(ActionNames.appSend, 10.seconds, session, ActionSchedulerAddAppSendActionClosure(this))
    }

    /**
     * A fast ping is due at once; otherwise the ping is due one work period from now.
     */
    internal fun addSendPingAction(session: Session, fast: Boolean = false) {
        val delay = if (fast) 0.seconds else session.workPeriod()
        addAction(ActionNames.sendPing, delay, session, ActionSchedulerAddSendPingActionClosure(this))
    }


    internal suspend fun sendApps(session: Session) {
        sender.sendApps(session)
    }

    private fun addCollectInfoAction(session: Session, delay: Duration) {
        addAction(ActionNames.collectInfo, delay, session, ActionSchedulerAddCollectInfoActionClosure(this))
    }

    /**
     * Refreshes only coordinates, then adds itself again one work period later, so collection
     * repeats until the session is inactive.
     */
    internal suspend fun collectInfo(session: Session) {
        environment.updateCoordinateInfoIfNeeded(
            false,
            session.workPeriod(),
            session.metricCollector
        )
        addCollectInfoAction(session, session.workPeriod())
    }


    private fun addSendInfoAction(session: Session, delay: Duration = SEND_INTERVAL) {
        addAction(ActionNames.sendInfo, delay, session, ActionSchedulerAddSendInfoActionClosure(this))
    }

    /**
     * The repeat always uses the default SEND_INTERVAL, whatever delay the current run was
     * scheduled with.
     */
    internal suspend fun sendInfo(session: Session) {
        send(session)
        addSendInfoAction(session) // again
    }

    private fun addSendMetricsAction(session: Session, delay: Duration) {
        addAction(ActionNames.sendMetrics, delay, session, ActionSchedulerAddSendMetricsActionClosure(this))
    }

    /**
     * Repeats every work period; the result of metricsSender is ignored.
     */
    internal suspend fun sendMetrics(session: Session) {
        metricsSender(session)
        addSendMetricsAction(session, session.workPeriod()) // again
    }


    private suspend fun intervalCheck(
        session: Session,
        checkType: CheckRequestType,
    ) {
        val result: CheckResult? = checker.check(session, checkType, false, checkType.isFirstCheck(), verifyDataSync)
        // Time is read after the check returns, so the next check is timed from its completion.
        val currentTimeMillis = currentTimeMillis()
        ObservedTime.updateObservedTime(currentTimeMillis)
        if (result != null) {
            if (result.status.allowed) {
                // When allowTimeout expires, the timeout action calls session.lastResult(true).
                addAction(ActionNames.checkResultTimeout, session.allowTimeout(), session, ActionSchedulerCheckResultTimeoutClosure())
                // plan next interval check
                val waitTime = if (result.nextCheckType == CheckRequestType.INTERVAL) {
                    // Interval checks are pulled forward by WAIT_BEFORE_INTERVAL_CHECK but never
                    // run sooner than it. For example, nextCheckInterval 60 gives max(2, 58) = 58
                    // s, and 3 gives max(2, 1) = 2 s. Other check types use the interval as given.
                    val rawMinWaitTime = (WAIT_BEFORE_INTERVAL_CHECK).inWholeSeconds.toInt()
                    max(rawMinWaitTime, result.nextCheckInterval - rawMinWaitTime)
                } else {
                    result.nextCheckInterval
                }
                session.nextIntervalCheckTime(currentTimeMillis + waitTime.seconds.inWholeMilliseconds)
                addCheckAction(session, result.nextCheckType, waitTime)
                // sendPing stops adding pings when it schedules a FORCE_CHANGE_IP check, so a
                // force check restarts the ping loop here along with collection.
                if (checkType.isForceCheck()) {
                    addSendPingAction(session)
                    addCollectInfoAction(session, session.workPeriod())
                }
                // Without "send-max-interval", sendInfo is re-added only after a force check. With
                // it, sendInfo is timed to fire that many seconds before the next check, but never
                // sooner than SEND_INTERVAL. For example, a 300 s wait with a value of 30 gives
                // 270 s, while a 58 s wait with a value of 10 gives 48 s, raised to 60 s.
                val maxSendInterval = session.clientConfig?.getIntFeature("send-max-interval")
                when (maxSendInterval) {
                    null -> if (checkType.isForceCheck()) {
                        addSendInfoAction(session)
                    }

                    else -> {
                        var sendIntervalMax = waitTime.seconds - maxSendInterval.seconds
                        if (sendIntervalMax < SEND_INTERVAL) {
                            sendIntervalMax = SEND_INTERVAL
                        }
                        addSendInfoAction(session, sendIntervalMax)
                    }
                }
            } else {
                // A disallowed result clears the planned time and stops the session; no further
                // check is scheduled.
                session.nextIntervalCheckTime(null)
                session.stop()
            }
        } else {
            // When there is no result, only the planned time is cleared, and nothing here
            // schedules another check.
            session.nextIntervalCheckTime(null)
        }
    }

    private fun addCheckAction(session: Session, type: CheckRequestType, interval: Int) {
        // The name carries the type, for example "check(INTERVAL)", so checks of different types
        // get different names.
        addAction("check($type)", interval.seconds, session) {
            intervalCheck(session, type)
        }
    }

    private fun addCheckConnectionAction(session: Session) {
        // Pings once and does not reschedule; the ping loop is started separately.
        addAction(ActionNames.checkConnection, 0.seconds, session, ActionSchedulerAddCheckConnectionActionClosure(pinger))
    }

    /**
     * Pings the server; while the last result is waiting or allowed, schedules a check
     * right away if the IP changed, otherwise the next ping.
     */
    internal suspend fun sendPing(session: Session) {
        val timer = TimeSource.Monotonic.markNow()
        val ipChanged = pinger.doPing(session)
        val result = session.lastResult(true)
        // For any other status nothing is re-added, which ends the ping loop.
        when (result.status) {
            CheckResponseStatus.WAITING, CheckResponseStatus.ALLOWED -> {
                if (ipChanged) {
                    // An IP change replaces the next ping with an immediate force check;
                    // intervalCheck restarts pinging after that check.
                    addCheckAction(session, CheckRequestType.FORCE_CHANGE_IP, 0)
                } else {
                    addSendPingAction(session)
                }
            }

            else -> {}
        }
        val durationSec = timer.elapsedNow().inWholeSeconds
        logger.d { "Done send ping in $durationSec seconds" }
    }

    /**
     * Converts the delay into an absolute due time in milliseconds. The action is wrapped so it is
     * skipped if the session is inactive when it comes due.
     */
    private fun addAction(actionName: String, delay: Duration, session: Session, action: suspend (Session) -> Any?,) {
        session.actions.add(
                Action(
                actionName,
                currentTimeMillis() + delay.inWholeMilliseconds,
                ActionSchedulerAddActionClosure(session, action),
                )
        );
    }

    companion object : LoggerProvider() {
        /**
         * Minimum wait before an interval check.
         */
        private val WAIT_BEFORE_INTERVAL_CHECK = 2.seconds

        /**
         * Default delay between info sends; also the lower bound for the send interval.
         */
        private val SEND_INTERVAL = 1.minutes

        internal suspend fun checkConnectionPing(pinger: Pinger, session: Session) {
            pinger.doPing(session)
        }

    }

    /**
     * These names also appear as literals in the same-time priority table in Actions, so a renamed
     * entry must be changed there too.
     */
    object ActionNames {
        const val sendPing = "sendPing"
        const val sendMetrics = "sendMetrics"
        const val sendInfo = "sendInfo"
        const val sendInfoNow = "sendInfoNow"
        const val appSend = "appSend"
        const val checkConnection = "checkConnection"
        const val checkResultTimeout = "checkResultTimeout"
        const val collectInfo = "collectInfo"
    }


}
