/*
 * Suspends until the shared GPS set is non-empty, polling every 200 ms and refreshing it from the
 * environment's last stored GPS data, then returns that set.
 */
package tech.solnovia.sdk

import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import strings.StringDecoder
import tech.solnovia.dto.GpsItem

class AndroidEnvironmentActualizeGpsAwaitItemsClosure(
    private val set: AtomicReference<Set<GpsItem>?>,
    private val environment: AndroidEnvironment,
) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? {
        // The reference must hold a non-null set at each check, or !! throws; an empty set keeps
        // the loop running.
        while (set.get()!!.isEmpty()) {
            delay(200L)
            // trigger requery to potentially update
            environment.actualizeGpsFromLastIntentRef()
            set.set(environment.prevGps.get())
        }
        AndroidEnvironment.logger.i { StringDecoder.decode(-215749131283608L) }
        return set.get()
    }
}
