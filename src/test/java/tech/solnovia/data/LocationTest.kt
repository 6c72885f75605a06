package tech.solnovia.data

import android.app.Application
import android.location.Location
import android.location.LocationManager
import androidx.test.core.app.ApplicationProvider
import kotlin.time.Duration.Companion.minutes
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import tech.solnovia.checks.deliverLocation
import tech.solnovia.db.LocationInfo
import tech.solnovia.sdk.MetricCollector
import tech.solnovia.sdk.SdkFixture
import tech.solnovia.sdk.XpointSdkServices

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LocationTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun fusedLocationsBecomeGpsItemsBeforeAndAfterTheSdkExists() = runBlocking {
        deliverLocation(40.1, -74.5)
        SdkFixture.sdk()
        val environment = XpointSdkServices.getInstance().androidEnvironment
        environment.actualizeGps(1.minutes, MetricCollector { System.currentTimeMillis() })
        val repo = environment.collectedData.gpsItemsRepo
        assertEquals(listOf(40_100_000 to -74_500_000), repo.getItems(0)!!.map { it.lat to it.lng })

        deliverLocation(40.2, -74.6)
        assertEquals(setOf(40_100_000, 40_200_000), repo.getItems(0)!!.map { it.lat }.toSet())
        assertEquals("gps", repo.getItems(0)!!.first().provider)
    }

    @Test
    fun aStoredFixKeepsItsOwnTimeAndOnlyTheAccuraciesItHas() {
        val fix = Location(LocationManager.GPS_PROVIDER).apply { latitude = 40.1; longitude = -74.5; time = 1_000; speedAccuracyMetersPerSecond = 2f }
        val item = LocationInfo.toLocationItem(LocationInfo.toLocationInfo(fix), "")
        assertEquals(1_000L, item.timestamp)
        assertNull(item.altitudeAccuracy)
        assertEquals(2f, item.speedAccuracy)
    }

    @Test
    fun subscribingNeedsPermissionAndAnEnabledLocationService() {
        val provider = tech.solnovia.sdk.location.GoogleXpointLocationProvider(app)
        provider.subscribeLocationUpdates(10_000, 10_000)
        assertEquals("Permission denied", provider.error)

        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION)
        val locationManager = app.getSystemService(LocationManager::class.java)
        shadowOf(locationManager).setLocationEnabled(true)
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        provider.subscribeLocationUpdates(10_000, 10_000)
        assertNull(provider.error)
        provider.unsubscribeLocationUpdates()
    }
}
