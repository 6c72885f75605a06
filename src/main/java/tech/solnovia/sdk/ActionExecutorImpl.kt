/*
 * Runs each session's actions in a loop on one dedicated background thread. A supervisor job keeps
 * one session's failure from cancelling the others. Each round executes the due actions, then
 * waits before the next round. The loop ends once the session is no longer active.
 */
package tech.solnovia.sdk

import kotlin.math.min
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext
import logging.LoggerProvider

internal class ActionExecutorImpl(private val currentTimeMillis: () -> Long) : ActionExecutor {
    private val backgroundSupervisorJob = SupervisorJob()
    private val backgroundScope = CoroutineScope(newSingleThreadContext("XpointActions") + backgroundSupervisorJob)

    override fun launch(session: Session) {
        logger.debug { "Started job for session #${session.id}" }
        backgroundScope.launch {
            try {
                while (session.isActive()) {
                    logger.debug { "Running actions of session #${session.id}" }
                    val nextCallTimeOrNull = session.actions.execute(currentTimeMillis())
                    // Example: a next call in 12 s with a 3 s work period gives min(12000,
                    // min(3000, 5000)) = 3000 ms. A null next time falls back to the smaller cap.
                    val delayMillis = min(
                        nextCallTimeOrNull ?: Long.MAX_VALUE,
                        min(session.workPeriod().inWholeMilliseconds, MAX_DELAY_MILLIS)
                    )
                    // The recheck skips waiting for a session that ended during execution. A zero
                    // delay starts the next round at once.
                    if (session.isActive() && delayMillis > 0L) {
                        logger.debug { "Waiting in job #${session.id} for ${delayMillis / 1000} secs" }
                        delay(delayMillis)
                    }
                }
            } catch (exc: Throwable) {
                logger.debug { "Runner failed for session #${session.id}" }
            }
            logger.debug { "Finished job for session #${session.id}" }
        }
    }

    companion object : LoggerProvider() {
        private val MAX_DELAY_MILLIS = 5.seconds.inWholeMilliseconds
    }
}
