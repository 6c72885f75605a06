package tech.solnovia.sdk

import logging.LoggerProvider

/**
 * Holds the Xpoint credentials and the user configuration.
 */

class CredentialProvider(
    internal val safetyNetApiKey: String = "",
    internal val configurationProvider: ConfigurationProvider
) {
    private companion object : LoggerProvider()

    /**
     * App-based variant, where only userId and customData accept writes at the base.
     */
    constructor(
            safetyNetApiKey: String = "",
            appConfigurationProvider: AppConfigurationProvider
    ):
            this(safetyNetApiKey, ConfigurationProviderOnAppImpl(appConfigurationProvider))

    /**
     * Every property below reads and writes this layer, not configurationProvider directly.
     */
    internal val config = InMemoryConfigurationProvider(base = configurationProvider)

    /**
     * Whether a user id is defined.
     */
    val isUserDefined: Boolean
        get() = userId != null

    /**
     * Client identifier.
     */
    var client: String?
        get() = config.client
        set(value) {
            // Goes to the in-memory layer; the base provider may reject client writes.
            config.client = value
        }

    /**
     * Any custom data.
     */
    var customData: String?
        get() = config.customData
        set(value) {
            config.customData = value
        }

    /**
     * Game url.
     */
    var gameUrl: String?
        get() = config.gameUrl
        set(value) {
            config.gameUrl = value
        }

    /**
     * User unique id defined by your system.
     */
    var userId: String?
        get() = config.userId
        set(value) {
            config.userId = value
        }
}
