package tech.solnovia.dto

import kotlinx.serialization.Serializable
import tech.solnovia.getCurrentTimestamp

/** A location, coordinates in degrees x 1e6. */
@Serializable
data class GpsItem(
    override val adId: String,
    val lat: Int,
    val lng: Int,
    val accuracy: Float? = null,
    val provider: String,
    val bearing: Float? = null,
    val altitude: Double? = null,
    val altitudeAccuracy: Float? = null,
    val speed: Float? = null,
    val speedAccuracy: Float? = null,
    override val timestamp: Long = getCurrentTimestamp(),
    override val localId: Long? = null
) : Item
