/*
 * Holds the state of one verification session: whether it is running, the last check result with
 * its expiry time, per-type send times, and extra GPS points queued for the next upload. Every
 * mutable field is an atomic reference, so callers on different threads read and replace single
 * values without locks. Callers poll isActive and lastResult, and these stop the session on a long
 * pause between polls, an idle timeout, a backwards clock, or an ALLOWED result that is too old.
 * Stopping runs once, tells the listeners, and then calls the stop callback.
 */
package tech.solnovia.sdk

import kotlin.math.roundToInt
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds

import tech.solnovia.AtomicReference
import tech.solnovia.CasMap
import tech.solnovia.dto.CheckRequestType
import tech.solnovia.dto.GpsItem
import tech.solnovia.dto.JurisdictionArea
import tech.solnovia.dto.SystemInfo
import tech.solnovia.dto.UserKey
import tech.solnovia.freeze
import tech.solnovia.uuid

import logging.LoggerProvider

public class Session(
    public val key: SessionKey,
    public val platform: String,
    public val osVersion: String,
    public val mobileVersion: String?,
    public val serialNumber: String,
    public val currentTimeMillis: () -> Long,
    public val clientConfigService: ClientConfigService? = null,
    public val continuesWithDelay: Duration? = null,
    private val onSessionStopped: (() -> Unit)? = null,
    private val clientSideDenyListener: ((Session, CheckResult, String) -> Unit)? = null
) {

    init {
        // A session can only be created for a key that already carries a session id
        checkNotNull(key.sessionId)
    }

    public val actions: Actions = Actions(currentTimeMillis)

    public val webVersionRef: AtomicReference<String?> = AtomicReference(null)

    public val customDataRef: AtomicReference<String?> = AtomicReference(null)

    private val jurisdictionAreaRef: AtomicReference<JurisdictionArea?> = AtomicReference(null)

    private val clientConfigRef: AtomicReference<ClientConfig?> = AtomicReference(null)

    /**
     * Time of the last send for each kind of collected data. A type that was never recorded reads
     * as 0.
     */
    private val lastSentByDataType = CasMap<CollectedDataType, Long>()

    private val active = AtomicReference(true)

    private val started = AtomicReference(false)

    private val userAgentRef =
        AtomicReference("xpoint-sdk-native/${mobileVersion} $platform/${osVersion}")

    private val additionalGpsRef: AtomicReference<Set<GpsItem>> = AtomicReference(emptySet())

    /**
     * Time of the previous isActive call while running, used to spot a gap longer than
     * SLEEP_TIMEOUT between calls.
     */
    private val prevTimestampRef = AtomicReference(currentTimeMillis())

    /**
     * The second value is the expiry time in milliseconds (store time plus nextCheckInterval), not
     * the receive time. The initial value expires at construction time.
     */
    private val checkResultRef: AtomicReference<Pair<CheckResult, Long>> =
        AtomicReference(emptyCheckResult to currentTimeMillis())

    private val nextIntervalCheckTimeRef: AtomicReference<Long?> = AtomicReference(null)

    private val listenerRef: AtomicReference<StateListener?> = AtomicReference(null)

    private val resultListenerRef: AtomicReference<((CheckResult) -> Unit)?> = AtomicReference(null)

    private val startTimestampRef = AtomicReference(currentTimeMillis())

    private val frequentModeEnabled = AtomicReference(true)

    /**
     * Idle limit in milliseconds, compared with the time since lastAccessedRef. Null disables the
     * idle check.
     */
    private val timeoutRef: AtomicReference<Long?> = AtomicReference(null)

    private val lastAccessedRef: AtomicReference<Long> = AtomicReference(currentTimeMillis())

    private val apiHostRef: AtomicReference<String?> = AtomicReference(null)

    internal val metricCollector = MetricCollector(currentTimeMillis)

    public fun jurisdictionArea(): JurisdictionArea? = jurisdictionAreaRef.value

    public fun jurisdictionArea(area: JurisdictionArea?) {
        // Setting the same area is a no-op. A started session that is still running keeps its
        // area. A started but stopped session also drops its interval schedule and send times, so
        // data is collected again for the new area.
        if (jurisdictionAreaRef.value == area) {
            logger.d("Jurisdiction area change ignored since the session already have same JA")
        } else if (hasStarted()) {
            if (isActive()) {
                logger.w("Jurisdiction area change ignored since the session is in progress")
            } else {
                jurisdictionAreaRef.value = area
                nextIntervalCheckTimeRef.value = null
                lastSentByDataType.update { emptyMap() }
            }
        } else {
            jurisdictionAreaRef.value = area
        }
    }

    public val webClientVersion: String?
        get() = webVersionRef.value

    public val customData: String?
        get() = customDataRef.value

    /**
     * With no entry this returns 0, so appSendNeeded is true for any positive clock.
     */
    public fun lastSent(type: CollectedDataType): Long = lastSentByDataType.snapshot()[type] ?: 0

    public fun lastSent(type: CollectedDataType, value: Long) {
        lastSentByDataType[type] = value
    }

    public fun nextIntervalCheckTime(value: Long?) {
        nextIntervalCheckTimeRef.value = value
    }

    /**
     * Yields the stored time only after the session has stopped with an ALLOWED result. While
     * running, or after any other result, it is null.
     */
    public fun nextIntervalCheckTime(): Long? =
        if (active.value || checkResultRef.value.first.status != CheckResponseStatus.ALLOWED) {
            null
        } else {
            nextIntervalCheckTimeRef.value
        }

    public fun additionalGps(lat: Double, lon: Double, accuracy: Double, time: Long) {
        val gpsItem = GpsItem(
            "",
            (lat * 1_000_000).roundToInt(),
            (lon * 1_000_000).roundToInt(),
            accuracy.toFloat(),
            "external",
            timestamp = time
        )

        additionalGpsRef.value = (additionalGpsRef.value + gpsItem).freeze()
    }

    // Takes the collected items and resets the set to empty in one atomic step
    public fun additionalGps(): Set<GpsItem> {
        var value: Set<GpsItem>
        do {
            value = additionalGpsRef.value
        } while (additionalGpsRef.compareAndSwap(value, emptySet()) != value)
        return value
    }

    internal fun denyByGenericReason(stopSession: Boolean, requestID: String = uuid(), reason: String = "unknown"): CheckResult =
        denyByReason(stopSession, DENIED_BY_GENERIC_REASON.copy(requestID), reason)

    private fun denyByReason(stopSession: Boolean, result: CheckResult, reason: String = "unknown"): CheckResult {
        // The listener hears the deny first. The result is then stored and broadcast. Stopping
        // comes last, so stop() sees a DENIED status and does not also broadcast an empty result.
        clientSideDenyListener?.invoke(this, result, reason)

        updateCheckResult(result)

        if (stopSession) {
            stop()
        }

        return result
    }

    private fun denyByTimeDecreaseReasons(stopSession: Boolean, requestID: String = uuid()): CheckResult {
        return denyByReason(stopSession, DENIED_BY_TIME_CHANGE.copy(requestID))
    }

    public fun actualizeWorkFrequency(maxX: Int) {
        // With 239 the session runs in frequent mode, so workPeriod is 10 seconds. With 240 or
        // more it is 60 seconds.
        frequentModeEnabled.value = maxX < CHECK_DELAY_LIMIT
    }

    public fun allowTimeout(): Duration =
        checkResultRef.value.first.nextCheckInterval.seconds + gracePeriod() + 1.seconds

    public fun appSendNeeded(): Boolean = lastSent(CollectedDataType.APP) < currentTimeMillis()

    public fun copyFields(oldSession: Session) {
        // Every send time except APP is carried over, so app data is sent again for the new
        // session.
        lastSentByDataType.update {
            oldSession.lastSentByDataType.snapshot().filterKeys { type -> type != CollectedDataType.APP }
        }
        customDataRef.value = oldSession.customData
        jurisdictionAreaRef.value = oldSession.jurisdictionAreaRef.value
        webVersionRef.value = oldSession.webClientVersion
        userAgentRef.value = oldSession.userAgent()
        timeoutRef.value = oldSession.timeoutRef.value
        apiHostRef.value = oldSession.apiHostRef.value
        clientConfigRef.value = oldSession.clientConfigRef.value

        // The check state is inherited only when the old session had an interval check scheduled.
        // Otherwise the new session keeps its own empty result and start time.
        if (oldSession.nextIntervalCheckTimeRef.value != null) {
            nextIntervalCheckTimeRef.value = oldSession.nextIntervalCheckTimeRef.value
            checkResultRef.value = oldSession.checkResultRef.value
            frequentModeEnabled.value = oldSession.frequentModeEnabled.value
            startTimestampRef.value = oldSession.startTimestampRef.value
        }
    }

    public var apiHost: String
        set(host) {
            apiHostRef.value = host
        }
        get() = apiHostRef.value ?: throw IllegalArgumentException("Session wasn't initialized by config service")

    public val environmentType: EnvironmentType
        get() = key.environmentType

    public val clientKey: String
        get() = key.clientKey

    public val id: String
        get() = key.sessionId!!

    public val clientBrand: String?
        get() = key.clientBrand

    public val userId: String
        get() = key.userId

    public var clientConfig: ClientConfig?
        set(value) {
            clientConfigRef.value = value
        }
        get() = clientConfigRef.value

    public val startTimestamp: Long
        get() = startTimestampRef.value

    public fun gracePeriod(): Duration = 60.seconds

    public fun hasStarted(): Boolean = started.value

    public fun isActive(updateLastAccess: Boolean = false): Boolean {
        val now = currentTimeMillis()

        if (updateLastAccess) {
            lastAccessedRef.value = now
        }

        // Two separate stop triggers follow. One is a gap of more than 30 minutes since the
        // previous call. The other is exceeding the idle timeout since the last access.
        if (active.value) {
            val delta = (now - prevTimestampRef.value).milliseconds

            if (delta > SLEEP_TIMEOUT) {
                logger.w("Stopping session $id due to long inactivity $delta")
                stop()
            }

            // This updates even when the gap just stopped the session, but only while the session
            // was active on entry.
            prevTimestampRef.value = now
        }

        val timeout = timeoutRef.value
        val isActiveFlag = active.value

        // When updateLastAccess is true, the access time was just set to now, so this check cannot
        // fire on the same call.
        if (isActiveFlag && timeout != null) {
            val lastAccessed = lastAccessedRef.value
            val toDate = now - lastAccessed

            if (toDate > timeout) {
                logger.w("Stopping session $id due to timeout expiration (timeout = $timeout, last access = $lastAccessed)")
                stop()
            }
        }

        return active.value
    }

    public fun lastResult(stopSession: Boolean, updateLastAccess: Boolean = false): CheckResult {
        // A stopped session whose last result was ALLOWED returns the empty result. A stopped
        // session with a non-ALLOWED result still reports that result.
        val isActiveFlag = checkResultRef.value.first.status != CheckResponseStatus.ALLOWED || active.value

        if (!isActiveFlag) {
            return emptyCheckResult
        }

        val now = currentTimeMillis()

        // A clock that moved backwards denies the session before any other check.
        if (!ObservedTime.isTimeIncreasing(now)) {
            logger.d { "Stopping session because device time change detected" }

            return denyByTimeDecreaseReasons(stopSession)
        }

        if (updateLastAccess) {
            lastAccessedRef.value = now
        }

        val (result, checkTime) = checkResultRef.value

        // An ALLOWED result stays usable for the 60-second grace period past its expiry. For
        // example, with a 30-second interval stored at t=0, checkTime is 30000. At now=95000 the
        // diff is 65000, which is over 60000, so the session is denied.
        if (result.status == CheckResponseStatus.ALLOWED && now > checkTime) {
            val grace =
                gracePeriod().inWholeMilliseconds
            val diff = now - checkTime
            if (diff > grace) {
                logger.i("Stopping session because expiration of stored result")
                val requestID = uuid()

                return denyByGenericReason(stopSession, requestID, reason = "Stopping session because expiration of stored result")
            } else {
                logger.d { "Stopping session IGNORED because expiration is small" }
            }
        }

        return result
    }

    public fun markStarted(): Boolean =
        !started.compareAndSwap(false, true)

    public fun notifyCheckResultChange(result: CheckResult) {
        // Listeners are called in a fixed order: the result callback, the plain result function,
        // the state update, and then the progress text. Only ALLOWED and DENIED produce a state
        // and progress update.
        listenerRef.value?.onCheckResultUpdate(key, result)

        resultListenerRef.value?.invoke(result)

        if (result.status == CheckResponseStatus.ALLOWED) {
            listenerRef.value?.onSdkStateUpdate(SdkState.ALLOWED)
        } else if (result.status == CheckResponseStatus.DENIED) {
            listenerRef.value?.onSdkStateUpdate(SdkState.DENIED)
        }

        when (result.status) {
            CheckResponseStatus.ALLOWED -> {
                updateProgress("Verification Complete")
            }

            CheckResponseStatus.DENIED -> {
                updateProgress(
                    result.errors?.joinToString("\n") { it.description }
                        ?: "",
                )
            }

            else -> Unit
        }
    }

    public fun setTimeout(timeout: Long) {
        timeoutRef.value = timeout
    }

    public fun stop() {

        // The swap lets only the first caller run the stop steps, even when stop is reached from
        // several paths at once.
        if (active.compareAndSwap(true, false)) {
            logger.w("Stopping session $id")

            active.value = false

            val status = checkResultRef.value.first.status

            // Observers that last saw an ALLOWED or WAITING status are told the result is cleared.
            // A DENIED status is left as it is.
            if (status == CheckResponseStatus.ALLOWED || status == CheckResponseStatus.WAITING) {
                notifyCheckResultChange(emptyCheckResult)
            }

            // The result function is cleared before onSessionStopped runs, so later notifications
            // do not reach it.
            resultListenerRef.value = null

            onSessionStopped?.invoke()
        }
    }

    public fun toSystemInfo(): SystemInfo =
        SystemInfo(platform, mobileVersion, webVersionRef.value, mobileVersion)

    public fun toUserKey(): UserKey = UserKey(
        serialNumber,
        userId,
        clientBrand,
        jurisdictionAreaRef.value
    )

    public fun updateCheckResult(result: CheckResult) {

        // For example, a nextCheckInterval of 120 stored at now=1000 expires at 121000. A result
        // with an interval of 0 expires at once, and the grace period then applies.
        val nextCheckInterval = currentTimeMillis() + result.nextCheckInterval.seconds.inWholeMilliseconds

        checkResultRef.value = result to nextCheckInterval

        notifyCheckResultChange(result)
    }

    public fun updateListener(listener: StateListener) {
        // Only the first listener is kept. Later calls are ignored while one is set.
        listenerRef.compareAndSwap(null, listener)
    }

    public fun updateProgress(progress: String) {
        listenerRef.value?.onInfoUpdate("" to progress)
    }

    public fun updateResultListener(function: ((CheckResult) -> Unit)?) {
        resultListenerRef.value = function
    }

    public fun updateSessionStartTimestamp(value: Long) {
        startTimestampRef.value = value
    }

    public fun updateUserAgent(userAgent: String) {
        // This replaces the default value. It is not appended to it.
        userAgentRef.value = "xpoint-sdk-web/${mobileVersion} $platform/${osVersion} $userAgent"
    }

    public fun userAgent(): String = userAgentRef.value

    public fun workPeriod(): Duration = (if (frequentModeEnabled.value) 10.seconds else 60.seconds)

    public companion object : LoggerProvider() {

        // Longest gap allowed between isActive calls before the session is treated as stale and
        // stopped.
        public val SLEEP_TIMEOUT: Duration = 30.minutes

        private const val CHECK_DELAY_LIMIT = 240L

        internal val DENIED_BY_GENERIC_REASON = deniedResult(
            CheckResponseError(
                4000,
                "We cannot verify that you're within a permitted area. \nTo help us verify your location make sure your Location Services is turned on and that multiple WiFi connections are within range of your device. \nPlease, address items above then try again.",
            ),
        )

        internal val DENIED_BY_TIME_CHANGE = deniedResult(CheckResponseError(
            3006,
            "We have detected that the device time has been modified. Please correct the time on your device to match your time zone, then try again."
        ))

        private fun deniedResult(error: CheckResponseError): CheckResult =
            CheckResult(null, CheckResponseStatus.DENIED, listOf(error), 0, CheckRequestType.FORCE)
    }
}
