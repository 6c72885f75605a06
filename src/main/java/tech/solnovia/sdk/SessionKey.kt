package tech.solnovia.sdk

/**
 * Fields that identify a session
 */
data class SessionKey(
    val clientKey: String,
    val userId: String,
    val sessionId: String?,
    val clientBrand: String?,
    val environmentType: EnvironmentType
)
