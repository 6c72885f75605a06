/*
 * Decides when platform subclasses refresh device and location data. Subclasses supply identity,
 * OS details and the collection itself. Device data is refreshed when enough time has passed since
 * the last refresh, and coordinates are refreshed when collectedData has nothing recent. The
 * constructor's clock drives both checks.
 */
package tech.solnovia.sdk

import kotlin.time.Duration
import kotlin.time.Duration.Companion.hours
import kotlin.time.ExperimentalTime
import kotlin.time.measureTimedValue

import logging.LoggerProvider

import tech.solnovia.AtomicReference
import tech.solnovia.dto.DeviceInfo

@OptIn(ExperimentalTime::class)
abstract class Environment(
    val appName: String,
    val platform: String,
    val idType: String,
    val currentTimeMillis: () -> Long
) {
    companion object : LoggerProvider()

    val collectedData = CollectedData(currentTimeMillis)
    abstract val deviceInfo: DeviceInfo
    abstract val adId: String?
    // Initially one hour before creation
    private val deviceUpdatedAt = AtomicReference(currentTimeMillis() - 1.hours.inWholeMilliseconds)
    protected val scheduleSendCallbackRef = AtomicReference<(() -> Unit)?>(null)

    abstract fun init()

    abstract fun serialNumber(): String

    abstract fun osVersion(): String

    abstract fun setNetworkAvailabilityCallback(scheduleSend: () -> Unit): Result<() -> Unit>

    /**
     * Only the first callback is kept.
     */
    fun setScheduleSendCallback(scheduleSend: () -> Unit) {
        // While a callback is set, later callbacks are dropped, and nothing here clears the
        // reference.
        if (scheduleSendCallbackRef.value == null) {
            scheduleSendCallbackRef.value = scheduleSend
        }
    }

    suspend fun updateDeviceInfoIfNeeded(
        deviceInfoActualizationThreshold: Duration, collectInstalledApps: Boolean, collectRunningApps: Boolean,
        collector: MetricCollector) {
        val now = currentTimeMillis()
        // For example, with a 30-minute threshold and a refresh 40 minutes ago, 2,400,000 >
        // 1,800,000 ms, so a refresh runs. Because of the one-hour start offset, the first call
        // refreshes under any threshold shorter than an hour.
        if (now - deviceUpdatedAt.value > deviceInfoActualizationThreshold.inWholeMilliseconds ||
            collectInstalledApps) {
            updateDeviceInfo(collectRunningApps, collector)
            // The time is read before the update but stored only after it returns. If
            // updateDeviceInfo throws, the old time stays and the next call tries again.
            deviceUpdatedAt.value = now
        }
    }

    protected abstract suspend fun updateDeviceInfo(associateRunningAppsIfNeeded: Boolean,
                                                    collector: MetricCollector)

    /**
     * Skips the freshness check and the timing logs that updateCoordinateInfoIfNeeded applies.
     */
    open suspend fun actualizeGps(delta: Duration, collector: MetricCollector) {
        updateCoordinateInfo(delta, collector)
    }

    suspend fun updateCoordinateInfoIfNeeded(
        forcePermissionCheck: Boolean, delta: Duration, collector: MetricCollector) {
        // forcePermissionCheck bypasses the freshness check, so coordinates are collected again
        // even when recent data exists.
        if (forcePermissionCheck || !collectedData.isCollectedDuring(delta)) {
            logger.d { "Updating coordinate info" }
            val elapsed = measureTimedValue {
                updateCoordinateInfo(delta, collector)
            }.duration
            logger.d { "Updating coordinate info finished in ${elapsed.inWholeSeconds} seconds" }
        } else {
            logger.d { "Updating coordinate info ignored" }
        }
    }

    protected abstract suspend fun updateCoordinateInfo(delta: Duration, collector: MetricCollector)

    open fun doOnNoActiveSessions() {}

    open fun checkIfInitiated() {}
}
