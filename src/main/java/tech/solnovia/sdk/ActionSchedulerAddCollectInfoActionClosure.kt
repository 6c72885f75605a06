/*
 * Runs ActionScheduler.collectInfo, which refreshes coordinates and then schedules itself again.
 */
package tech.solnovia.sdk

internal class ActionSchedulerAddCollectInfoActionClosure(
    private val receiver: ActionScheduler,
) : suspend (Session) -> Any? {
    override suspend fun invoke(session: Session): Any? = receiver.collectInfo(session)
}
