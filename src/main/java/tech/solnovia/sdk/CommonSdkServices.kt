/*
 * Groups the shared dependencies: API client, environment, optional config service, clock and
 * delay function.
 */
package tech.solnovia.sdk

import kotlin.time.Duration

interface CommonSdkServices {
    val xpointApi: XpointApi
    val environment: Environment
    val clientConfigService: ClientConfigService?
    val currentTimeMillis: () -> Long
    val delayWrapper: suspend (Duration) -> Unit
}
