package tech.solnovia.sdk.location

import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.DeadObjectException

import androidx.core.location.LocationManagerCompat

import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority

import java.io.IOException

import tech.solnovia.data.LocationReceiver
import tech.solnovia.dto.CollectionError
import tech.solnovia.sdk.PermissionChecker

import logging.Logger

internal class GoogleXpointLocationProvider(
    private val appContext: Context
) : XpointLocationProvider {
    companion object {
        private const val GOOGLE_PLAY_SERVICES_VERSION = 13_000_000
    }

    private val locationProvider: FusedLocationProviderClient by lazy {
        LocationServices.getFusedLocationProviderClient(appContext)
    }

    override var error: String? = null
        private set

    override suspend fun getAdvertisingInfoTask(
        context: Context,
        logger: Logger,
        function: (String?) -> Unit
    ): Pair<String?, Boolean>? {
        return runCatching {
            logger.debug { "Starting getAdvertisingInfoTask" }
            val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
            function(adInfo?.id)
            Pair(adInfo.id, adInfo.isLimitAdTrackingEnabled)
        }.recoverCatching { e: Throwable ->
            if (e !is DeadObjectException) {
                logger.error(e) { e.message ?: "" }
            }
            // I/O and repairable Play services failures give no result; missing Play services or a dead service give an empty, limited id
            when (e) {
                is IOException, is GooglePlayServicesRepairableException -> null
                is DeadObjectException, is GooglePlayServicesNotAvailableException -> Pair("", true)
                else -> throw e
            }
        }.getOrThrow()
    }

    override fun handleLocationBroadcast(intent: Intent): List<Location> {
        val locationResult = LocationResult.extractResult(intent)
        return if (LocationResult.hasResult(intent) && LocationResult.extractResult(intent)?.locations != null) {
            locationResult?.locations ?: emptyList()
        } else {
            emptyList()
        }
    }

    override fun isLocationEnabled(context: Context): Boolean {
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return LocationManagerCompat.isLocationEnabled(locationManager)
            && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }

    override fun serviceAvailability(context: Context, logger: Logger) {
        try {
            GoogleApiAvailability.getInstance()
                .verifyGooglePlayServicesIsAvailable(context, GOOGLE_PLAY_SERVICES_VERSION)
        } catch (e: GooglePlayServicesNotAvailableException) {
            logger.error("Google play services unavailable", e)
        } catch (e: GooglePlayServicesRepairableException) {
            logger.error("Google play services unavailable", e)
        }
    }

    override fun subscribeLocationUpdates(intervalMillis: Long, minIntervalMillis: Long) {
        val request: LocationRequest = LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, intervalMillis)
            .setMinUpdateIntervalMillis(minIntervalMillis)
            .build()

        error = if (!isLocationEnabled(appContext)) {
            "Location Service/ GPS is disabled in device"
        } else {
            null
        }

        if (PermissionChecker(appContext).hasLocationPermissions) {
            try {
                locationProvider.requestLocationUpdates(request, LocationReceiver.getLocationPendingIntent(appContext))
            } catch (e: SecurityException) {
                error = "Error creating location service" + e.message
            }
        } else {
            error = CollectionError.DENIED.description
        }
    }

    override fun unsubscribeLocationUpdates() {
        locationProvider.removeLocationUpdates(LocationReceiver.getLocationPendingIntent(appContext))
    }
}
