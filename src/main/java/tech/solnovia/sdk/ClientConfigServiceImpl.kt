/*
 * Resolves client configurations per client key and routing URL through the API and caches them
 * for ten minutes in one cache shared by both lookups. A failed load becomes NO_CONFIG, which is
 * evicted and turned into an XpointSdkException so the next call retries. isClientKeyValid also
 * drives the connection state: tryConnecting, then finishConnecting on success or failConnecting
 * on any failure.
 */
package tech.solnovia.sdk

import tech.solnovia.CasMap
import tech.solnovia.getOrPutExpiring
import kotlin.coroutines.CoroutineContext
import kotlin.time.Duration.Companion.minutes
import kotlinx.coroutines.withContext

class ClientConfigServiceImpl(
    private val state: State,
    private val xpointApi: XpointApi,
    private val apiInteractionContext: CoroutineContext,
    private val pinger: Pinger,
    private val currentTimeMillis: () -> Long,
) : ClientConfigService() {

    val cache: CasMap<Pair<String, String>, Pair<ClientConfig, Long>> = CasMap.forCache()

    private suspend fun load(clientKey: String, routingServiceUrl: String): ClientConfig {
        val noConfig = ClientConfig.NO_CONFIG
        // Any exception from the fetch or the parse yields NO_CONFIG instead of propagating.
        return runCatching {
            val json = withContext(apiInteractionContext) {
                xpointApi.resolveRoutedEnvironment(clientKey, routingServiceUrl)
            }
            // This inner return leaves load directly with the parsed config. The reachability
            // check handed to parse reports whether performPing ran without throwing.
            return ClientConfig.parse(clientKey, json, { key, url -> kotlin.runCatching {
                pinger.performPing(null, key, 1, url)
            }.isSuccess }, currentTimeMillis)
        }.getOrElse { noConfig }
    }

    override suspend fun getClientConfig(clientKey: String, routingServiceUrl: String): ClientConfig {
        val config = cache.getOrPutExpiring(
            clientKey to routingServiceUrl,
            10.minutes,
            currentTimeMillis,
        ) { load(clientKey, routingServiceUrl) }
        // Evicting here keeps a failed load from being served until it expires.
        if (config == ClientConfig.NO_CONFIG) {
            cache.remove(clientKey to routingServiceUrl)
            throw XpointSdkException("Can't load config for key $clientKey")
        }
        return config
    }

    override suspend fun isClientKeyValid(clientKey: String, routingServiceUrl: String, ignoreCache: Boolean): Boolean = withContext(apiInteractionContext) {
        kotlin.runCatching {
            state.tryConnecting()
            val config = cache.getOrPutExpiring(
                clientKey to routingServiceUrl,
                10.minutes,
                currentTimeMillis,
                ignoreCache,
            ) { load(clientKey, routingServiceUrl) }
            if (config == ClientConfig.NO_CONFIG) {
                cache.remove(clientKey to routingServiceUrl)
                throw XpointSdkException("Can't load config for key $clientKey")
            }
            state.finishConnecting()
        }.isSuccess.also {
            if (!it) {
                state.failConnecting()
            }
        }
    }
}
