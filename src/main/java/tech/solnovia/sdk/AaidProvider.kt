/*
 * Caches the advertising id and its limit-ad-tracking flag. It gets them from the location
 * provider's advertising info task and retries every 500 ms until an id arrives. getAaid caps the
 * wait at two seconds and gives null on timeout. Both public methods share the same atomic state.
 */
package tech.solnovia.sdk

import android.content.Context
import java.io.IOException
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeoutOrNull
import logging.LoggerProvider
import strings.StringDecoder
import tech.solnovia.sdk.location.XpointLocationProvider

internal class AaidProvider(
    private val context: Context,
    private val locationProvider: XpointLocationProvider
) {
    private val lastAaid = AtomicReference<String?>(null)
    /**
     * Starts true, so tracking counts as limited until the first successful fetch.
     */
    private val limitAdTracking = AtomicReference(true)

    suspend fun getAaid(): String? = withTimeoutOrNull(AAID_PROVIDER_TIMEOUT) {
        prepareAdvertisingInfo()
        return@withTimeoutOrNull lastAaid.get()
    }

    /**
     * Has no timeout, unlike getAaid, so it suspends until an id is obtained.
     */
    suspend fun isLimitAdTrackingEnabled(): Boolean {
        prepareAdvertisingInfo()
        return limitAdTracking.get()
    }

    // Keeps asking for the advertising info until an id is known, pausing after each attempt that gives none
    private suspend fun prepareAdvertisingInfo() {
        // Once an id is stored the loop is skipped, so later calls reuse cached values without
        // fetching again.
        while (lastAaid.get() == null) {
            runCatching {
                // Errors from the task, including the callback's exception, reach onFailure and
                // lead to another attempt.
                val info = locationProvider.getAdvertisingInfoTask(context, logger) { logInfoId(it) }
                if (info != null) {
                    lastAaid.set(info.first)
                    limitAdTracking.set(info.second)
                } else delay(DELAY_MS)
            }.onFailure {
                delay(DELAY_MS)
            }
        }
    }

    // Throws when no id was supplied
    private fun logInfoId(aaid: String?) {
        aaid?.let {
            logger.debug { StringDecoder.decode(-221774970399896L) + it }
        } ?: throw IOException()
    }

    private companion object : LoggerProvider() {
        private const val AAID_PROVIDER_TIMEOUT = 2_000L
        private const val DELAY_MS = 500L
    }
}
