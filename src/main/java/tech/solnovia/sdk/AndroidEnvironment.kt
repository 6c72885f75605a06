package tech.solnovia.sdk

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Build
import android.telephony.TelephonyManager

import androidx.core.content.ContextCompat

import java.util.concurrent.atomic.AtomicReference

import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import kotlin.time.measureTimedValue

import logging.LoggerProvider
import strings.StringDecoder

import tech.solnovia.data.AppItemsProvider
import tech.solnovia.data.CellInfoCapturer
import tech.solnovia.data.DeviceItemProvider
import tech.solnovia.data.WifiInfoCapturer
import tech.solnovia.db.LocationInfo
import tech.solnovia.dto.CollectionError
import tech.solnovia.dto.DeviceInfo
import tech.solnovia.dto.GpsItem
import tech.solnovia.dto.MetricType
import tech.solnovia.sdk.location.XpointLocationProvider

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

class AndroidEnvironment internal constructor(
    internal val aaidProvider: AaidProvider,
    apiKey: String,
    private val appContext: Context,
    private val permissionChecker: PermissionChecker,
    private val attestationStatusProvider: AttestationStatusProvider,
    private val deviceIdProvider: () -> String,
    currentTimeMillis: () -> Long,
    private val xpointLocationProvider: XpointLocationProvider,
    private val lastIntentRef: AtomicReference<Intent?>,
) : Environment(apiKey, StringDecoder.decode(-225043440512152L), StringDecoder.decode(-225009080773784L),
    currentTimeMillis
) {

    private val wifiManager by lazy { ContextCompat.getSystemService(appContext, WifiManager::class.java) }
    private val telephonyManager by lazy { ContextCompat.getSystemService(appContext, TelephonyManager::class.java) }
    private val connectivityManager by lazy { ContextCompat.getSystemService(appContext, ConnectivityManager::class.java) }

    internal val cellInfoCapturer by lazy { CellInfoCapturer(telephonyManager, permissionChecker) }
    private val wifiInfoCapturer by lazy { WifiInfoCapturer(appContext, wifiManager, permissionChecker) }

    private val appItemsProvider by lazy { AppItemsProvider(appContext) }
    internal val deviceItemProvider by lazy { DeviceItemProvider(appContext, aaidProvider, attestationStatusProvider, connectivityManager) }

    internal val prevGps = AtomicReference<Set<GpsItem>>(emptySet())

    private fun actualizeGpsFromIntent(intent: Intent) {
        val gpsItems = xpointLocationProvider.handleLocationBroadcast(intent)
            .map { LocationInfo.toLocationItem(LocationInfo.toLocationInfo(it), StringDecoder.decode(-226108592401560L)) }.toSet()
        prevGps.set(gpsItems)
        collectedData.update(gpsItems = gpsItems, silent = true, permission = xpointLocationProvider.error)
    }

    internal fun actualizeGpsFromLastIntentRef() {
        lastIntentRef.get()?.also {
            actualizeGpsFromIntent(it)
            lastIntentRef.set(null)
        }
    }

    // Polls briefly when a GPS update is expected within the next few seconds.
    private suspend fun waitSoonExpectedGps(repo: InMemoryRepo<GpsItem>) {
        var now = currentTimeMillis()
        val newest = repo.newestItemTimestamp()
        val expected = newest + 10.seconds.inWholeMilliseconds
        val wait = expected - now
        if (wait <= 0 || wait >= 3.seconds.inWholeMilliseconds) return
        logger.v(StringDecoder.decode(-226340520635544L) + wait + StringDecoder.decode(-226250326322328L))

        while (repo.newestItemTimestamp() == newest && now < expected + 500) {
            delay(200)
            now = currentTimeMillis()
        }
    }

    override suspend fun actualizeGps(outdatedThreshold: Duration, collector: MetricCollector) {
        actualizeGpsFromLastIntentRef()

        var error: String? = null
        val needCollect = collectedData.gpsItemsRepo.isOutdated(currentTimeMillis(), outdatedThreshold)
        if (!needCollect) {
            logger.d { StringDecoder.decode(-226885981482136L) }
            return
        }

        val gpsItems = AtomicReference<Set<GpsItem>?>(prevGps.get())
        if (gpsItems.get()?.isNotEmpty() == true) {
            collectedData.update(gpsItems = gpsItems.get(), silent = true, permission = error)
            return
        }
        val time = measureTimedValue {
            val res = withTimeoutOrNull(12_000L, AndroidEnvironmentActualizeGpsAwaitItemsClosure(gpsItems, this))
            if (res == null) {
                logger.i { StringDecoder.decode(-226791492201624L) }
                error = CollectionError.FAILURE.description
            }
        }
        logger.i { StringDecoder.decode(-226941816056984L) + time.duration }
        collectedData.update(gpsItems = gpsItems.get(), silent = true, permission = error)
    }

    override suspend fun updateDeviceInfo(full: Boolean, collector: MetricCollector) {
        val apps = if (full) {
            collector.measureTimeA(MetricType.APP_COLLECTION_TIME) { appItemsProvider.getAppItems() }
        } else null

        val deviceItem = withContext(Dispatchers.IO, AndroidEnvironmentUpdateDeviceInfoDeviceClosure(collector, this))

        val gpsError = xpointLocationProvider.error?.let { StringDecoder.decode(-225803649723544L) + it }
        val wifiError = wifiInfoCapturer.getWiFiItems().second?.let { StringDecoder.decode(-225717750377624L) + it }
        val error = listOfNotNull(gpsError, wifiError).joinToString(StringDecoder.decode(-225704865475736L))

        collectedData.update(appItems = apps, deviceItems = setOf(deviceItem), silent = true, permission = error)
    }

    override suspend fun updateCoordinateInfo(outdatedThreshold: Duration, collector: MetricCollector) {
        actualizeGpsFromLastIntentRef()

        val now = currentTimeMillis()
        val nowRef = AtomicReference<Long?>(now)
        val wifiRepo = collectedData.wiFiItemsRepo
        val gpsRepo = collectedData.gpsItemsRepo

        val wifiNeedUpdate = wifiRepo.isOutdated(now, outdatedThreshold)
        if (wifiNeedUpdate) wifiInfoCapturer.startScan()
        if (outdatedThreshold == 10.seconds) {
            waitSoonExpectedGps(gpsRepo)
        }
        val gpsNeedUpdate = gpsRepo.isOutdated(now, outdatedThreshold)
        if (gpsNeedUpdate || wifiNeedUpdate) {
            withTimeoutOrNull(
                12_000L,
                AndroidEnvironmentUpdateCoordinateInfoAwaitFreshClosure(gpsRepo, nowRef, outdatedThreshold, wifiRepo, this)
            )
        }
        if (wifiNeedUpdate) collector.measureDurationTillNow(MetricType.WIFI_COLLECTION_TIME, now)
        if (gpsNeedUpdate) collector.measureDurationTillNow(MetricType.GPS_COLLECTION_TIME, now)

        val wifi = wifiInfoCapturer.getWiFiItems()
        val cellTowers = collector.measureTime(MetricType.CELL_COLLECTION_TIME, AndroidEnvironmentUpdateCoordinateInfoCellsClosure(this))
        collectedData.update(wiFiItems = wifi.first, permission = wifi.second)
        collectedData.update(cellItems = cellTowers.first, permission = cellTowers.second?.description)
    }

    override fun init() {
        wifiInfoCapturer.startScan()
    }

    override val deviceInfo get() = DeviceInfo(
        brand = Build.BRAND,
        model = Build.MODEL,
        osVersion = Build.VERSION.RELEASE,
        sdkVersion = Build.VERSION.SDK_INT
    )

    override fun osVersion() = Build.VERSION.RELEASE

    override fun serialNumber(): String = deviceIdProvider()

    override val adId: String? get() = runBlocking {
        withContext(Dispatchers.IO, AndroidEnvironmentAdIdClosure(this@AndroidEnvironment))
    }

    override fun setNetworkAvailabilityCallback(callback: () -> Unit): Result<() -> Unit> {
        return this.runCatching {
            val networkReceiver = AndroidEnvironmentNetworkAvailabilityReceiver(callback)
            appContext.registerReceiver(networkReceiver, IntentFilter(StringDecoder.decode(-227577471216792L)))
            val unregister = { appContext.unregisterReceiver(networkReceiver) }
            unregister
        }
    }

    internal fun updateGps(intent: Intent) {
        actualizeGpsFromIntent(intent)
        scheduleSendCallbackRef.value?.invoke()
    }

    fun updateWifi() {
        val wifi = wifiInfoCapturer.getWiFiItems()
        collectedData.update(wiFiItems = wifi.first, silent = true, permission = wifi.second)
        scheduleSendCallbackRef.value?.invoke()
    }

    companion object: LoggerProvider()
}
