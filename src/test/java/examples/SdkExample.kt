package examples

import android.Manifest
import android.app.Application
import android.provider.Settings
import androidx.test.core.app.ApplicationProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import tech.solnovia.sdk.InMemoryConfigurationProvider
import tech.solnovia.sdk.XpointApiImpl
import tech.solnovia.sdk.XpointSdk
import tech.solnovia.sdk.XpointSdkApi
import tech.solnovia.sdk.startup.XpointSdkInternalInitializer
import xpointstub.XpointServiceStub

/** The SDK as an app uses it, against the Xpoint service replacement: `mvn -q test -Dtest=SdkExample`. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SdkExample {
    @Test
    fun run() {
        val service = XpointServiceStub().start()
        System.setProperty(XpointApiImpl.ROUTING_URL_PROPERTY, service.url)
        val app = ApplicationProvider.getApplicationContext<Application>()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "example-device")

        XpointSdkInternalInitializer().create(app)
        val sdk = XpointSdk.init("", InMemoryConfigurationProvider(client = "demo-key"))
        println("demo-key valid: ${sdk.isClientKeyValid("demo-key")}, other-key valid: ${sdk.isClientKeyValid("other-key")}")
        println("host: ${sdk.host("demo-key")}")
        sdk.login("player-1", "demo-key", "brand-a")
        println("state after login: ${sdk.getSdkStateFlow().value}")
        println("areas: ${sdk.availableJurisdictionAreas("demo-key")}")
        println("areas of brand-a: ${sdk.availableJurisdictionAreas("demo-key", "brand-a")}")
        println("suitable: ${sdk.suitableJurisdictionArea("demo-key", "brand-a")}")
        println("game types in NJ: ${sdk.availableGameTypes("demo-key", "brand-a", XpointSdkApi.JurisdictionArea("nj", "New Jersey"))}")
        service.stop()
    }
}
