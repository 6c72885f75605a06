package tech.solnovia.sdk

import kotlinx.serialization.Serializable

@Serializable
data class GameTypesResponse(val gameTypes: List<String>)
