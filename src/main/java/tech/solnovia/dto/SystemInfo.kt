/*
 * Serializable platform name plus three optional version strings, each null when absent.
 */
package tech.solnovia.dto

import kotlinx.serialization.Serializable

@Serializable
data class SystemInfo(
    val platform: String,
    val mobileVersion: String? = null,
    val jsVersion: String? = null,
    val sdkVersion: String? = null,
)
