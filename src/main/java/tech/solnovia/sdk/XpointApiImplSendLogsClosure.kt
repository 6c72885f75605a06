package tech.solnovia.sdk

import io.ktor.client.HttpClientConfig

internal object XpointApiImplSendLogsClosure2x1 : (HttpClientConfig<*>) -> Unit {
    override fun invoke(client: HttpClientConfig<*>) {
        client.expectSuccess = false
    }
}
