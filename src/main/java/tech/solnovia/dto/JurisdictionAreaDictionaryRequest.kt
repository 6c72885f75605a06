package tech.solnovia.dto

import kotlinx.serialization.Serializable

@Serializable
data class JurisdictionAreaDictionaryRequest(val clientBrand: String?)
