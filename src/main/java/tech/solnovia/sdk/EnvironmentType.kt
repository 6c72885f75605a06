/*
 * Maps each deployment environment to a client key prefix and a routing service host, and splits a
 * prefixed client key back into the bare key and its environment.
 */
package tech.solnovia.sdk

import kotlinx.serialization.Serializable

@Serializable
data class EnvironmentType constructor(val prefix: String) {

    val routingServiceURL = "https://${prefix.replace("_", "-")}routing.service.example"

    fun composeRawKey(clientKey: String) = "$prefix$clientKey"

    companion object {
        val DEV = EnvironmentType("dev_")
        val QA = EnvironmentType("qa_")
        val CI = EnvironmentType("ci_")
        val PROD = EnvironmentType("")

        private val values = listOf(DEV, QA, CI)

        fun splitRawKey(rawClientKey: String): Pair<String, EnvironmentType> {
            // Matching ignores case, but the returned key keeps its own case: "QA_abc" yields
            // ("abc", QA), and a key with no known prefix is returned unchanged with PROD.
            val lowerRawKey = rawClientKey.lowercase()
            run {
                values.forEach { env ->
                    if (env.prefix.isNotEmpty() && lowerRawKey.startsWith(env.prefix)) {
                        return rawClientKey.substring(env.prefix.length) to env
                    }
                }
            }
            return rawClientKey to PROD
        }
    }
}
