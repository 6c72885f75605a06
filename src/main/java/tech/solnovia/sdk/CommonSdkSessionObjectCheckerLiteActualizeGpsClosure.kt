package tech.solnovia.sdk

internal class CommonSdkSessionObjectCheckerLiteCheckClosure1x1x1x1x1x1(
    private val commonSdk: CommonSdk,
    private val session: Session,
) : suspend () -> Unit {
    override suspend fun invoke() {
        commonSdk.environment.actualizeGps(
            session.workPeriod(),
            session.metricCollector
        )
    }
}
