package tech.solnovia.sdk

import kotlinx.serialization.Serializable

/**
 * Serializable error payload pairing a numeric code with its text.
 */
@Serializable
data class CheckResponseError(
    val code: Int,
    val description: String
)
