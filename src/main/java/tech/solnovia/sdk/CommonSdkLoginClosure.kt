/*
 * Applies a login: rejects an empty user id, resolves client key and environment, and copies each
 * changed value into the SDK's shared references. A new client key must first pass a blocking
 * validity lookup; otherwise ClientNotFoundException is thrown before any reference is written. If
 * anything changed, the SDK moves to LOGGED_CONNECTING and drops its implicit session, so
 * repeating an identical login has no effect.
 */
package tech.solnovia.sdk

import kotlinx.coroutines.runBlocking

internal class CommonSdkLoginClosure(
    private val userId: String,
    private val client: String?,
    private val commonSdk: CommonSdk,
    private val customData: String?,
) : () -> Unit {
    override fun invoke() {
        if (userId.isEmpty()) throw RuntimeException("User id should be specified")
        // With no client given, the key stays null and the environment already held is reused, so
        // only the user id and custom data can change.
        val (clientKeyOrNull, environmentType) = if (client.isNullOrBlank()) {
            null to commonSdk.environmentTypeReference.value
        } else {
            EnvironmentType.splitRawKey(client)
        }

        CommonSdk.logger.d { "-->> login: userId=$userId, client=$clientKeyOrNull, customData=${customData}, environmentType=$environmentType" }

        var dirty = false

        // Validation runs only for a non-blank key that differs from the one currently held.
        if (!clientKeyOrNull.isNullOrBlank() && commonSdk.clientReference.value != clientKeyOrNull) {
            // A failed lookup counts as an unknown client key
            val clientChanged = runCatching {
                runBlocking {
                    commonSdk.clientConfigService.isClientKeyValid(
                        clientKeyOrNull,
                        environmentType.routingServiceURL
                    )
                }
            }.getOrDefault(false)
            if (!clientChanged) {
                CommonSdk.logger.e { "The attempt change of client from ${commonSdk.clientReference.value} to $clientKeyOrNull resulted ClientNotFoundException" }
                throw ClientNotFoundException(clientKeyOrNull)
            }
            commonSdk.clientReference.value = clientKeyOrNull
            dirty = true
        }

        if (environmentType != commonSdk.environmentTypeReference.value) {
            commonSdk.environmentTypeReference.value = environmentType
            dirty = true
        }

        if (commonSdk.customDataReference.value != customData) {
            commonSdk.customDataReference.value = customData
            dirty = true
        }

        if (commonSdk.userIdReference.value != userId) {
            commonSdk.userIdReference.value = userId
            dirty = true
        }

        if (dirty) {
            commonSdk.state.update(SdkState.LOGGED_CONNECTING)
            commonSdk.dropImplicitSession()
        }
    }
}
