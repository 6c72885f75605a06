/*
 * Abstract suspending contract for fetching a client's config and validating its key by client id
 * and key.
 */
package tech.solnovia.sdk

public abstract class ClientConfigService {

    public abstract suspend fun getClientConfig(
            xpointClientId: String,
            xpointClientKey: String,
    ): ClientConfig

    /**
     * failIfUnavailable defaults to false.
     */
    public abstract suspend fun isClientKeyValid(
            xpointClientId: String,
            xpointClientKey: String,
            failIfUnavailable: Boolean = false,
    ): Boolean
}
