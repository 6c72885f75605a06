/*
 * Gathers timing metrics for one check run from an injected clock and packages them into a
 * MetricRequest. Each *Finish method measures from its matching *Start, and finish needs start, so
 * calling them out of order fails in requireNotNull with IllegalArgumentException. Forced-result
 * durations collect as attempts, which build summarizes before appending the caller's metrics.
 */
package tech.solnovia.sdk

import tech.solnovia.dto.ClientInfo
import tech.solnovia.dto.MetricItem
import tech.solnovia.dto.MetricRequest
import tech.solnovia.dto.MetricType

internal class MetricBuilder(private val currentTimeMillis: () -> Long) {

    private var forceResult: Long? = null
    private var initForce: Long? = null
    private var start: Long? = null

    private val attempts = mutableListOf<Long>()
    private val items = mutableListOf<MetricItem>()

    fun build(
        checkRequestId: String,
        clientInfo: ClientInfo,
        metrics: List<MetricItem>
    ): MetricRequest {
        // Attempts of 100 and 201 ms give a count of 2 and an average of 150, because the Double
        // 150.5 is truncated. With no attempts, neither metric is added.
        if (attempts.size > 0) {
            items.add(MetricItem(MetricType.NUM_OF_ATTEMPTS, attempts.size.toLong()))
            items.add(MetricItem(MetricType.AVERAGE_FORCE_RESULT_TIME, attempts.average().toLong()))
        }
        items.addAll(metrics)
        return MetricRequest(checkRequestId, clientInfo, items)
    }

    fun finish(firstCheckRequestTime: Long?) {
        items.add(
            MetricItem(MetricType.FULL_TIME, currentTimeMillis() - requireNotNull(start))
        )
        if (firstCheckRequestTime != null) {
            items.add(
                MetricItem(MetricType.TIME_TO_FIRST_CHECK, currentTimeMillis() - firstCheckRequestTime)
            )
        }
    }

    fun forceResultFinish() {
       // Each call records one attempt measured from the latest forceResultStart, so calling the
       // start again before each finish keeps attempts separate.
       attempts.add(currentTimeMillis() - requireNotNull(forceResult))
    }

    fun forceResultStart() {
        forceResult = currentTimeMillis()
    }

    fun initForceFinish() {
        items.add(MetricItem(MetricType.INIT_REQUEST_RESPONSE_TIME, currentTimeMillis() - requireNotNull(initForce)))
    }

    fun initForceStart() {
        initForce = currentTimeMillis()
    }

    fun start() {
        start = currentTimeMillis()
    }
}
