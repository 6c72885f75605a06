/*
 * Broadcast receiver that passes every broadcast it receives, whatever its context or intent, to
 * the callback supplied at construction.
 */
package tech.solnovia.sdk

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class AndroidEnvironmentNetworkAvailabilityReceiver internal constructor(
    private val networkAvailabilityChanged: () -> Unit,
) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        networkAvailabilityChanged()
    }
}
