package tech.solnovia.dto

import kotlinx.serialization.Serializable

@Serializable
data class GameTypesRequest(val clientBrand: String?, val jurisdictionArea: JurisdictionArea?)
