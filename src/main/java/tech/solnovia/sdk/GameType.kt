/*
 * Lists the supported game types; byName ignores case, so "casino" gives CASINO, and an unknown
 * name gives null.
 */
package tech.solnovia.sdk

import kotlinx.serialization.Serializable

@Serializable
enum class GameType {
    DFS, CASINO, BETTING;

    companion object {
        fun byName(name: String): GameType? {
            values().forEach {
                if (it.name.uppercase() == name.uppercase()) return it
            }
            return null
        }
    }
}
