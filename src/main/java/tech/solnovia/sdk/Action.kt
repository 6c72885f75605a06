/*
 * Pairs a named suspend action with the time it is due.
 */
package tech.solnovia.sdk

class Action(
    val name: String,
    val callTime: Long,
    val callAction: suspend () -> Any?
)
