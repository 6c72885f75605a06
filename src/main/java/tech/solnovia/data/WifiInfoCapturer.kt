package tech.solnovia.data

import android.content.Context
import android.net.ConnectivityManager
import android.net.wifi.ScanResult
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import tech.solnovia.db.WifiAccessPoint
import tech.solnovia.db.WifiAccessPoint.Companion.toWifiAccessPoint
import tech.solnovia.dto.CollectionError
import tech.solnovia.dto.WiFiItem
import tech.solnovia.sdk.PermissionChecker
import logging.LoggerProvider

internal class WifiInfoCapturer(
    private val context: Context?,
    private val wifiManager: WifiManager?,
    private val permissionChecker: PermissionChecker,
) {
    private var error: String? = null

    companion object : LoggerProvider()

    @Suppress("DEPRECATION")
    private fun isHotSpot(): Boolean? = runCatching {
        context?.getSystemService(ConnectivityManager::class.java)
            ?.isActiveNetworkMetered
    }.getOrNull()

    fun getWiFiItems(): Pair<Set<WiFiItem>?, String?> {
        if (!permissionChecker.hasWifiStatePermission || !permissionChecker.hasLocationPermissions) {
            return Pair(null, CollectionError.DENIED.description)
        }

        val wifiManager: WifiManager = wifiManager ?: return Pair(
            null,
            CollectionError.NO_WIFI_MANAGER.description
        )

        error =
            if (!wifiManager.isWifiEnabled) "Wifi service is disabled in the device" else null
        val currentWiFi: WifiInfo = wifiManager.connectionInfo
        val results: List<ScanResult> = wifiManager.scanResults
        val connectedWiFi: String? = currentWiFi.bssid

        val result: MutableSet<WiFiItem> = results
            .map {
                // Only the connected network is checked for being a hotspot
                val hotSpot: Boolean? = if (it.BSSID == connectedWiFi) {
                    isHotSpot()
                } else {
                    null
                }
                WifiAccessPoint.toWifiItem(
                    it.toWifiAccessPoint(
                        isConnected = it.BSSID == connectedWiFi,
                        isHotSpot = hotSpot,
                    ),
                    ""
                )
            }
            .toMutableSet()
        val currentWiFiNetworkItem: WiFiItem? = result.find { it.isConnected }

        if (currentWiFiNetworkItem == null && currentWiFi.bssid != null) {
            runCatching {
                WifiAccessPoint.toWifiItem(currentWiFi.toWifiAccessPoint(), "")
            }
                .onSuccess { result.add(it) }
                .onFailure {
                    logger.w(it) { "" }
                    return Pair(result, it.message)
                }
        }

        return Pair(result, error)
    }

    fun startScan() {
        if (!permissionChecker.hasWifiStatePermission || !permissionChecker.hasLocationPermissions) {
            error = "Wifi Scan can not be performed due to permission issue"
        } else {
            val wifiManager: WifiManager = wifiManager ?: return
            wifiManager.startScan()
            logger.i("Wifi scan requested")
        }
    }
}
