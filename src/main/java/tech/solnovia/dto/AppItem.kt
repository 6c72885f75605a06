package tech.solnovia.dto

import kotlinx.serialization.Serializable
import tech.solnovia.getCurrentTimestamp

@Serializable
data class AppItem(
    val version: String,
    val packageName: String,
    val flags: Int,
    val badgingData: List<String>,
    val enabled: Boolean,
    val category: Int,
    val appName: String?,
    override val adId: String = "",
    override val timestamp: Long = getCurrentTimestamp(),
    override val localId: Long? = null
) : Item
