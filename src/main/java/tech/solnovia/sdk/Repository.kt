/*
 * Stores sets of items stamped with a timestamp, along with collected error strings; isOutdated
 * compares a given time against the newest stored timestamp.
 */
package tech.solnovia.sdk

import tech.solnovia.dto.Item
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

interface Repository<T : Item> {
    fun append(item: Set<T>, timestamp: Long, error: String?)
    fun replace(item: Set<T>, timestamp: Long, error: String?)
    fun getItems(timestamp: Long): Set<T>?
    fun newestItemTimestamp(): Long
    fun getErrors(): List<String>

    /**
     * Example: timestamp 10000, newest 4000, threshold 5 s gives 6000 ms >= 5 s, so outdated; an
     * exact match also counts.
     */
    fun isOutdated(timestamp: Long, threshold: Duration): Boolean =
        (timestamp - newestItemTimestamp()).toDuration(DurationUnit.MILLISECONDS) >= threshold
}
