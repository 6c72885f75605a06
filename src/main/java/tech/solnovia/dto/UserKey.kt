/*
 * Serializable key pairing a device id and user id, with optional brand and jurisdiction.
 */
package tech.solnovia.dto

import kotlinx.serialization.Serializable

@Serializable
data class UserKey(
    val deviceId: String,
    val userId: String,
    val clientBrand: String? = null,
    val jurisdictionArea: JurisdictionArea? = null,
)
