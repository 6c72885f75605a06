package tech.solnovia.sdk

class CommonSdkSessionObjectCheckerClosure1x1 internal constructor(
    private val commonSdk: CommonSdk,
) : XpointSdkApi.Checker {
    override fun check(): CheckResult {
        return check(force = false)
    }

    override fun check(force: Boolean): CheckResult {
        return commonSdk.wrapExceptionIfNeeded { TODO("Not yet implemented") }
    }
}
