/*
 * Defines the serializable verdict the SDK hands back for a check and converts a transport
 * CheckStatus into it. A null status maps to the shared idle constant. A non-null one is copied
 * field by field, with an empty error list turned into null and the jurisdiction area rebuilt as
 * the SDK's own type.
 */
package tech.solnovia.sdk

import tech.solnovia.dto.CheckRequestType
import tech.solnovia.dto.CheckStatus
import kotlinx.serialization.Serializable
import tech.solnovia.freeze

/**
 * Verdict of a check: its status, the errors of a deny, when and how to check next, and the
 * JWT of an allowed result.
 */
@Serializable
data class CheckResult(
    val requestId: String?,
    val status: CheckResponseStatus,
    val errors: List<CheckResponseError>?,
    val nextCheckInterval: Int,
    val nextCheckType: CheckRequestType,
    val jwt: String? = null,
    val jurisdictionArea: XpointSdkApi.JurisdictionArea? = null,
    val userId: String? = null,
    val clientId: String? = null,
    val country: String? = null,
    val state: String? = null,
    val latitude: Double? = null,
    val longitude: Double? = null,
)

/**
 * Shared WAITING verdict with no request id, errors or JWT, a zero interval and INTERVAL as the
 * next check type, passed through freeze before it is stored.
 */
internal val waitingEmptyCheckResult = CheckResult(
        null, CheckResponseStatus.WAITING, null, 0, CheckRequestType.INTERVAL, null,
        userId = null,
        clientId = null,
        country = null,
        state = null,
        latitude = null,
        longitude = null,
).freeze()

/**
 * Same shape as the waiting constant but with IDLE status; toResult returns it for a null status.
 */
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
    /**
     * A null receiver returns the shared idle constant at once, so callers never get null.
     */
    val status = this ?: return emptyCheckResult
    /**
     * Errors become null when the list is empty, otherwise a copied list; the trailing elvis
     * fallback takes effect only if freeze returns null.
     */
    return CheckResult(
        requestId = status.requestId,
        status = status.status,
        errors = status.errors.takeIf { it.isNotEmpty() }?.toList(),
        nextCheckInterval = status.nextCheckInterval,
        nextCheckType = status.nextCheckType,
        jwt = status.jwt,
        jurisdictionArea = status.jurisdictionArea?.let {
            // Copies id and name into the SDK's JurisdictionArea; a null area stays null.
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
