package tech.solnovia.data

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import tech.solnovia.sdk.XpointSdk
import tech.solnovia.sdk.XpointSdkServices
import x0.c_2
import x0.p_2

internal class WifiScanReceiver : BroadcastReceiver() {
    companion object : c_2()

    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action
        if (A5.a_2.a(-217741996108952L) == action) {
            if (logger.d().a() <= p_2.Debug) {
                logger.g(p_2.Debug, logger.e(), null, A5.a_2.a(-217888024997016L))
            }
            val success = intent.getBooleanExtra(A5.a_2.a(-218536565058712L), false)
            if (logger.d().a() <= p_2.Debug) {
                logger.g(p_2.Debug, logger.e(), null, A5.a_2.a(-218789968129176L) + success)
            }
            val sdkInstance = XpointSdk.instanceUnsafe
            if (sdkInstance != null) {
                try {
                    (sdkInstance.services as XpointSdkServices).androidEnvironment.updateWifi()
                } catch (ex: Exception) {
                    logger.c(A5.a_2.a(-219206579956888L), ex)
                }
            }
        }
    }
}
