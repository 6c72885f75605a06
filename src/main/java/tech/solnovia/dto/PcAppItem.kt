package tech.solnovia.dto

import kotlinx.serialization.Serializable
import tech.solnovia.getCurrentTimestamp

@Serializable
data class PcAppItem(
    val name: String,
    val version: String? = null,
    override val adId: String = "",
    override val timestamp: Long = getCurrentTimestamp(),
    override val localId: Long? = null
) : Item
