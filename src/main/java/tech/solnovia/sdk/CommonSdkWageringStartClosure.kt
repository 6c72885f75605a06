package tech.solnovia.sdk

/** Result callback of the implicit session that wageringStart starts: its results reach the SDK's flows. */
internal object CommonSdkWageringStartClosure : (CheckResult) -> Unit {
    override fun invoke(result: CheckResult) {
        CommonSdk.logger.d { "-->> wagering check result: ${result.status}" }
    }
}
