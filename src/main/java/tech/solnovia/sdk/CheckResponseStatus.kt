/*
 * Four check states; only ALLOWED makes allowed return true.
 */
package tech.solnovia.sdk

enum class CheckResponseStatus {
    IDLE,
    WAITING,
    ALLOWED,
    DENIED,
    ;

    val allowed: Boolean
        get() = this == ALLOWED
}
