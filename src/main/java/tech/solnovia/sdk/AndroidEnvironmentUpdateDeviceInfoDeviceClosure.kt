/*
 * Builds the device item from the environment's deviceItemProvider inside
 * metricCollector.measureTime under DEVICEINFO_COLLECTION_TIME. The coroutine scope it receives
 * goes unused.
 */
package tech.solnovia.sdk

import kotlinx.coroutines.CoroutineScope
import tech.solnovia.dto.DeviceItem
import tech.solnovia.dto.MetricType

class AndroidEnvironmentUpdateDeviceInfoDeviceClosure(
    private val metricCollector: MetricCollector,
    private val environment: AndroidEnvironment,
) : suspend (CoroutineScope) -> DeviceItem {
    override suspend fun invoke(scope: CoroutineScope): DeviceItem =
        metricCollector.measureTime(MetricType.DEVICEINFO_COLLECTION_TIME) {
            environment.deviceItemProvider.getDeviceItem()
        }
}
