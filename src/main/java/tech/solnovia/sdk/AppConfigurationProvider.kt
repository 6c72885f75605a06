package tech.solnovia.sdk

/**
 * This class encapsulates access to configuration
 */
interface AppConfigurationProvider {
    /**
     * Writable and nullable, so implementations must accept both setting and clearing it.
     */
    var customData: String?

    /**
     * The client in API parlance
     */
    val client: String

    /**
     * Individual client identifier
     */
    var userId: String?

    /**
     * Url of the game, if any
     */
    val gameUrl: String?

    fun destroy() = Unit
}
