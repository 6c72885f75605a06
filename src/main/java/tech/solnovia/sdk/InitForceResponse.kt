package tech.solnovia.sdk

import kotlinx.serialization.Serializable
import tech.solnovia.dto.DebugInfo

@Serializable
data class InitForceResponse(val jobId: String? = null, val debugInfo: DebugInfo = DebugInfo())
