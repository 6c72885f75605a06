package tech.solnovia.data

import strings.StringDecoder
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import tech.solnovia.sdk.XpointSdk
import tech.solnovia.sdk.XpointSdkServices
import logging.LoggerProvider

internal class WifiScanReceiver : BroadcastReceiver() {
    companion object : LoggerProvider()

    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action
        if (StringDecoder.decode(-217741996108952L) == action) {
            logger.d { StringDecoder.decode(-217888024997016L) }
            val success = intent.getBooleanExtra(StringDecoder.decode(-218536565058712L), false)
            logger.d { StringDecoder.decode(-218789968129176L) + success }
            val sdkInstance = XpointSdk.instanceUnsafe
            if (sdkInstance != null) {
                try {
                    (sdkInstance.services as XpointSdkServices).androidEnvironment.updateWifi()
                } catch (ex: Exception) {
                    logger.e(StringDecoder.decode(-219206579956888L), ex)
                }
            }
        }
    }
}
