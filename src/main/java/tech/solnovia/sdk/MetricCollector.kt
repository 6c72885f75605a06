/*
 * Buffers metric items in a list that is replaced on every addition, either as given values or as
 * durations measured by the injected clock around a block. retrieve hands out the buffer and
 * empties it, so each item is returned once.
 */
package tech.solnovia.sdk

import tech.solnovia.AtomicReference
import tech.solnovia.dto.MetricItem
import tech.solnovia.dto.MetricType

class MetricCollector(
    private val currentTimeMillis: () -> Long
) {
    private val items = AtomicReference(initial = emptyList<MetricItem>())

    fun addMeasurement(metricType: MetricType, value: Long) {
        val currentValues = items.value
        val itemsWithAddedBlock: List<MetricItem> = currentValues + MetricItem(metricType, value)
        items.value = itemsWithAddedBlock
    }

   fun measureDurationTillNow(metricType: MetricType, startTime: Long) {
        val currentValues = items.value
        val itemsWithAddedBlock: List<MetricItem> =
            currentValues + MetricItem(metricType, currentTimeMillis() - startTime)
        items.value = itemsWithAddedBlock
    }

    /**
     * If function throws, no duration is recorded and the exception propagates.
     */
    suspend fun <T> measureTime(type: MetricType, function: suspend () -> T): T {
        val startTime = currentTimeMillis()
        val result = function()
        measureDurationTillNow(type, startTime)
        return result
    }

    /**
     * Non-suspending counterpart of measureTime, which also records nothing when the block throws.
     */
    fun <T> measureTimeA(metricType: MetricType, doSomething: () -> T) : T {
        val startTime = currentTimeMillis()
        val res = doSomething()
        measureDurationTillNow(metricType, startTime)
        return res
    }

    fun retrieve(): List<MetricItem> {
        val res = items.value
        items.value = emptyList()
        return res
    }
}
