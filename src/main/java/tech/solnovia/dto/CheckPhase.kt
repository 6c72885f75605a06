/*
 * Names the two phases a check can be in, initial or recheck.
 */
package tech.solnovia.dto

enum class CheckPhase {
    INITIAL,
    RECHECK
}
