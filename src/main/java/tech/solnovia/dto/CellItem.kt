package tech.solnovia.dto

import kotlinx.serialization.Serializable
import tech.solnovia.getCurrentTimestamp

/**
 * Cell item
 *
 * Represents an observed cell tower.
 */
@Serializable
data class CellItem(
    override val adId: String,
    val lac: Int,
    val cid: Int,
    val signalStrength: Int,
    val cellType: String,
    val lastSeen: Long,
    val elapsedRealtimeMillis: Long,
    val uptimeMillis: Long,
    val mcc: String? = null,
    val mnc: String? = null,
    val rfcn: Int = 0,
    val psc: Int = 0,
    override val timestamp: Long = getCurrentTimestamp(),
    override val localId: Long? = null
): Item
