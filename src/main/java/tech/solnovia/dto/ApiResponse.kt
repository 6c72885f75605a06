package tech.solnovia.dto

import kotlinx.serialization.Serializable

@Serializable
data class ApiResponse(val success: Boolean = true)
