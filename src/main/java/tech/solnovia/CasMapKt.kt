/*
 * Serves a cache with expiry from a CasMap of value-timestamp pairs. A lock-free read returns
 * entries that are still fresh. Misses are checked again and filled under the map's single mutex,
 * so callers computing for any key run one at a time.
 */
package tech.solnovia

import kotlinx.coroutines.sync.withLock
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds

/**
 * Extension for CasMap cache pattern.
 * @param currentTimeMillis Gets "now" in milliseconds.
 */
suspend fun <K, V> CasMap<K, Pair<V, Long>>.getOrPutExpiring(
    key: K,
    maxAge: Duration,
    currentTimeMillis: () -> Long,
    forceRefresh: Boolean = false,
    block: suspend () -> V
): V {
    if (!forceRefresh) {
        snapshot()[key]?.let { (value, timestamp) ->
            if ((currentTimeMillis() - timestamp).milliseconds < maxAge) {
                return value
            }
        }
    }
    // The second check lets a waiting caller reuse a value that another caller just stored,
    // instead of running block again. kotlinx Mutex is not reentrant, so block must not call this
    // on the same map.
    lock.withLock {
        if (!forceRefresh) {
            snapshot()[key]?.let { (value, timestamp) ->
                if ((currentTimeMillis() - timestamp).milliseconds < maxAge) {
                    return value
                }
            }
        }
        val value = block()
        // Update map
        update { old -> 
            HashMap(old).apply {
                put(key, Pair(value, currentTimeMillis()))
            }
        }
        return value
    }
}
