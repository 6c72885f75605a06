package tech.solnovia.sdk

import kotlinx.serialization.Serializable

@Serializable
data class SignLogsResponse(val signature: String)
