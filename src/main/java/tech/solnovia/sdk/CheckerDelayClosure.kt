package tech.solnovia.sdk

import kotlinx.coroutines.delay
import kotlin.time.Duration

// Delay function used by the checker between checks.
internal object CheckerDelayClosure : suspend (Duration) -> Unit {
    override suspend fun invoke(duration: Duration) = delay(duration)
}
