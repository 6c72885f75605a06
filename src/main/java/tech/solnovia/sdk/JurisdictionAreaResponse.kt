package tech.solnovia.sdk

import kotlinx.serialization.Serializable
import tech.solnovia.dto.JurisdictionArea

@Serializable
data class JurisdictionAreaResponse(
    val preferableArea: JurisdictionArea? = null,
    val candidateAreas: List<JurisdictionArea> = emptyList(),
)
