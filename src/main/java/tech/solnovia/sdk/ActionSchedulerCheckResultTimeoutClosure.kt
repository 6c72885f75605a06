package tech.solnovia.sdk

internal class ActionSchedulerIntervalCheckClosure2 : suspend (Session) -> Unit {
    override suspend fun invoke(session: Session) {
        session.lastResult(true)
    }
}
