/*
 * Groups a client key, deny request and environment type into one value.
 */
package tech.solnovia.sdk

import kotlinx.serialization.Serializable
import tech.solnovia.dto.ClientSideDenyRequest

/**
 * kotlinx.serialization needs a serializer for each property type here too.
 */
@Serializable
data class ClientSideDenyItem(
    val clientKey: String,
    val request: ClientSideDenyRequest,
    val environmentType: EnvironmentType
)
