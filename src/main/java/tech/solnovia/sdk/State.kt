/*
 * Tracks the SDK connection state, starting at SLEEP_CONNECTING, and tells a StateListener about
 * each change. tryConnecting, finishConnecting and failConnecting move between the error,
 * connecting and connected forms of the sleep and logged states and leave any other state as it
 * is. All three go through update. A separate boolean callback reports connectivity flips.
 * connectionStatusLast starts true, so an early successful connect fires nothing, the first
 * failure fires false, and the next success fires true.
 */
package tech.solnovia.sdk

import tech.solnovia.AtomicReference

class State {
    private val listener: StateListener
    private val sdkStateRef: AtomicReference<SdkState> = AtomicReference(SdkState.SLEEP_CONNECTING)
    private val connectionStatusCallbackRef: AtomicReference<((Boolean) -> Unit)?> =
        AtomicReference(null)
    private val connectionStatusLast = AtomicReference(true)

    constructor(listener: StateListener) {
        this.listener = listener
    }

    fun update(sdkState: SdkState) {
        // Equal states are dropped, so calling finishConnecting while already connected notifies
        // nobody and repeats no info message.
        if (sdkStateRef.value != sdkState) {
            sdkStateRef.value = sdkState
            listener.onSdkStateUpdate(sdkState)
            if (sdkState.isConnectionError()) {
                listener.onInfoUpdate(Pair("", "Check your internet connection."));
            }
        }
    }

    fun setConnectionStatusCallback(callback: (Boolean) -> Unit) {
        connectionStatusCallbackRef.value = callback;
    }

    val sdkState: SdkState
        get() = sdkStateRef.value;

    fun isLoggedIn(): Boolean {
        return sdkState.isLoggedIn();
    }

    fun tryConnecting() {
        update(
            when (sdkState) {
                SdkState.SLEEP_ERROR -> SdkState.SLEEP_CONNECTING
                SdkState.LOGGED_ERROR -> SdkState.LOGGED_CONNECTING
                else -> sdkState
            },
        );
    }

    fun finishConnecting() {
        update(
            when (sdkState) {
                SdkState.SLEEP_CONNECTING -> SdkState.SLEEP_CONNECTED
                SdkState.LOGGED_CONNECTING -> SdkState.LOGGED_CONNECTED
                else -> sdkState
            },
        );
        if (!connectionStatusLast.value) {
            connectionStatusCallbackRef.value?.invoke(true);
            connectionStatusLast.value = true;
        }
    }

    fun failConnecting() {
        update(
            when (sdkState) {
                SdkState.SLEEP_CONNECTING -> SdkState.SLEEP_ERROR
                SdkState.LOGGED_CONNECTING -> SdkState.LOGGED_ERROR
                else -> sdkState
            },
        );
        if (connectionStatusLast.value) {
            connectionStatusCallbackRef.value?.invoke(false);
            connectionStatusLast.value = false;
        }
    }
}
