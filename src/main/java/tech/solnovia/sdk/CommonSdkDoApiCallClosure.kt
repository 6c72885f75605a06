/*
 * Runs a suspending API call and records the outcome in one of two shared references instead of
 * throwing, so a caller can read either the result or the error afterwards.
 */
package tech.solnovia.sdk

import kotlinx.coroutines.CoroutineScope
import tech.solnovia.AtomicReference

internal class CommonSdkDoApiCallClosure<T>(
    private val resultRef: AtomicReference<T?>,
    private val apiCall: suspend CoroutineScope.() -> T,
    private val exceptionRef: AtomicReference<Throwable?>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val result = scope.apiCall()
            // On success only resultRef is written; on failure only exceptionRef is.
            resultRef.value = result
        } catch (e: Throwable) {
            exceptionRef.value = e
        }
    }
}
