/*
 * Pings once for checkConnection, discarding whatever doPing returns and scheduling nothing
 * further.
 */
package tech.solnovia.sdk

internal class ActionSchedulerAddCheckConnectionActionClosure(
    private val receiver: Pinger,
) : suspend (Session) -> Unit {
    override suspend fun invoke(session: Session) {
        receiver.doPing(session)
    }
}
