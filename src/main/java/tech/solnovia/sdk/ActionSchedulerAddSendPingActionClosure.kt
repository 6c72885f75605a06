/*
 * Runs ActionScheduler.sendPing, which decides whether a further ping is scheduled.
 */
package tech.solnovia.sdk

internal class ActionSchedulerAddSendPingActionClosure(
    private val receiver: ActionScheduler,
) : suspend (Session) -> Any? {
    override suspend fun invoke(session: Session): Any? = receiver.sendPing(session)
}
