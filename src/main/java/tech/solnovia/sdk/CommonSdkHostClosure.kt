/*
 * Resolves the API host that the client config selects when no jurisdiction area is given. It
 * returns the literal "no host" if splitting the key, loading the config or selecting the endpoint
 * throws.
 */
package tech.solnovia.sdk

import kotlin.time.Duration.Companion.minutes
import kotlinx.coroutines.CoroutineScope

internal class CommonSdkHostClosure(
    private val clientKey: String,
    private val sdk: CommonSdk,
) : suspend (CoroutineScope) -> String {
    override suspend fun invoke(scope: CoroutineScope): String {
        return runCatching {
            val (rawClientKey, environment) = EnvironmentType.splitRawKey(clientKey)
            val config = sdk.clientConfigService.getClientConfig(rawClientKey, environment.routingServiceURL)
            config.selectApiForJA(null, 1.minutes)
        }.getOrElse { "no host" }
    }
}
