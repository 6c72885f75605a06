/*
 * Suspends until GPS and Wi-Fi data are fresh enough, polling every 200 ms and writing the current
 * time into the shared now reference. First it waits up to 10 polls, about 2 seconds, for both
 * repos to be current. Then it waits with no limit until at least one of them is.
 */
package tech.solnovia.sdk

import java.util.concurrent.atomic.AtomicReference
import kotlin.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import tech.solnovia.dto.GpsItem
import tech.solnovia.dto.WiFiItem

class AndroidEnvironmentUpdateCoordinateInfoAwaitFreshClosure(
    private val gpsRepo: InMemoryRepo<GpsItem>,
    private val now: AtomicReference<Long?>,
    private val workPeriod: Duration,
    private val wifiRepo: InMemoryRepo<WiFiItem>,
    private val environment: AndroidEnvironment,
) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? {
        var limitWait = 10
        // now must already hold a time here, and both repos are judged against now and workPeriod.
        var atLeastOneIsNotReceived =
            gpsRepo.isOutdated(now.get()!!, workPeriod) || wifiRepo.isOutdated(now.get()!!, workPeriod)

        while (atLeastOneIsNotReceived && limitWait > 0) {
            delay(200L)
            limitWait--
            now.set(environment.currentTimeMillis().toLong())
            atLeastOneIsNotReceived =
                gpsRepo.isOutdated(now.get()!!, workPeriod) || wifiRepo.isOutdated(now.get()!!, workPeriod)
        }

        // keep waiting while neither source has fresh data
        while (gpsRepo.isOutdated(now.get()!!, workPeriod) && wifiRepo.isOutdated(now.get()!!, workPeriod)) {
            delay(200L)
            now.set(environment.currentTimeMillis().toLong())
        }
        return Unit
    }
}
