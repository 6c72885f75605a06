/*
 * Turns HTTP status codes into Ktor exceptions for each validated response. Redirects, client
 * errors and server errors each throw, while statuses outside 300–599 pass through untouched.
 * Status 429 is raised as a server error, not a client error.
 */
package tech.solnovia.sdk

import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.plugins.HttpCallValidator
import io.ktor.client.plugins.RedirectResponseException
import io.ktor.client.plugins.ServerResponseException
import io.ktor.client.statement.readBytes
import io.ktor.client.statement.request

internal object XpointApiImplConfigureClientResponseValidatorClosure : (HttpCallValidator.Config) -> Unit {
    override fun invoke(validator: HttpCallValidator.Config) {
        validator.validateResponse { response ->
            val statusCode = response.status.value
            when {
                statusCode in 300..399 -> throw RedirectResponseException(
                    response,
                    response.status.description,
                )

                // Only 400–428 put the response body into the message. For example, a 404 with
                // body "no route" yields "Not Found: no route", while 429 and 430–499 carry just
                // the status text.
                statusCode in 400..428 -> {
                    val host = response.request.url.toString()
                    // Routing failures are logged with the proxy/cache headers before the error is raised
                    if (host.contains("gateway.service.example")) {
                        val routingHeaders = listOf("Server", "X-Cache", "Via")
                        val headerDetails = routingHeaders.mapNotNull { headerName ->
                            response.headers[headerName]?.let { "$headerName=\"$it\"" }
                        }.joinToString(", ")
                        XpointApiImpl.logger.w { "[$host][#] routing failed with status=${response.status} headers: $headerDetails" }
                    }
                    val errorBody = response.readBytes().decodeToString()
                    throw ClientRequestException(
                        response,
                        "${response.status.description}: $errorBody",
                    )
                }

                // Grouping 429 with 5xx gives rate limiting the same exception type as server
                // failures.
                statusCode == 429 -> throw ServerResponseException(
                    response,
                    response.status.description,
                )

                statusCode in 430..499 -> throw ClientRequestException(
                    response,
                    response.status.description,
                )

                statusCode in 500..599 -> throw ServerResponseException(
                    response,
                    response.status.description,
                )
            }
        }
    }
}
