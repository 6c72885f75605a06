/*
 * Handles location-update broadcasts by passing them to the SDK services instance when one exists.
 * Otherwise the intent is stored with saveLastGpsIntent so a later instance can process it. The
 * companion builds the PendingIntent that routes these updates back to this receiver.
 */
package tech.solnovia.data

import strings.StringDecoder
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import logging.LoggerProvider
import tech.solnovia.getPendingIntentMutableFlagOrZero
import tech.solnovia.sdk.XpointSdkServices

internal class LocationReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        XpointSdkServices.instanceUnsafe?.let {
            try {

                it.updateAndroidEnvironmentGPS(intent)
                // The stored intent is cleared only after a successful update. If the update
                // throws, any stored intent is kept.
                XpointSdkServices.saveLastGpsIntent(null)
                logger.i { StringDecoder.decode(-217226600033432L) }
            } catch (ex: Exception) {
                logger.error(StringDecoder.decode(-217415578594456L), ex)
            }
        } ?: run {
            // no SDK instance yet: keep the intent until one is available
            XpointSdkServices.saveLastGpsIntent(intent)
            logger.i { StringDecoder.decode(-217312499379352L) }
        }
    }

    companion object : LoggerProvider() {

        @JvmField
        val ACTION_PROCESS_UPDATES: String = StringDecoder.decode(-217991104212120L)

        fun getLocationPendingIntent(
            context: Context
        ): PendingIntent {
            // Request code 0 with FLAG_UPDATE_CURRENT makes repeated calls reuse the same
            // PendingIntent rather than create new ones. The flag from
            // getPendingIntentMutableFlagOrZero is added on top.
            return PendingIntent.getBroadcast(
                context, 0, Intent(context, LocationReceiver::class.java).setAction(StringDecoder.decode(-216621009644696L)),
                PendingIntent.FLAG_UPDATE_CURRENT or getPendingIntentMutableFlagOrZero()
            )
        }
    }
}
