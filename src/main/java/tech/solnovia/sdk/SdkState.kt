/*
 * Lists the SDK's states: sleeping, logged in with a connection, then checking, allowed or denied.
 * It maps each one to a connection status and yes/no checks.
 */
package tech.solnovia.sdk

enum class SdkState {
    SLEEP_CONNECTING,
    SLEEP_CONNECTED,
    SLEEP_ERROR,
    LOGGED_CONNECTING,
    LOGGED_CONNECTED,
    LOGGED_ERROR,
    CHECKING,
    ALLOWED,
    DENIED;

    fun canStartGame(): Boolean = connectionStatus() == ConnectionStatus.CONNECTED

    /**
     * Null means the status is not settled yet. LOGGED_CONNECTED, CHECKING, ALLOWED and DENIED all
     * count as connected.
     */
    fun connectionStatus(): ConnectionStatus? = when (this) {
        SLEEP_CONNECTING,
        SLEEP_CONNECTED,
        LOGGED_CONNECTING -> null
        SLEEP_ERROR,
        LOGGED_ERROR -> ConnectionStatus.ERROR
        else -> ConnectionStatus.CONNECTED
    }

    fun isActive(): Boolean = this == CHECKING || this == ALLOWED

    fun isConnectionError(): Boolean = this == SLEEP_ERROR || this == LOGGED_ERROR

    /**
     * Every state except the three SLEEP_ ones counts as logged in.
     */
    fun isLoggedIn(): Boolean = this !== SLEEP_CONNECTING && this !== SLEEP_CONNECTED && this !== SLEEP_ERROR
}
