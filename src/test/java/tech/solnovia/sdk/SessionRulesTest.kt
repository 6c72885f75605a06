package tech.solnovia.sdk

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import tech.solnovia.dto.CheckRequestType

class SessionRulesTest {
    private var now = 1_000_000_000L
    private val denies = mutableListOf<String>()
    private val key = SessionKey("demo-key", "user", null, null, EnvironmentType.PROD)

    private fun session() = Session(
        key.copy(sessionId = "s1"), "ANDROID", "15", "5.0.1", "device", { now },
        clientSideDenyListener = { _, _, reason -> denies += reason },
    )

    private fun allowed() = CheckResult("r1", CheckResponseStatus.ALLOWED, null, 30, CheckRequestType.INTERVAL, "jwt")

    @Test
    fun anAllowedResultIsKeptUntilItsIntervalAndGracePeriodPass() {
        ObservedTime.updateObservedTime(now)
        val session = session()
        session.updateCheckResult(allowed())
        now += 90_000
        assertEquals(CheckResponseStatus.ALLOWED, session.lastResult(false).status)
        now += 1
        val expired = session.lastResult(false)
        assertEquals(4000, expired.errors!!.single().code)
        assertEquals(listOf("Stopping session because expiration of stored result"), denies)
        assertTrue(session.isActive())
    }

    @Test
    fun aClockMovedBackDeniesAndStopsTheSession() {
        ObservedTime.updateObservedTime(now)
        val session = session()
        session.updateCheckResult(allowed())
        now -= 5_000
        assertEquals(3006, session.lastResult(true).errors!!.single().code)
        assertFalse(session.isActive())
        assertEquals(1, denies.size)
    }

    @Test
    fun actionsDueTogetherRunInTheirOrderAndTheNextOneIsReported() = runBlocking {
        val ran = mutableListOf<String>()
        val actions = Actions { now }
        listOf("sendMetrics", "collectInfo", "checkResultTimeout", "sendPing").forEach { name ->
            actions.add(Action(name, now) { ran += name })
        }
        actions.add(Action("sendInfo", now + 5_000) { ran += "early sendInfo" })
        actions.add(Action("sendInfo", now + 7_000) { ran += "sendInfo" })
        assertEquals(7_000L, actions.execute(now))
        assertEquals(listOf("checkResultTimeout", "sendPing", "collectInfo", "sendMetrics"), ran)
        assertEquals(null, actions.execute(now + 7_000))
        assertEquals("sendInfo", ran.last())
    }

    @Test
    fun theSessionManagerReusesASessionUntilItStops() {
        val manager = SessionManager("ANDROID", "5.0.1", "15", { "device" }, { now }, null, {})
        val first = manager.createOrGet(key)
        assertSame(first, manager.createOrGet(key))
        assertSame(first, manager.getBy(first.id))
        assertSame(first, manager.createOrGetForStarting(key, false).first)
        first.customDataRef.value = "custom"
        first.stop()
        val (second, continued) = manager.createOrGetForStarting(key, false)
        assertNotSame(first, second)
        assertFalse(continued)
        assertEquals("custom", second.customData)
        assertEquals(null, manager.getBy(first.id))
    }
}
