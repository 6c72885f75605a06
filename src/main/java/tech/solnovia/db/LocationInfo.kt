package tech.solnovia.db

import android.location.Location
import android.os.Build
import androidx.room.Entity
import tech.solnovia.dto.GpsItem

/**
 * Description model for location data.
 */
@Entity(tableName = "location_data")
internal class LocationInfo(
    val latitudeE6: Int,
    val longitudeE6: Int,
    val provider: String,
    timestamp: Long,
    val accuracy: Float? = null,
    val bearing: Float? = null,
    val altitude: Double? = null,
    val altitudeAccuracy: Float? = null,
    val speed: Float? = null,
    val speedAccuracy: Float? = null
) : Record(timestamp = timestamp), Comparable<LocationInfo> {

    override fun compareTo(other: LocationInfo): Int {
        return (latitudeE6.compareTo(other.latitudeE6).takeUnless { it == 0 }
                ?: longitudeE6.compareTo(other.longitudeE6))
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LocationInfo) return false

        if (!super.equals(other)) return false

        if (latitudeE6 != other.latitudeE6) return false
        if (longitudeE6 != other.longitudeE6) return false
        if (provider != other.provider) return false
        if (accuracy != other.accuracy) return false
        if (bearing != other.bearing) return false
        if (altitude != other.altitude) return false
        if (altitudeAccuracy != other.altitudeAccuracy) return false
        if (speed != other.speed) return false
        if (speedAccuracy != other.speedAccuracy) return false

        return true
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + latitudeE6
        result = 31 * result + longitudeE6
        result = 31 * result + provider.hashCode()
        result = 31 * result + (accuracy?.hashCode() ?: 0)
        result = 31 * result + (bearing?.hashCode() ?: 0)
        result = 31 * result + (altitude?.hashCode() ?: 0)
        result = 31 * result + (altitudeAccuracy?.hashCode() ?: 0)
        result = 31 * result + (speed?.hashCode() ?: 0)
        result = 31 * result + (speedAccuracy?.hashCode() ?: 0)
        return result
    }

    companion object {
        private fun getValueSinceOreoOrNull(location: Location, value: (Location) -> Float?): Float? =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) value(location) else null

        private fun toE6(coordinate: Double): Int = (coordinate * 1e6).toInt()

        fun toLocationInfo(location: Location): LocationInfo = with(location) { LocationInfo(
            latitudeE6 = toE6(latitude),
            longitudeE6 = toE6(longitude),
            provider = provider.orEmpty(),
            timestamp = time,
            accuracy = if (hasAccuracy()) accuracy else null,
            bearing = if (hasBearing()) bearing else null,
            altitude = if (hasAltitude()) altitude else null,
            altitudeAccuracy = getValueSinceOreoOrNull(this) { if (it.hasVerticalAccuracy()) it.verticalAccuracyMeters else null },
            speed = if (hasSpeed()) speed else null,
            speedAccuracy = getValueSinceOreoOrNull(this) { if (it.hasSpeedAccuracy()) it.speedAccuracyMetersPerSecond else null }
        ) }

        fun toLocationItem(info: LocationInfo, aaid: String): GpsItem = with(info) {
            return GpsItem(
                adId = aaid,
                lat = latitudeE6,
                lng = longitudeE6,
                accuracy = accuracy,
                provider = provider,
                bearing = bearing,
                altitude = altitude,
                altitudeAccuracy = altitudeAccuracy,
                speed = speed,
                speedAccuracy = speedAccuracy,
                timestamp = timestamp,
                localId = id
            )
        }

    }
}
