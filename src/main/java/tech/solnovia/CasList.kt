/*
 * Keeps an immutable list in an atomic reference. Writers build a new list and retry until their
 * compare-and-swap succeeds, so snapshot readers never see a partial change.
 */
package tech.solnovia

class CasList<V> {

    private val ref = AtomicReference(listOf<V>())

    fun snapshot(): List<V> {
        return ref.value
    }

    /**
     * Under contention, updater can run several times, so it should only derive the new list from
     * the one it is given.
     */
    fun update(updater: (List<V>) -> List<V>) {
        var done = false
        var lastValue = ref.value
        while (!done) {
            val next = updater(lastValue)
            val before = ref.compareAndSwap(lastValue, next)
            done = lastValue == before
            lastValue = before
        }
    }

    fun add(value: V) {
        update { it + value }
    }

    fun clear() {
        ref.value = listOf()
    }
}
