package tech.solnovia.dto

import kotlinx.serialization.Serializable

@Serializable
data class Items<I : Item>(
    val idType: String,
    val systemInfo: SystemInfo,
    val userKey: UserKey,
    val rows: Set<I>,
    val errors: List<String>,
)
