/*
 * Remembers the last seen time. isTimeIncreasing stores each value it checks, so 500 then 400
 * yields false, and later calls compare against 400.
 */
package tech.solnovia.sdk

import tech.solnovia.AtomicReference

object ObservedTime {
    private val lastObservedTime = AtomicReference(0L)

    fun isTimeIncreasing(newTime: Long): Boolean {
        val oldTime = lastObservedTime.value
        lastObservedTime.value = newTime
        return oldTime <= newTime
    }

    fun updateObservedTime(time: Long) {
        lastObservedTime.value = time
    }
}
