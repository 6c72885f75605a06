/*
 * Reports whether the app holds given runtime permissions, using ContextCompat checks against the
 * stored Context.
 */
package tech.solnovia.sdk

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

class PermissionChecker(private val context: Context) {

    /**
     * True only when both coarse and fine location are granted.
     */
    val hasLocationPermissions: Boolean
        get() {
            return hasPermission(
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
        }

    fun hasPermission(
        vararg permissions: String,
    ): Boolean {
        // all requires every listed permission to be granted, and with no arguments it returns
        // true.
        return permissions.all { permission ->
            ContextCompat.checkSelfPermission(context, permission) ==
                PackageManager.PERMISSION_GRANTED
        }
    }

    val hasWifiStatePermission: Boolean
        get() {
            return hasPermission(Manifest.permission.ACCESS_WIFI_STATE)
        }
}
