package tech.solnovia.sdk.location

import android.content.Context
import android.content.Intent
import android.location.Location

import logging.Logger

internal interface XpointLocationProvider {
    val error: String?

    suspend fun getAdvertisingInfoTask(
        context: Context,
        logger: Logger,
        function: (String?) -> Unit
    ): Pair<String?, Boolean>?

    fun handleLocationBroadcast(intent: Intent): List<Location>
    fun isLocationEnabled(context: Context): Boolean
    fun serviceAvailability(context: Context, logger: Logger)
    fun subscribeLocationUpdates(intervalMillis: Long, minIntervalMillis: Long)
    fun unsubscribeLocationUpdates()
}
