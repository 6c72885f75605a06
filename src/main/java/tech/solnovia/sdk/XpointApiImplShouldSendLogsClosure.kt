/*
 * Disables expectSuccess, letting the should-send-logs check read non-success responses without
 * throwing.
 */
package tech.solnovia.sdk

import io.ktor.client.HttpClientConfig

internal object XpointApiImplShouldSendLogsClosure : (HttpClientConfig<*>) -> Unit {
    override fun invoke(client: HttpClientConfig<*>) {
        client.expectSuccess = false
    }
}
