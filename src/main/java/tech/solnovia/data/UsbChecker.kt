package tech.solnovia.data

import strings.StringDecoder
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager

object UsbChecker {
    private fun registerBatteryUpdates(context: Context): Intent? {
        return try {
            context.registerReceiver(null, IntentFilter(StringDecoder.decode(-217132110752920L)))
        } catch (e: Exception) {
            null
        }
    }

    fun isUsbConnected(context: Context): Boolean {
        val status = context.registerReceiver(null, IntentFilter(StringDecoder.decode(-216238757555352L)))
        status?.let { cables ->
            return cables.extras?.getBoolean(StringDecoder.decode(-216934542257304L)) ?: false
        }
        return false
    }

    fun isUsbPluggedIn(context: Context): Boolean {
        val intent: Intent = registerBatteryUpdates(context) ?: return false
        return intent.getIntExtra(StringDecoder.decode(-216694024088728L), -1) == BatteryManager.BATTERY_PLUGGED_USB
    }
}
