package tech.solnovia.dto

import kotlinx.serialization.Serializable

@Serializable
data class ClientInfo(
    val installationId: String,
    val requestId: String,
    val userId: String,
    val serialNumber: String,
    val appInfo: SystemInfo,
    val deviceInfo: DeviceInfo,
    val clientBrand: String? = null,
    val customData: String? = null,
    val checkType: CheckRequestType = CheckRequestType.INTERVAL,
    val checkPhase: CheckPhase = CheckPhase.INITIAL,
    val initialRequestId: String? = null,
    val ruleArea: JurisdictionArea? = null,
)
