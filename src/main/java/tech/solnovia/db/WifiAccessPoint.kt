package tech.solnovia.db

import android.net.wifi.ScanResult
import android.net.wifi.WifiInfo
import android.os.Build
import android.os.SystemClock
import androidx.annotation.RequiresApi
import androidx.room.Entity
import java.util.concurrent.TimeUnit
import tech.solnovia.dto.WiFiItem

/**
 * Description model for wifi access point data.
 */
@Entity(tableName = "wifi_data")
internal class WifiAccessPoint(
    val ssid: String,
    val bssid: String,
    val level: Int,
    val frequency: Int,
    val lastSeen: Long,
    val isConnected: Boolean = false,
    val channelWidth: Int = 0,
    val centerFreq0: Int = 0,
    val centerFreq1: Int = 0,
    val capabilities: String? = null,
    val venueName: String? = null,
    val isHotSpot: Boolean? = null,
    val operatorFriendlyName: String? = null
) : Record(), Comparable<WifiAccessPoint> {

    override fun compareTo(other: WifiAccessPoint): Int {
        return (timestamp.compareTo(other.timestamp).takeUnless { it == 0 }
                ?: lastSeen.compareTo(other.lastSeen))
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is WifiAccessPoint) return false

        if (getTimeStep(timestamp) != getTimeStep(other.timestamp)) return false
        if (getTimeStep(lastSeen) != getTimeStep(other.lastSeen)) return false
        if (ssid != other.ssid) return false
        if (bssid != other.bssid) return false
        if (level != other.level) return false
        if (frequency != other.frequency) return false
        if (isConnected != other.isConnected) return false
        if (channelWidth != other.channelWidth) return false
        if (centerFreq0 != other.centerFreq0) return false
        if (centerFreq1 != other.centerFreq1) return false
        if (capabilities != other.capabilities) return false
        if (venueName != other.venueName) return false
        if (isHotSpot != other.isHotSpot) return false
        if (operatorFriendlyName != other.operatorFriendlyName) return false

        return true
    }

    override fun hashCode(): Int {
        var result = getTimeStep(timestamp).hashCode()
        result = 31 * result + getTimeStep(lastSeen).hashCode()
        result = 31 * result + ssid.hashCode()
        result = 31 * result + bssid.hashCode()
        result = 31 * result + level
        result = 31 * result + frequency
        result = 31 * result + isConnected.hashCode()
        result = 31 * result + (isHotSpot?.hashCode() ?: 0)
        result = 31 * result + channelWidth
        result = 31 * result + centerFreq0
        result = 31 * result + centerFreq1
        result = 31 * result + (capabilities?.hashCode() ?: 0)
        result = 31 * result + (venueName?.hashCode() ?: 0)
        result = 31 * result + (operatorFriendlyName?.hashCode() ?: 0)
        return result
    }

    companion object {
        /** Group wifi access points by 5 minutes for comparison. */
        private val WIFI_TIMESTAMP_STEP = TimeUnit.MILLISECONDS.convert(5, TimeUnit.MINUTES)

        @RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
        private fun Long.fromMicrosSinceBootToUnixTime(): Long =
            System.currentTimeMillis() + (this / 1000) - SystemClock.elapsedRealtime()

        @RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
        private fun getTimeStep(time: Long): Long = time / WIFI_TIMESTAMP_STEP

        @RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
        internal fun ScanResult.toWifiAccessPoint(
            isConnected: Boolean,
            isHotSpot: Boolean?
        ): WifiAccessPoint = WifiAccessPoint(
            ssid = SSID,
            bssid = BSSID,
            level = level,
            frequency = frequency,
            lastSeen = timestamp.fromMicrosSinceBootToUnixTime(),
            isConnected = isConnected,
            channelWidth = channelWidth,
            centerFreq0 = centerFreq0,
            centerFreq1 = centerFreq1,
            capabilities = capabilities,
            venueName = venueName?.toString(),
            isHotSpot = isHotSpot,
            operatorFriendlyName = operatorFriendlyName?.toString()
        )

        @RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
        internal fun WifiInfo.toWifiAccessPoint(): WifiAccessPoint = WifiAccessPoint(
            ssid = ssid,
            bssid = bssid,
            level = rssi,
            frequency = frequency,
            lastSeen = System.currentTimeMillis(),
            isConnected = true
        )

        internal fun toWifiItem(point: WifiAccessPoint, aaid: String): WiFiItem = with(point) {
            return WiFiItem(
                adId = aaid,
                bssid = bssid,
                isConnected = isConnected,
                ssid = ssid,
                level = level,
                frequency = frequency,
                channelWidth = channelWidth,
                centerFreq0 = centerFreq0,
                centerFreq1 = centerFreq1,
                capabilities = capabilities,
                isHotSpot = isHotSpot,
                lastSeen = lastSeen,
                venueName = venueName,
                operatorFriendlyName = operatorFriendlyName,
                timestamp = timestamp,
                localId = id
            )
        }

    }
}
