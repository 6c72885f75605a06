/*
 * Turns StateListener callbacks into read-only StateFlows, each holding the latest value, and then
 * forwards each callback to an optional extra listener. Every flow starts with an initial value,
 * so a new collector gets a value before any callback arrives. A StateFlow keeps only the newest
 * value and skips a value equal to the current one, so quick updates can be merged and repeats are
 * not emitted again.
 */
package tech.solnovia.sdk

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import tech.solnovia.AtomicReference
import tech.solnovia.freeze

class FlowBasedStateListener : StateListener {

    private val _sdkStateFlow = MutableStateFlow<SdkState>(SdkState.SLEEP_CONNECTING)
    private val _checkResultFlow = MutableStateFlow<CheckResult>(emptyCheckResult)
    private val _checkResultPairFlow =
        MutableStateFlow<Pair<SessionKey?, CheckResult>>(null to emptyCheckResult)
    private val _infoFlow = MutableStateFlow<Pair<String, String>>("" to "Ready to initiate verification")

    val sdkStateFlow: StateFlow<SdkState> = _sdkStateFlow.asStateFlow()
    val checkResultFlow: StateFlow<CheckResult> = _checkResultFlow.asStateFlow()
    val checkResultPairFlow: StateFlow<Pair<SessionKey?, CheckResult>> =
        _checkResultPairFlow.asStateFlow()
    val infoFlow: StateFlow<Pair<String, String>> = _infoFlow.asStateFlow()

    private val additionalListener = AtomicReference<StateListener?>(null)

    override fun onCheckResultUpdate(key: SessionKey, checkResult: CheckResult) {
        _checkResultFlow.value = checkResult
        // The plain result flow is set first, so a collector reading both flows can briefly see
        // them out of step.
        _checkResultPairFlow.value = key to checkResult
        additionalListener.value?.onCheckResultUpdate(key, checkResult)
    }

    override fun onInfoUpdate(info: Pair<String, String>) {
        _infoFlow.value = info
        additionalListener.value?.onInfoUpdate(info)
    }

    override fun onSdkStateUpdate(sdkState: SdkState) {
        _sdkStateFlow.value = sdkState
        additionalListener.value?.onSdkStateUpdate(sdkState)
    }

    fun setAdditionalListener(additionalListener: StateListener) {
        // Replaces any earlier extra listener, because only one is held at a time.
        this.additionalListener.value = additionalListener.freeze()
    }
}
