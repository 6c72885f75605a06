package tech.solnovia.checks

import android.app.Application
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import tech.solnovia.Storage
import tech.solnovia.sdk.CheckResponseStatus
import tech.solnovia.sdk.ClientSideDenySubmitter
import tech.solnovia.sdk.SdkFixture
import tech.solnovia.sdk.SdkFixture.await
import tech.solnovia.sdk.SdkFixture.stub
import tech.solnovia.sdk.XpointApiImpl
import xpointstub.XpointServiceStub

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ExternalGpsAndDenyTest {

    @Test
    fun anExternalGpsPointIsSentWithTheNextLocationData() {
        val sdk = SdkFixture.sdk()
        val session = sdk.session("demo-key", "external-user", "brand-a")
        session.additionalGps(40.3, -74.4, 8.0, System.currentTimeMillis())
        assertEquals(CheckResponseStatus.ALLOWED, session.checkerLite().check(true).status)
        val sent = stub.rows("gps", sdk.deviceId(), "external-user").single { it["provider"]!!.jsonPrimitive.content == "external" }
        assertEquals("external", sent["provider"]!!.jsonPrimitive.content)
        assertEquals(40_300_000, sent["lat"]!!.jsonPrimitive.content.toInt())
    }

    @Test
    fun aDenyWithoutTheServiceIsKeptAndSubmittedWhenTheNetworkReturns() {
        val sdk = SdkFixture.sdk()
        val service = XpointServiceStub().start()
        System.setProperty(XpointApiImpl.ROUTING_URL_PROPERTY, service.url)
        deliverLocation(38.0, -116.0)
        val session = sdk.session("short-key", "deny-user")
        assertEquals(CheckResponseStatus.ALLOWED, session.checkerLite().check(true).status)

        service.stop()
        val deniedAt = System.currentTimeMillis()
        val denied = session.checkerLite().check(true)
        assertEquals(4000, denied.errors!!.single().code)
        val file = ClientSideDenySubmitter.resultStorageFileName
        await("deny stored") { Storage.main.read(file).decodeToString().contains(denied.requestId!!) }
        val stored = Storage.main.read(file)

        val revived = XpointServiceStub(port = service.port).start()
        ApplicationProvider.getApplicationContext<Application>().sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        shadowOf(Looper.getMainLooper()).idle()
        await("deny submitted") { Storage.main.read(file).decodeToString() == "[]" }
        assertEquals(setOf(denied.requestId), revived.missingResults.keys)
        // stamped when it was denied, not when the SDK started
        assertTrue(revived.missingResults.getValue(denied.requestId!!).getValue("timestamp").jsonPrimitive.long >= deniedAt)

        Storage.main.write(file, stored)
        sdk.trySubmitStoredResults()
        await("conflict dropped") { Storage.main.read(file).decodeToString() == "[]" }
        assertEquals(2, revived.requests("/api/v1/missing-result"))
        revived.stop()
        System.setProperty(XpointApiImpl.ROUTING_URL_PROPERTY, stub.url)
    }
}
