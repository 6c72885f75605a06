package tech.solnovia.sdk

internal class CommonSdkSessionManagerClosure2(
    private val commonSdk: CommonSdk,
) : () -> Unit {
    override fun invoke() {
        commonSdk.doOnNoActiveSessions()
    }
}
