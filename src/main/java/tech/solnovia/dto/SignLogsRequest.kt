package tech.solnovia.dto

import kotlinx.serialization.Serializable

@Serializable
data class SignLogsRequest(val deviceId: String, val fileName: String)
