/*
 * Runs the wrapped action only if the session is still active when it comes due.
 */
package tech.solnovia.sdk

internal class ActionSchedulerAddActionClosure(
    private val session: Session,
    private val action: suspend (Session) -> Any?,
) : suspend () -> Unit {
    override suspend fun invoke() {
        if (session.isActive()) {
            action(session)
        }
    }
}
