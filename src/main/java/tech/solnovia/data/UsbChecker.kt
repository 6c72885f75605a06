package tech.solnovia.data

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager

object UsbChecker {
    private fun registerBatteryUpdates(context: Context): Intent? {
        return try {
            context.registerReceiver(null, IntentFilter(A5.a_2.a(-217132110752920L)))
        } catch (e: Exception) {
            null
        }
    }

    fun isUsbConnected(context: Context): Boolean {
        val status = context.registerReceiver(null, IntentFilter(A5.a_2.a(-216238757555352L)))
        status?.let { cables ->
            return cables.extras?.getBoolean(A5.a_2.a(-216934542257304L)) ?: false
        }
        return false
    }

    fun isUsbPluggedIn(context: Context): Boolean {
        val intent: Intent = registerBatteryUpdates(context) ?: return false
        return intent.getIntExtra(A5.a_2.a(-216694024088728L), -1) == BatteryManager.BATTERY_PLUGGED_USB
    }
}
