/*
 * Lets the session manager call back into CommonSdk when no session remains active.
 */
package tech.solnovia.sdk

internal class CommonSdkSessionManagerNoActiveSessionsClosure(
    private val commonSdk: CommonSdk,
) : () -> Unit {
    override fun invoke() {
        commonSdk.doOnNoActiveSessions()
    }
}
