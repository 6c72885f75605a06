/*
 * Calls session.lastResult(true) when the allow timeout of a check result expires.
 */
package tech.solnovia.sdk

internal class ActionSchedulerCheckResultTimeoutClosure : suspend (Session) -> Unit {
    override suspend fun invoke(session: Session) {
        session.lastResult(true)
    }
}
