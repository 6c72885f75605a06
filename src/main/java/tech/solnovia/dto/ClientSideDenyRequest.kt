package tech.solnovia.dto

import kotlinx.serialization.Serializable

@Serializable
data class ClientSideDenyRequest(
    val reason: String,
    val clientInfo: ClientInfo,
    val timestamp: Long,
    val errorCode: Int,
)
