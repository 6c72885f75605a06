/*
 * Sends straight through Sender, without refreshing environment info and without rescheduling
 * anything.
 */
package tech.solnovia.sdk

internal class ActionSchedulerAddSendInfoActionNowClosure(
    private val receiver: Sender,
) : suspend (Session) -> Any? {
    override suspend fun invoke(session: Session): Any? = receiver.send(session)
}
