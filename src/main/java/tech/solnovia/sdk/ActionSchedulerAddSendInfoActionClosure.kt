/*
 * Runs ActionScheduler.sendInfo, which sends the session data and then schedules itself again.
 */
package tech.solnovia.sdk

internal class ActionSchedulerAddSendInfoActionClosure(
    private val receiver: ActionScheduler,
) : suspend (Session) -> Any? {
    override suspend fun invoke(session: Session): Any? = receiver.sendInfo(session)
}
