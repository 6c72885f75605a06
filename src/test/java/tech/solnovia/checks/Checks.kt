package tech.solnovia.checks

import android.app.Application
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.google.android.gms.location.LocationResult
import org.robolectric.Shadows.shadowOf
import tech.solnovia.data.LocationReceiver

/** Delivers a location to the SDK as the device does: a fused location broadcast. */
fun deliverLocation(lat: Double, lng: Double) {
    val app = ApplicationProvider.getApplicationContext<Application>()
    val location = Location(LocationManager.GPS_PROVIDER).apply {
        latitude = lat
        longitude = lng
        accuracy = 10f
        time = System.currentTimeMillis()
    }
    app.sendBroadcast(
        Intent(app, LocationReceiver::class.java)
            .setAction(LocationReceiver.ACTION_PROCESS_UPDATES)
            .putExtra("com.google.android.gms.location.EXTRA_LOCATION_RESULT", LocationResult.create(listOf(location)))
    )
    shadowOf(Looper.getMainLooper()).idle()
}

const val INSIDE_NJ_LAT = 40.2
const val INSIDE_NJ_LNG = -74.6
