package tech.solnovia.sdk

import kotlinx.serialization.Serializable
import tech.solnovia.dto.JurisdictionArea

@Serializable
data class JurisdictionAreaDictionaryResponse(val jurisdictionAreas: List<JurisdictionArea>)
