package tech.solnovia.sdk

import d5.g_2
import d5.u_2
import d5.y_2
import j5.e_2
import j5.h_2

internal object XpointApiImplConfigureClientClosure : (g_2.b_2) -> Unit {
    override fun invoke(validator: g_2.b_2) {
        validator.e { response ->
            val statusCode = response.f().b0()
            when {
                statusCode in 300..399 -> throw u_2(
                    response,
                    response.f().a0(),
                )

                statusCode in 400..428 -> {
                    val host = e_2.d(response).g0().toString()
                    // Routing failures are logged with the proxy/cache headers before the error is raised
                    if (host.contains("gateway.service.example")) {
                        val routingHeaders = listOf("Server", "X-Cache", "Via")
                        val headerDetails = routingHeaders.mapNotNull { headerName ->
                            response.a().a(headerName)?.let { "$headerName=\"$it\"" }
                        }.joinToString(", ")
                        XpointApiImpl.logger.w { "[$host][#] routing failed with status=${response.f()} headers: $headerDetails" }
                    }
                    val errorBody = h_2.a(response).joinToString("") { it.toInt().toChar().toString() }
                    throw d5.c_2(
                        response,
                        "${response.f().a0()}: $errorBody",
                    )
                }

                statusCode == 429 -> throw y_2(
                    response,
                    response.f().a0(),
                )

                statusCode in 430..499 -> throw d5.c_2(
                    response,
                    response.f().a0(),
                )

                statusCode in 500..599 -> throw y_2(
                    response,
                    response.f().a0(),
                )
            }
        }
    }
}
