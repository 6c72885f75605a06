package tech.solnovia.sdk

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class AndroidEnvironmentSetNetworkAvailabilityCallbackReceiverClosure1x1 internal constructor(
    private val networkAvailabilityChanged: () -> Unit,
) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        networkAvailabilityChanged()
    }
}
