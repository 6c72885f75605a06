/*
 * Suspending form of the client key check: splits the raw key, then asks the config service at
 * that environment's routing URL.
 */
package tech.solnovia.sdk

import kotlinx.coroutines.CoroutineScope

internal class CommonSdkIsClientKeyValidUnsafeClosure(
    private val clientKey: String,
    private val commonSdk: CommonSdk,
) : suspend (CoroutineScope) -> Boolean {
    override suspend fun invoke(scope: CoroutineScope): Boolean {
        val (key, environmentType) = EnvironmentType.splitRawKey(clientKey)
        return commonSdk.clientConfigService.isClientKeyValid(key, environmentType.routingServiceURL)
    }
}
