/*
 * Synchronously checks a raw client key: splits it into key and environment, then asks the config
 * service at that environment's routing URL.
 */
package tech.solnovia.sdk

import kotlinx.coroutines.runBlocking

internal class CommonSdkIsClientKeyValidClosure(
    private val clientKey: String,
    private val commonSdk: CommonSdk,
) : () -> Boolean {
    /**
     * runBlocking holds the calling thread until the lookup returns.
     */
    override fun invoke(): Boolean = runBlocking {
        val (key, environmentType) = EnvironmentType.splitRawKey(clientKey)
        commonSdk.clientConfigService.isClientKeyValid(key, environmentType.routingServiceURL)
    }
}
