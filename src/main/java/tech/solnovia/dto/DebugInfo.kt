package tech.solnovia.dto

import kotlinx.serialization.Serializable

@Serializable
data class DebugInfo(val message: String? = null)
