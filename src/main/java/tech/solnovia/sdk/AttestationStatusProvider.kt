/*
 * Requests a Play Integrity token for this device and caches the outcome in an atomic reference.
 * The device ID is read once at construction, and a decoded prefix plus that ID becomes a
 * URL-safe, unpadded Base64 nonce. The getter makes up to two requests, each blocking the calling
 * thread for up to ten seconds, and stores and returns the first non-null token. If no token
 * arrives, the last recorded error message, or a decoded fallback, is stored and returned instead,
 * so later reads return it without asking again.
 */
package tech.solnovia.sdk

import strings.StringDecoder
import android.content.Context
import android.util.Base64
import com.google.android.play.core.integrity.IntegrityManagerFactory
import com.google.android.play.core.integrity.IntegrityTokenRequest
import java.nio.charset.StandardCharsets
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import tech.solnovia.AtomicReference
import java.util.concurrent.CancellationException
import com.google.android.gms.tasks.Tasks
import logging.LoggerProvider

internal class AttestationStatusProvider(
    private val context: Context,
    getDeviceId: () -> String,
) {
    /**
     * Read only once, here; if it is empty, the getter returns a decoded constant and makes no
     * request.
     */
    private val deviceId: String = getDeviceId()
    private val storedJwsRef = AtomicReference<String?>(null)

    @Suppress("CheckResult")
    internal val playIntegrityApiToken: String
        get() {
            if (deviceId.isEmpty()) return StringDecoder.decode(-227671960497304L)

            // Both a cached token and a cached error message end the getter here, so after a
            // failure this instance never requests again.
            storedJwsRef.value?.let { return it }

            var token: String? = null
            var error: String? = null
            val nonce = Base64.encodeToString(
                (StringDecoder.decode(-227693435333784L) + deviceId).toByteArray(StandardCharsets.UTF_8),
                Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP
            )
            // Each attempt creates a new IntegrityManager and waits up to
            // SAFETYNET_PROVIDER_TIMEOUT milliseconds for the task.
            repeat(DEFAULT_MAX_ATTEMPTS) {
                try {
                    val integrityManager = IntegrityManagerFactory.create(context)
                    token = Tasks.await(
                        integrityManager.requestIntegrityToken(
                            IntegrityTokenRequest.builder()
                                .setNonce(nonce)
                                .build()
                        ),
                        SAFETYNET_PROVIDER_TIMEOUT,
                        TimeUnit.MILLISECONDS
                    ).token()

                    logger.i(StringDecoder.decode(-228221716311192L))
                } catch (cancellationException: CancellationException) {
                    // cancellation is not reported and leaves the error unchanged
                } catch (timeoutException: TimeoutException) {
                    // a timeout is not reported and leaves the error unchanged
                } catch (executionException: ExecutionException) {
                    logger.i(StringDecoder.decode(-228329090493592L), executionException)
                    // Uses the cause's message first, because Tasks.await wraps the task's own
                    // failure in the ExecutionException.
                    error = executionException.cause?.message ?: executionException.message
                        ?: StringDecoder.decode(-220310386551960L)
                } catch (exception: Throwable) {
                    logger.i(StringDecoder.decode(-220233077140632L), exception)
                    error = exception.message ?: StringDecoder.decode(-220005443873944L)
                }

                if (token != null) {
                    storedJwsRef.value = token
                    return token!!
                }
            }

            val err = error ?: StringDecoder.decode(-219962494200984L)
            // The error text goes into the same cache slot as a token, so every later read returns
            // this same string.
            storedJwsRef.value = err
            return err
        }

    companion object : LoggerProvider() {
        private const val DEFAULT_MAX_ATTEMPTS = 2
        private const val SAFETYNET_PROVIDER_TIMEOUT = 10000L
    }
}
