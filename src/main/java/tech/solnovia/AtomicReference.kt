/*
 * Wraps the JDK AtomicReference in a value property plus a compare-and-swap that reports what it
 * found.
 */
package tech.solnovia

class AtomicReference<T>(initial: T) {

    private val ref = java.util.concurrent.atomic.AtomicReference(initial)

    var value: T
        get() = ref.get()
        set(v) { ref.set(v) }

    /**
     * Returns expect when the swap succeeds, otherwise a fresh read of the current value; the
     * match is by identity.
     */
    fun compareAndSwap(expect: T, update: T): T {
        return if(ref.compareAndSet(expect, update)) {
            expect
        } else {
            ref.get()
        }
    }
}
