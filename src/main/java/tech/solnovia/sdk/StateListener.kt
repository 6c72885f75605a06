/*
 * Callbacks that receive SDK state changes, per-session check results and info text.
 */
package tech.solnovia.sdk

interface StateListener {
    fun onSdkStateUpdate(state: SdkState)
    fun onCheckResultUpdate(sessionKey: SessionKey, checkResult: CheckResult)
    fun onInfoUpdate(info: Pair<String, String>)
}
