/*
 * Suspend task that refreshes GPS through the environment, passing the session's work period and
 * metric collector.
 */
package tech.solnovia.sdk

internal class CommonSdkSessionObjectCheckerLiteActualizeGpsClosure(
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
