/*
 * Keeps an in-memory history of item batches, each with a timestamp and optional error text.
 * append prunes aged or empty batches against the new batch's timestamp and then adds it, while
 * replace discards the whole history. Both publish a frozen list and refresh the cached newest
 * timestamp. getItems merges recent batches, and getErrors reads the error texts still retained.
 */
package tech.solnovia.sdk

import kotlin.time.Duration.Companion.minutes
import tech.solnovia.AtomicReference
import tech.solnovia.dto.Item
import tech.solnovia.freeze
import logging.LoggerProvider

class InMemoryRepo<T : Item> : Repository<T> {

    companion object : LoggerProvider() {
        val storingTimeout = 5.minutes.inWholeMilliseconds
    }

    private val reference = AtomicReference(initial = emptyList<DataWithTimestamp<T>>())

    private val newestItemTimestampRef = AtomicReference(0L)

    override fun newestItemTimestamp(): Long = newestItemTimestampRef.value

    override fun append(items: Set<T>, timestamp: Long, error: String?) {
        val newItem = DataWithTimestamp(
            timestamp = timestamp,
            data = items,
            error = error
        )
        // A batch survives only if it holds items and is under five minutes older than the new
        // one: with the 300000 ms timeout, a batch at 1000 is dropped when appending at 301000.
        // The new batch is kept even if empty and goes on the next append.
        val newList = reference.value.filter {
            timestamp < it.timestamp + storingTimeout && it.data.isNotEmpty()
        } + newItem
        reference.value = newList.freeze()
        newestItemTimestampRef.value = newList.maxOfOrNull { it.timestamp } ?: 0L
    }

    override fun getErrors(): List<String> {
        return reference.value.mapNotNull { it.error }
    }

    override fun getItems(since: Long): Set<T>? {
        var hasItems = false
        val resultItems = mutableSetOf<T>()
        reference.value.forEach {
            if (it.timestamp >= since) {
                hasItems = true
                resultItems += it.data
            }
        }
        // null means no batch is that recent, while an empty set means the matching batches held
        // no items.
        return if (hasItems) resultItems.toSet() else null
    }

    override fun replace(items: Set<T>, timestamp: Long, error: String?) {
        val newItem = DataWithTimestamp(
            timestamp = timestamp,
            data = items,
            error = error
        )
        // Drops all earlier batches and their errors, so the newest timestamp is simply this one.
        reference.value = listOf(newItem).freeze()
        newestItemTimestampRef.value = timestamp
    }

    data class DataWithTimestamp<T : Item>(
        val timestamp: Long,
        val data: Set<T>,
        val error: String? = null,
    )
}
