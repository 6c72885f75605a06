package tech.solnovia.dto

import kotlinx.serialization.Serializable

@Serializable
data class JurisdictionAreaRequest(val clientBrand: String?, val deviceId: String, val gps: Set<GpsItem>)
