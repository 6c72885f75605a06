package tech.solnovia.sdk

import kotlinx.serialization.Serializable

/** What the SDK reports of itself: login, sessions, version and API host. */
@Serializable
data class AppStatus(
    val logged: Boolean,
    val activeSession: Boolean,
    val sdkVersion: String,
    val host: String,
    val lastActiveSession: Session,
    val activeSessions: List<Session>,
) {
    @Serializable
    data class Session(
        val userId: String?,
        val clientKey: String?,
        val clientBrand: String?,
        val customData: String?,
        val isActive: Boolean,
    )
}
