/*
 * Holds an immutable map in an atomic reference. set and remove copy the current map into a
 * HashMap, change the copy and publish it through a compare-and-swap retry loop, so get and
 * snapshot read without locking. The mutex is used only by the expiring-cache extension.
 */
package tech.solnovia

import kotlinx.coroutines.sync.Mutex

class CasMap<Key, Value> {

    private val ref = AtomicReference(mapOf<Key, Value>())
    
    internal val lock = Mutex()

    fun snapshot(): Map<Key, Value> {
        return ref.value
    }

    /**
     * Loops until the instance swapped out is the very one that updater saw, so updater may run
     * repeatedly and should only compute the new map.
     */
    fun update(updater: (Map<Key, Value>) -> Map<Key, Value>) {
        var done = false
        var lastValue = ref.value
        while (!done) {
            val next = updater(lastValue)
            val before = ref.compareAndSwap(lastValue, next)
            done = lastValue === before
            lastValue = before
        }
    }

    operator fun set(key: Key, value: Value) {
        update { old ->
            HashMap(old).apply {
                put(key, value)
            }
        }
    }

    fun get(key: Key): Value? {
        return ref.value[key]
    }

    fun remove(key: Key) {
        update { old ->
            HashMap(old).apply {
                remove(key)
            }
        }
    }

    fun clear() {
        ref.value = mapOf()
    }

    companion object {

        /**
         * Each value is paired with the time in milliseconds at which it was stored, which is the
         * form getOrPutExpiring reads.
         */
        fun <Key, Value> forCache(): CasMap<Key, Pair<Value, Long>> {
            return CasMap<Key, Pair<Value, Long>>()
        }
    }
}
