/*
 * Supplies PendingIntent mutability flags, using 0 for the mutable flag below Android 12 (API 31).
 */
package tech.solnovia

import android.app.PendingIntent
import android.os.Build

fun getPendingIntentImmutableFlagOrZero(): Int {
    return PendingIntent.FLAG_IMMUTABLE
}

fun getPendingIntentMutableFlagOrZero(): Int {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE
    else 0
}
