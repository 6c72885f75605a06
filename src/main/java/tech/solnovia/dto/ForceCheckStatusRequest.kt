package tech.solnovia.dto

import kotlinx.serialization.Serializable

@Serializable
data class ForceCheckStatusRequest(val jobId: String, val clientInfo: ClientInfo)
