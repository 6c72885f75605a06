package tech.solnovia.data

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.location.Location
import android.location.LocationManager
import android.os.BatteryManager
import android.provider.Settings
import androidx.test.core.app.ApplicationProvider
import java.io.IOException
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import logging.Logger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBuild
import tech.solnovia.sdk.AaidProvider
import tech.solnovia.sdk.SdkFixture
import tech.solnovia.sdk.XpointSdkServices
import tech.solnovia.sdk.location.GoogleXpointLocationProvider
import tech.solnovia.sdk.location.XpointLocationProvider

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DeviceItemTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun theDeviceItemDescribesTheShadowedDevice() = runBlocking {
        SdkFixture.sdk()
        Settings.Global.putInt(app.contentResolver, Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 1)
        Settings.Global.putInt(app.contentResolver, Settings.Global.ADB_ENABLED, 1)
        ShadowBuild.setTags("release-keys")
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB))
        val locationManager = app.getSystemService(LocationManager::class.java)!!
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply { isMock = true })

        val provider = XpointSdkServices.getInstance().androidEnvironment.deviceItemProvider
        val item = withContext(Dispatchers.IO) { provider.getDeviceItem() }
        assertEquals("en_US", item.lang)
        assertTrue(Regex("""\d+x\d+""").matches(item.resolution))
        assertEquals(app.packageName, item.appPackage)
        assertEquals(35, item.apiLevel)
        assertEquals(true, item.devEnabled)
        assertEquals(true, item.adbEnabled)
        assertEquals(false, item.vpnConnected)
        assertEquals(true, item.mockLocationEnabled)
        assertEquals("tags,paths,apps;", item.checks)
        assertEquals(true, item.isCharging)
        assertEquals(false, item.hasUsbConnection)
        assertTrue(item.limitAdTracking)
        assertTrue(item.integrityJwsResult!!.isNotEmpty())
        assertEquals("5.0.1+8357", item.sdkVersion)
    }

    @Test
    fun anAdIdLookupThatKeepsFailingGivesNoIdAtTheTimeout() {
        fun aaid(answer: () -> Pair<String?, Boolean>?): String? {
            val provider = object : XpointLocationProvider by GoogleXpointLocationProvider(app) {
                override suspend fun getAdvertisingInfoTask(context: Context, logger: Logger, function: (String?) -> Unit) = answer()
            }
            return CompletableFuture.supplyAsync { runBlocking { AaidProvider(app, provider).getAaid() } }.get(10, TimeUnit.SECONDS)
        }
        assertNull(aaid { throw IOException() })
        assertNull(aaid { null })
    }

    @Test
    fun theRootCheckFailsOnTestKeysAndOnRootPackages() {
        val checker = RootChecker(app)
        ShadowBuild.setTags("release-keys")
        assertEquals("tags,paths,apps;", checker.checkDevice())
        ShadowBuild.setTags("test-keys")
        assertEquals("paths,apps;tags", checker.checkDevice())
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.topjohnwu.magisk" })
        assertEquals("paths;tags,apps", checker.checkDevice())
        assertFalse(UsbChecker.isUsbConnected(app))
    }
}
