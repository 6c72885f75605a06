/*
 * Applies the constructor's timeout as the request timeout, in milliseconds, wherever this
 * configures HttpTimeout.
 */
package tech.solnovia.sdk

internal class XpointApiImplConfigureClientTimeoutClosure(
    private val timeout: Long,
) : (io.ktor.client.plugins.HttpTimeout.HttpTimeoutCapabilityConfiguration) -> Unit {
    override fun invoke(install: io.ktor.client.plugins.HttpTimeout.HttpTimeoutCapabilityConfiguration) {
        install.requestTimeoutMillis = timeout
    }
}
