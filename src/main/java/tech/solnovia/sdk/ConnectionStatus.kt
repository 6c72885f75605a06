/*
 * Reduces SDK states to a coarse connection status for reporting.
 */
package tech.solnovia.sdk

enum class ConnectionStatus {
    CONNECTED, ERROR, FORBIDDEN;

    companion object {
        fun fromState(state: SdkState): ConnectionStatus? {
            return when (state) {
                // Both access decisions map to CONNECTED. fromState never returns FORBIDDEN, and
                // any state not listed gives null.
                SdkState.ALLOWED, SdkState.DENIED -> CONNECTED
                SdkState.LOGGED_CONNECTED, SdkState.SLEEP_CONNECTED -> CONNECTED
                SdkState.LOGGED_ERROR, SdkState.SLEEP_ERROR -> ERROR
                else -> null
            }
        }
    }
}
