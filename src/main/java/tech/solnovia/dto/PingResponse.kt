package tech.solnovia.dto

import kotlinx.serialization.Serializable

@Serializable
data class PingResponse(val serverTime: Long? = null, val code: CheckRequestType? = null)
