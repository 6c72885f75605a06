/*
 * Starts background processing of a session's actions.
 */
package tech.solnovia.sdk

internal interface ActionExecutor {
    fun launch(session: Session)
}
