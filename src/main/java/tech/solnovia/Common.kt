/*
 * Formats 16 bytes as a dashed hex UUID string and wraps functions in timing controls: debouncing
 * keeps only the last call, and throttling forwards at most one call per wait window.
 */
package tech.solnovia

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import tech.solnovia.dto.CollectionError
import kotlin.time.Duration

@OptIn(ExperimentalUnsignedTypes::class)
fun bytesToUuid(array: ByteArray): String {
    // Exactly 16 bytes give 32 hex digits, which the substrings below split into groups of
    // 8-4-4-4-12.
    require(array.size == 16)

    // toUByte keeps digits unsigned, so byte -1 becomes ff, and padStart turns 0x0a into 0a.
    return array.joinToString("") { it.toUByte().toString(16).padStart(2, '0') }
        .let {
            it.substring(0, 8) + "-" +
                    it.substring(8, 12) + "-" +
                    it.substring(12, 16) + "-" +
                    it.substring(16, 20) + "-" +
                    it.substring(20, 32)
        }
}

fun debounced(pause: Duration, funcToDebounce: () -> Unit): () -> Unit {
    val scope = CoroutineScope(Dispatchers.Default.limitedParallelism(1))
    var job: Job? = null
    return {
        // Cancelling the pending job restarts the pause, so a burst of calls runs funcToDebounce
        // once, after the last call.
        job?.cancel()
        job = scope.launch {
            delay(pause)
            funcToDebounce()
        }
    }
}

// Runs block until predicate accepts the result or timesLimit attempts were made;
// the predicate is evaluated on every result, including the last one.
suspend fun <T> repeatUnless(block: suspend () -> T, timesLimit: Int, predicate: (T) -> Boolean): T {
    var current = 1
    var result = block()
    while ((current != timesLimit) and !predicate(result)) {
        current++
        result = block()
    }
    return result
}

fun <T, E: CollectionError> throttle(wait: Duration, scope: CoroutineScope = GlobalScope, destinationFunction: (T, CollectionError) -> Unit): (T, E) -> Unit {
    var job: Job? = null
    return { arg1, arg2 ->
        if (job?.isCompleted != false) {
            destinationFunction(arg1, arg2)
            job = scope.launch {
                delay(wait)
            }
        }
    }
}
