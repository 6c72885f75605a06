package tech.solnovia.data

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import logging.LogLevel
import logging.LoggerProvider
import tech.solnovia.pendingIntentMutableFlagOrZero
import tech.solnovia.sdk.XpointSdkServices

internal class LocationReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        XpointSdkServices.instanceUnsafe?.let {
            try {

                it.updateAndroidEnvironmentGPS(intent)
                XpointSdkServices.saveLastGpsIntent(null)
                with(logger) {
                    if (config.minLevel <= LogLevel.Info) {
                        log(LogLevel.Info, tag, null, A5.a_2.a(-217226600033432L))
                    }
                }
            } catch (ex: Exception) {
                logger.error(A5.a_2.a(-217415578594456L), ex)
            }
        } ?: run {
            // no SDK instance yet: keep the intent until one is available
            XpointSdkServices.saveLastGpsIntent(intent)
            with(logger) {
                if (config.minLevel <= LogLevel.Info) {
                    log(LogLevel.Info, tag, null, A5.a_2.a(-217312499379352L))
                }
            }
        }
    }

    companion object : LoggerProvider() {

        @JvmField
        val ACTION_PROCESS_UPDATES: String = A5.a_2.a(-217991104212120L)

        fun getLocationPendingIntent(
            context: Context
        ): PendingIntent {
            return PendingIntent.getBroadcast(
                context, 0, Intent(context, LocationReceiver::class.java).setAction(A5.a_2.a(-216621009644696L)),
                PendingIntent.FLAG_UPDATE_CURRENT or pendingIntentMutableFlagOrZero
            )
        }
    }
}
