package tech.solnovia.sdk

import android.Manifest
import android.app.Application
import android.net.wifi.WifiManager
import android.provider.Settings
import android.telephony.TelephonyManager
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import tech.solnovia.sdk.startup.XpointSdkInternalInitializer
import xpointstub.XpointServiceStub

/** The service replacement and the SDK, started once as the app would start them. */
object SdkFixture {
    val stub: XpointServiceStub by lazy {
        XpointServiceStub().start().also { System.setProperty(XpointApiImpl.ROUTING_URL_PROPERTY, it.url) }
    }

    fun sdk(): XpointSdk {
        stub
        val app = ApplicationProvider.getApplicationContext<Application>()
        prepareDevice(app)
        XpointSdkInternalInitializer().create(app)
        val sdk = XpointSdk.init("", InMemoryConfigurationProvider(client = "demo-key"))
        await("started") { sdk.getSdkStateFlow().value != SdkState.SLEEP_CONNECTING }
        return sdk
    }

    /** The shadowed device: location and Wi-Fi permissions, an Android id, Wi-Fi and cell info that answer. */
    fun prepareDevice(app: Application) {
        shadowOf(app).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_WIFI_STATE,
        )
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "9774d56d682e549c")
        shadowOf(app.getSystemService(WifiManager::class.java)).setScanResults(emptyList())
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setCallbackCellInfos(emptyList())
    }

    fun await(what: String, timeoutMillis: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        while (!condition() && System.currentTimeMillis() < end) Thread.sleep(50)
        assertTrue(what, condition())
    }
}
