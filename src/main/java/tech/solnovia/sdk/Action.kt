package tech.solnovia.sdk

internal class Action(
    val name: String,
    val callTime: Long,
    val callAction: suspend () -> Any?
)
