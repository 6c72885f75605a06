/*
 * Installs a JSON converter for the HTTP client's content negotiation. Unknown response keys are
 * ignored instead of failing decoding, and the shared request formatter is applied to the same
 * Json builder.
 */
package tech.solnovia.sdk

import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.http.ContentType
import io.ktor.serialization.kotlinx.KotlinxSerializationConverter
import kotlinx.serialization.json.Json

internal object XpointApiImplConfigureClientContentNegotiationClosure : (ContentNegotiation.Config) -> Unit {

    override fun invoke(install: ContentNegotiation.Config) {
        install.register(
            ContentType.Application.Json,
            KotlinxSerializationConverter(
                Json {
                    ignoreUnknownKeys = true
                    XpointApiImplRequestFormatterClosure(this)
                },
            ),
        )
    }
}
