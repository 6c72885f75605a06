package tech.solnovia.dto

import kotlinx.serialization.Serializable
import tech.solnovia.sdk.CheckResponseError
import tech.solnovia.sdk.CheckResponseStatus

@Serializable
data class CheckStatus(
    val errors: List<CheckResponseError> = emptyList(),
    val requestId: String? = null,
    val status: CheckResponseStatus,
    val nextCheckInterval: Int = 0,
    val nextCheckType: CheckRequestType = CheckRequestType.INTERVAL,
    val debugInfo: DebugInfo? = null,
    val jwt: String? = null,
    val jurisdictionArea: JurisdictionArea? = null,
    val userId: String? = null,
    val clientId: String? = null,
    val country: String? = null,
    val state: String? = null,
    val latitude: Double? = null,
    val longitude: Double? = null,
)
