/*
 * Gathers device, app, network and integrity signals into one DeviceItem. The time offset,
 * language and package name are fixed when the provider is built. Screen resolution and app
 * version are read once, on first use. Everything else is read again on each getDeviceItem call.
 * That call suspends only while reading the ad-tracking flag, which has a timeout. It also merges
 * results from RootChecker, UsbChecker, the attestation provider and the location manager.
 */
package tech.solnovia.data

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.provider.Settings
import android.util.DisplayMetrics
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.withTimeout
import logging.LoggerProvider
import tech.solnovia.dto.DeviceItem
import tech.solnovia.sdk.AaidProvider
import tech.solnovia.sdk.AttestationStatusProvider
import unnamed.BuildInfo

@SuppressLint("HardwareIds")
internal class DeviceItemProvider(
    private val context: Context,
    private val aaidProvider: AaidProvider,
    private val attestationStatusProvider: AttestationStatusProvider,
    private val connectivityManager: ConnectivityManager?
) {

    /**
     * Created once per provider; its checkDevice runs again on every getDeviceItem call.
     */
    private val rootChecker = RootChecker(context)

    companion object : LoggerProvider() {
        // Milliseconds; passed to withTimeout in isTrackingLimited.
        private const val AAID_PROVIDER_TIMEOUT = 5000L
    }

    /**
     * Offset of the default time zone from UTC, in minutes, as it was when the provider was built,
     * including any daylight saving in effect then; for example 7,200,000 ms becomes 120. A later
     * zone change is not picked up.
     */
    private val timeOffset = run {
        val now = Calendar.getInstance()
        val mls = now.timeZone.getOffset(now.timeInMillis)
        val min: Long = TimeUnit.MILLISECONDS.toMinutes(mls.toLong())
        min.toInt()
    }

    /**
     * Gives values like "en_US"; a locale with no country still keeps the underscore, giving
     * "en_".
     */
    private val language = run {
        val locale = Locale.getDefault()
        "${locale.language}_${locale.country}"
    }

    /**
     * Read once on first access, so a later rotation or display change does not update the stored
     * string.
     */
    private val screenResolution: String by lazy {
        val displayMetrics: DisplayMetrics = context.resources.displayMetrics
        "${displayMetrics.widthPixels}x${displayMetrics.heightPixels}"
    }

    /**
     * A failed lookup is logged, and it or a null versionName yields an empty string.
     */
    private val applicationVersion: String by lazy {
        runCatching { context.packageManager.getPackageInfo(context.packageName, 0).versionName }.onFailure {
            logger.w(it) { "Problems during application version search" }
        }.getOrNull() ?: ""
    }

    private val applicationPackage: String = context.packageName

    /**
     * Takes the last known fix from each enabled provider and keeps the one with the smallest
     * accuracy value, i.e. the tightest radius. With no fix at all the result is false.
     */
    @SuppressLint("MissingPermission")
    private fun checkMockLocation(): Boolean? {
        var bestLocation: Location? = null
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val matchingProviders = locationManager.getProviders(true)
        for (provider in matchingProviders) {
            val location = locationManager.getLastKnownLocation(provider) ?: continue
            if (bestLocation == null || location.accuracy < bestLocation.accuracy) {
                bestLocation = location
            }
        }

        // API 31 and above use isMock; older levels fall back to isFromMockProvider.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return bestLocation?.isMock == true
        }
        return bestLocation?.isFromMockProvider == true
    }

    /**
     * Re-evaluated on each read. It is false when there is no manager, no active network, or no
     * capabilities for that network.
     */
    private val vpnConnected: Boolean
        get() {
            val connectivityManager = connectivityManager ?: return false
            val capabilities: NetworkCapabilities? =
                connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
            return capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_VPN) ?: false
        }


    private fun isPreferenceEnabled(
        name: String
    ): Boolean {
        val contentResolver = context.contentResolver
        return Settings.Global.getInt(contentResolver, name, 0) == 1
    }

    /**
     * Any failure, including the timeout, yields true, so an unknown tracking state is reported as
     * limited.
     */
    private suspend fun isTrackingLimited() = runCatching {
        withTimeout(AAID_PROVIDER_TIMEOUT) {
            aaidProvider.isLimitAdTrackingEnabled()
        }
    }.getOrDefault(true)

    /**
     * Named arguments are evaluated in the order written, so the reads after limitAdTracking wait
     * for it, up to the five-second timeout. adId and jwsResult are always empty, and
     * remoteControlEnabled is always false.
     */
    suspend fun getDeviceItem() = DeviceItem(
            adId = "",
            appPackage = applicationPackage,
            appVersion = applicationVersion,
            osVersion = Build.VERSION.RELEASE,
            fingerprint = Build.FINGERPRINT,
            brand = Build.BRAND,
            lang = language,
            sdkVersion = BuildInfo.version(),
            limitAdTracking = isTrackingLimited(),
            model = Build.MODEL,
            resolution = screenResolution,
            timeOffset = timeOffset,
            manufacter = Build.MANUFACTURER,
            product = Build.PRODUCT,
            device = Build.DEVICE,
            board = Build.BOARD,
            apiLevel = Build.VERSION.SDK_INT,
            tags = Build.TAGS,
            devEnabled = Settings.Global.getInt(
                context.contentResolver, Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0
            ) == 1,
            adbEnabled = Settings.Global.getInt(context.contentResolver, Settings.Global.ADB_ENABLED, 0) == 1,
            remoteControlEnabled = false,
            vpnConnected = vpnConnected,
            jwsResult = "",
            integrityJwsResult = attestationStatusProvider.playIntegrityApiToken,
            checks = rootChecker.checkDevice(),
            hasUsbConnection = UsbChecker.isUsbConnected(context),
            isCharging = UsbChecker.isUsbPluggedIn(context),
            mockLocationEnabled = checkMockLocation()
    )
}
