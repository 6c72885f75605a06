package tech.solnovia.dto

import kotlinx.serialization.Serializable

@Serializable
data class PingRequest(val clientInfo: ClientInfo)
