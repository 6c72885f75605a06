package tech.solnovia.sdk

import kotlinx.serialization.Serializable
import tech.solnovia.dto.CheckStatus
import tech.solnovia.dto.DebugInfo
import tech.solnovia.dto.ForceCheckStatus

/** State of a forced check job; [data] holds the verdict once it is COMPLETED. */
@Serializable
data class CheckStatusResponse(
    val jobStatus: ForceCheckStatus,
    val data: CheckStatus? = null,
    val jwt: String? = null,
    val userId: String? = null,
    val clientId: String? = null,
    val country: String? = null,
    val state: String? = null,
    val latitude: Double? = null,
    val longitude: Double? = null,
    val debugInfo: DebugInfo? = null,
)
