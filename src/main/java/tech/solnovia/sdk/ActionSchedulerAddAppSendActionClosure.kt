/*
 * Adapts ActionScheduler.sendApps to the callback form used for the appSend action.
 */
package tech.solnovia.sdk

internal class ActionSchedulerAddAppSendActionClosure(
    private val receiver: ActionScheduler,
) : suspend (Session) -> Any? {
    override suspend fun invoke(session: Session): Any? = receiver.sendApps(session)
}
