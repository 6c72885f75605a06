package tech.solnovia.checks

import android.app.Application
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import tech.solnovia.sdk.CheckResponseStatus
import tech.solnovia.sdk.CheckResult
import tech.solnovia.sdk.SdkFixture
import tech.solnovia.sdk.SdkFixture.await
import tech.solnovia.sdk.SdkFixture.stub

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PeriodicCheckTest {

    @Test
    fun periodicCheckingDeliversResultsAndIntervalChecksUntilStopped() {
        val sdk = SdkFixture.sdk()
        deliverLocation(38.0, -116.0)
        val results = CopyOnWriteArrayList<CheckResult>()
        val checker = sdk.session("short-key", "periodic-user").periodicChecker()
        checker.start { results += it }
        await("first verdict", 20_000) { results.any { it.status == CheckResponseStatus.ALLOWED } }
        assertTrue(checker.isActive())
        assertEquals(1, sdk.activeSessions().size)
        assertTrue(sdk.getAppStatus().activeSession)
        await("interval check", 20_000) { stub.requests("/api/v1/check-status") > 0 }
        assertEquals(CheckResponseStatus.ALLOWED, checker.lastResult().status)

        checker.stop()
        assertFalse(checker.isActive())
        assertTrue(sdk.activeSessions().isEmpty())
        Thread.sleep(3_000) // a check already under way finishes
        val checks = stub.requests("/api/v1/check-status")
        Thread.sleep(5_000)
        assertEquals(checks, stub.requests("/api/v1/check-status"))
    }

    @Test
    fun wageringStartChecksTheLoggedUserUntilWageringEnd() {
        val sdk = SdkFixture.sdk()
        deliverLocation(38.0, -116.0)
        sdk.login("wagering-user", "short-key", null)
        sdk.wageringStart()
        await("wagering verdict", 20_000) { sdk.checkResult().status == CheckResponseStatus.ALLOWED }
        assertEquals(sdk.checkResult().jwt, sdk.checkResultWithJWT().second)
        assertEquals(1, sdk.getAppStatus().activeSessions.size)
        sdk.wageringEnd()
        assertEquals(CheckResponseStatus.IDLE, sdk.checkResult().status)
        assertFalse(sdk.getAppStatus().activeSession)
    }
}
