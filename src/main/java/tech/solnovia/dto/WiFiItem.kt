/*
 * Holds one Wi-Fi access point sighting as an Item, keyed by bssid with its ssid and connection
 * flag, while the other radio and venue details are optional and default to null.
 */
package tech.solnovia.dto

import kotlinx.serialization.Required
import kotlinx.serialization.Serializable
import tech.solnovia.getCurrentTimestamp

/**
 * Decoding fails when lastSeen or timestamp is missing, so their getCurrentTimestamp defaults
 * apply only when the object is built in code.
 */
@Serializable
data class WiFiItem(
    override val adId: String,
    val bssid: String,
    val isConnected: Boolean,
    val ssid: String,
    val level: Int? = null,
    val frequency: Int? = null,
    val channelWidth: Int? = null,
    val centerFreq0: Int? = null,
    val centerFreq1: Int? = null,
    val capabilities: String? = null,
    val isHotSpot: Boolean? = null,

    @Required
    val lastSeen: Long = getCurrentTimestamp(),
    val venueName: String? = null,
    val operatorFriendlyName: String? = null,
    @Required
    override val timestamp: Long = getCurrentTimestamp(),
    override val localId: Long? = null
) : Item {
    /**
     * Empty, but gives a WiFiItem.Companion receiver for extension functions.
     */
    companion object
}
