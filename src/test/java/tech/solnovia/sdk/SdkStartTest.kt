package tech.solnovia.sdk

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import tech.solnovia.sdk.SdkFixture.await
import tech.solnovia.sdk.SdkFixture.stub

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SdkStartTest {

    @Test
    fun startConnectsAndALoggedUserConnectsAsLoggedIn() {
        val sdk = SdkFixture.sdk()
        sdk.logout()
        assertEquals(SdkState.SLEEP_CONNECTED, sdk.getSdkStateFlow().value)
        sdk.updateClientKey("demo-key")
        sdk.updateUserId("user-start")
        assertEquals(SdkState.LOGGED_CONNECTING, sdk.getSdkStateFlow().value)
        assertTrue(sdk.isClientKeyValid("demo-key"))
        assertEquals(SdkState.LOGGED_CONNECTED, sdk.getSdkStateFlow().value)
    }

    @Test
    fun aServiceThatIsDownGivesAConnectionErrorUntilReconnect() {
        val sdk = SdkFixture.sdk()
        sdk.logout()
        var status: Boolean? = null
        sdk.connectionStatusCallback { status = it }
        System.setProperty(XpointApiImpl.ROUTING_URL_PROPERTY, "http://127.0.0.1:9")
        try {
            sdk.updateClientKey("qa_short-key")
            sdk.updateUserId("user-down")
            assertFalse(sdk.isClientKeyValid("qa_short-key"))
            assertEquals(SdkState.LOGGED_ERROR, sdk.getSdkStateFlow().value)
            assertEquals(false, status)
        } finally {
            System.setProperty(XpointApiImpl.ROUTING_URL_PROPERTY, stub.url)
        }
        assertEquals(stub.url, sdk.host("qa_short-key"))
        sdk.reconnect()
        await("reconnected") { sdk.getSdkStateFlow().value == SdkState.LOGGED_CONNECTED }
        assertEquals(true, status)
        sdk.logout()
    }

    @Test
    fun clientKeysAreCheckedWithTheServiceAndTheHostIsTheReplacement() {
        val sdk = SdkFixture.sdk()
        assertTrue(sdk.isClientKeyValid("demo-key"))
        assertTrue(sdk.isClientKeyValid("qa_demo-key"))
        assertFalse(sdk.isClientKeyValid("no-such-key"))
        assertEquals(stub.url, sdk.host("demo-key"))
        assertEquals("no host", sdk.host("no-such-key"))
    }

    @Test
    fun loginRefusesAnEmptyUserAndAnUnknownClient() {
        val sdk = SdkFixture.sdk()
        sdk.logout()
        assertThrows(XpointSdkException::class.java) { sdk.login("", "demo-key", null) }
        assertThrows(XpointSdkException::class.java) { sdk.login("user-a", "no-such-key", null) }
        assertNull(sdk.userIdReference.value)
        sdk.login("user-a", "demo-key", "brand-a")
        assertEquals("user-a", sdk.userIdReference.value)
        assertEquals("demo-key", sdk.clientReference.value)
        assertEquals(SdkState.LOGGED_CONNECTING, sdk.getSdkStateFlow().value)
        sdk.logout()
        assertNull(sdk.clientReference.value)
        assertEquals(SdkState.SLEEP_CONNECTED, sdk.getSdkStateFlow().value)
    }

    @Test
    fun areasSuitableAreaAndGameTypesComeFromTheService() {
        val sdk = SdkFixture.sdk()
        val nj = XpointSdkApi.JurisdictionArea("nj", "New Jersey")
        val pa = XpointSdkApi.JurisdictionArea("pa", "Pennsylvania")
        assertEquals(listOf(nj, pa), sdk.availableJurisdictionAreas("demo-key"))
        assertEquals(listOf(nj), sdk.availableJurisdictionAreas("demo-key", "brand-a"))
        assertEquals(listOf(GameType.CASINO, GameType.BETTING), sdk.availableGameTypes("demo-key", "brand-a", nj))
        assertEquals(listOf(GameType.DFS), sdk.availableGameTypes("demo-key", null, null))
        val suitable = sdk.suitableJurisdictionAreaTC("demo-key", "brand-b")!!
        assertEquals(listOf(nj, pa), suitable.candidateAreas)
        assertThrows(XpointSdkException::class.java) { sdk.availableJurisdictionAreas("no-such-key") }
    }

    @Test
    fun areaListsAreCachedForAMinute() {
        val sdk = SdkFixture.sdk()
        sdk.availableJurisdictionAreas("short-key")
        val requests = stub.requests("/api/v1/jurisdiction-areas")
        assertEquals(listOf(XpointSdkApi.JurisdictionArea("nv", "Nevada")), sdk.availableJurisdictionAreas("short-key"))
        assertEquals(requests, stub.requests("/api/v1/jurisdiction-areas"))
    }
}
