package examples

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import tech.solnovia.checks.deliverLocation
import tech.solnovia.sdk.CheckResult
import tech.solnovia.sdk.InMemoryConfigurationProvider
import tech.solnovia.sdk.SdkFixture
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
        SdkFixture.prepareDevice(app)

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

        // the device reports a location inside New Jersey, as the fused location provider would
        deliverLocation(40.2, -74.6)
        println("lite check: ${sdk.liteCheck().let { "${it.status} ${it.jurisdictionArea} at ${it.latitude},${it.longitude} ${it.country}/${it.state} jwt=${it.jwt?.take(20)}..." }}")
        val results = CopyOnWriteArrayList<CheckResult>()
        val periodic = sdk.session("short-key", "player-1").periodicChecker()
        deliverLocation(38.0, -116.0)
        periodic.start { results += it }
        while (results.size < 2) Thread.sleep(200)
        println("periodic checks: ${results.map { it.status }}, active=${periodic.isActive()}")
        periodic.stop()
        println("after stop: active=${periodic.isActive()}, app status: ${sdk.getAppStatus().activeSession}")
        service.stop()
    }
}
