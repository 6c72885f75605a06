/*
 * Holds one batch of a collection's rows with its batch position, identifying keys and error
 * messages.
 */
package tech.solnovia.dto

import kotlinx.serialization.Serializable

/**
 * Rows form a Set, so items equal under equals are kept only once.
 */
@Serializable
data class BatchedItems<I : Item>(
    val idType: String,
    val systemInfo: SystemInfo,
    val userKey: UserKey,

    val collectionId: String,
    val batchNumber: Int,
    val totalBatches: Int,

    val rows: Set<I>,
    val errors: List<String>,
)
