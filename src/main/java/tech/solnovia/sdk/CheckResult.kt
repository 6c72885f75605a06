package tech.solnovia.sdk

import tech.solnovia.dto.CheckRequestType
import tech.solnovia.dto.CheckStatus
import tech.solnovia.dto.JurisdictionArea
import tech.solnovia.freeze

internal val waitingEmptyCheckResult = CheckResult(
        null, CheckResponseStatus.WAITING, null, 0, CheckRequestType.INTERVAL, null,
        userId = null,
        clientId = null,
        country = null,
        state = null,
        latitude = null,
        longitude = null,
).freeze()

internal val emptyCheckResult = CheckResult(
        null, CheckResponseStatus.IDLE, null, 0, CheckRequestType.INTERVAL, null,
        userId = null,
        clientId = null,
        country = null,
        state = null,
        latitude = null,
        longitude = null,
).freeze()

internal fun CheckStatus?.toResult(): CheckResult {
    val status = this ?: return emptyCheckResult
    return CheckResult(
        requestId = status.requestId,
        status = status.status,
        errors = status.errors.takeIf { it.isNotEmpty() }?.toList(),
        nextCheckInterval = status.nextCheckInterval,
        nextCheckType = status.nextCheckType,
        jwt = status.jwt,
        jurisdictionArea = status.jurisdictionArea?.let {
            XpointSdkApi.JurisdictionArea(
                id = it.id,
                name = it.name,
            )
        },
        userId = status.userId,
        clientId = status.clientId,
        country = status.country,
        state = status.state,
        latitude = status.latitude,
        longitude = status.longitude,
    ).freeze() ?: emptyCheckResult
}
