package tech.solnovia.checks

import android.app.Application
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import tech.solnovia.dto.CheckRequestType
import tech.solnovia.sdk.CheckResponseStatus
import tech.solnovia.sdk.EnvironmentType
import tech.solnovia.sdk.SdkFixture
import tech.solnovia.sdk.SdkFixture.stub
import tech.solnovia.sdk.SessionKey

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CheckTest {

    @Test
    fun aLiteCheckAllowsInsideTheAreaAndKeepsTheResult() {
        val sdk = SdkFixture.sdk()
        sdk.login("lite-user", "demo-key", "brand-a")
        deliverLocation(INSIDE_NJ_LAT, INSIDE_NJ_LNG)
        val allowed = sdk.liteCheck()
        assertEquals(CheckResponseStatus.ALLOWED, allowed.status)
        assertEquals(3, allowed.jwt!!.split('.').size)
        assertEquals("nj", allowed.jurisdictionArea!!.id)
        assertEquals(INSIDE_NJ_LAT, allowed.latitude!!, 1e-6)
        assertEquals(INSIDE_NJ_LNG, allowed.longitude!!, 1e-6)
        assertEquals("US" to "NJ", allowed.country to allowed.state)
        val requests = stub.requests("/api/v1/init-force")
        assertEquals(allowed, sdk.liteCheck())
        assertEquals(requests, stub.requests("/api/v1/init-force"))
        assertEquals(allowed.jwt, sdk.liteCheck().jwt)

        deliverLocation(47.6, -122.3)
        val denied = sdk.liteCheck(true)
        assertEquals(CheckResponseStatus.DENIED, denied.status)
        assertEquals(3001, denied.errors!!.single().code)
        assertNull(denied.jwt)
    }

    @Test
    fun aFullCheckSendsDeviceInfoAndApps() {
        val sdk = SdkFixture.sdk()
        deliverLocation(INSIDE_NJ_LAT, INSIDE_NJ_LNG)
        val session = sdk.session("demo-key", "full-user", "brand-a")
        val result = session.checker().check(true)
        assertEquals(result.toString(), CheckResponseStatus.ALLOWED, result.status)
        assertNotNull(result.jwt)
        val deviceId = sdk.deviceId()
        assertEquals(1, stub.rows("deviceinfo", deviceId, "full-user").size)
        val app = androidx.test.core.app.ApplicationProvider.getApplicationContext<Application>()
        val ownApp = stub.rows("app", deviceId, "full-user").single { it["packageName"].toString().contains(app.packageName) }
        assertEquals("\"Security\"", ownApp["appName"].toString())
        assertTrue(stub.rows("gps", deviceId, "full-user").isNotEmpty())
    }

    @Test
    fun aCancelledCheckStopsWithoutRetryingOrDenying() = runBlocking {
        val sdk = SdkFixture.sdk()
        val session = sdk.sessionManager.createOrGet(SessionKey("demo-key", "cancel-user", null, null, EnvironmentType.PROD))
        var attempts = 0
        val check = launch(Dispatchers.IO) {
            sdk.checker.check(session, CheckRequestType.FORCE, true, false) { _, _ -> attempts++; delay(60_000) }
        }
        SdkFixture.await("collecting") { attempts == 1 }
        check.cancelAndJoin()
        assertEquals(1, attempts)
        assertTrue(session.isActive())
    }
}
