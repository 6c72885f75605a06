/*
 * Runs ActionScheduler.sendMetrics, which sends metrics and then schedules itself again.
 */
package tech.solnovia.sdk

internal class ActionSchedulerAddSendMetricsActionClosure(
    private val receiver: ActionScheduler,
) : suspend (Session) -> Any? {
    override suspend fun invoke(session: Session): Any? = receiver.sendMetrics(session)
}
