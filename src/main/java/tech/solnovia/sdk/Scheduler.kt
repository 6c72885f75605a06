/*
 * Runs coroutines on one dedicated thread under a supervisor job that can be swapped out. Holder
 * pairs a SupervisorJob with a scope built on that thread's context, and cancelAll cancels the
 * current job and installs a fresh Holder, so new work goes to the new scope on the same thread.
 * executeInScope waits for its operation and returns the result or rethrows. launch and
 * startPeriodicOperation return at once and log failures, and periodic runs relaunch themselves in
 * the scope captured at start, so cancelAll ends the chain.
 */
package tech.solnovia.sdk

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext
import java.util.concurrent.CancellationException
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import tech.solnovia.AtomicReference
import tech.solnovia.freeze
import logging.LoggerProvider

class Scheduler(name: String, val silent: Boolean = false) {

    companion object: LoggerProvider() {
        private fun newSupervisor(context: CoroutineContext): Holder {
            val job = SupervisorJob()
            return Holder(job, CoroutineScope(context + job)).freeze()
        }
    }

    /**
     * For example, a name of "net" gives the thread "xpoint-net-thread", and all of this
     * instance's coroutines share it.
     */
    private val coroutineContext = newSingleThreadContext("xpoint-$name-thread")
    
    private val holderRef = AtomicReference(newSupervisor(coroutineContext))
    /**
     * Read from the holder on each access, so calls made after cancelAll use the new supervisor.
     */
    private val scope get() = holderRef.value.coroutineScope

    fun cancelAll() {
        // Every coroutine started under the old job is cancelled, and any call after the next line
        // uses the replacement.
        holderRef.value.supervisorJob.cancel()
        holderRef.value = newSupervisor(coroutineContext)
    }

    // Runs the operation in the current scope, waits for it and rethrows any exception it raised.
    suspend fun <T> executeInScope(operation: suspend CoroutineScope.() -> T): T {
        val exceptionRef = AtomicReference<Throwable?>(null)
        val resultRef = AtomicReference<T?>(null)
        // Because the parent is a supervisor, the failure goes to this handler, which stores it
        // for rethrowing instead of logging it.
        val job = scope.launch(
            object: AbstractCoroutineContextElement(CoroutineExceptionHandler.Key), CoroutineExceptionHandler {
                override fun handleException(context: CoroutineContext, exception: Throwable) {
                    exceptionRef.value = exception.freeze()
                }
            }
        ) {
            resultRef.value = operation().freeze()
        }
        job.join()
        // A cancellation with no stored exception, such as cancelAll during the wait, surfaces as
        // CancellationException.
        if (exceptionRef.value == null && job.isCancelled) throw CancellationException("The scope was cancelled")

        // When T is nullable, a null result passes the cast and is returned as is.
        @Suppress("UNCHECKED_CAST")
        return exceptionRef.value?.let { throw it } ?: resultRef.value as T
    }

    fun launch(operation: suspend CoroutineScope.() -> Unit) {
        scope.launch(defaultHandler) { operation () }
    }

    fun startPeriodicOperation(operationName: String, periodInMillis: Long, operation: suspend () -> Unit) {
        // Captured now, so the whole periodic chain stays in this supervisor even after cancelAll
        // replaces the holder.
        val scope = scope

        scope.launch(defaultHandler) {
            doPeriodicOperationAndReschedule(operationName, operation, periodInMillis, scope)
        }
    }

    // Runs the operation once, waits for the period and then schedules the next run in the same scope.
    private suspend fun doPeriodicOperationAndReschedule(
        operationName: String, operation: suspend () -> Unit, periodInMillis: Long, scope: CoroutineScope) {
        try {
            operation()
        } catch (e: Exception) {
            // Failures are swallowed so the schedule continues. Cancellation is never logged, and
            // silent turns off logging of other failures.
            if (e !is CancellationException && !silent) logger.e(e) { "Periodic operation $operationName failed" }
        }
        // The period counts from the end of one run, so a 200 ms operation with a 1000 ms period
        // starts every 1200 ms.
        delay(periodInMillis)
        scope.launch(defaultHandler) {
            doPeriodicOperationAndReschedule(operationName, operation, periodInMillis, scope)
        }
    }

    /**
     * Logs every uncaught exception, whether or not silent is set.
     */
    private val defaultHandler = object: AbstractCoroutineContextElement(CoroutineExceptionHandler.Key), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            logger.e(exception) { "Unhandled exception" }
        }
    }

    private class Holder(val supervisorJob: CompletableJob, val coroutineScope: CoroutineScope)
}
