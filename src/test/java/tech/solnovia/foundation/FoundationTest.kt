package tech.solnovia.foundation

import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import tech.solnovia.CasMap
import tech.solnovia.Storage
import tech.solnovia.dateServices
import tech.solnovia.getOrPutExpiring
import tech.solnovia.repeatUnless

class FoundationTest {
    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun storageWritesAppendsReadsListsAndRemovesInItsFolder() {
        val storage = Storage()
        storage.setParentDirectory(folder.root.path + "/")
        assertTrue(storage.write("2026-12-10.log", "one\n".encodeToByteArray()))
        assertTrue(storage.write("2026-12-10.log", "two\n".encodeToByteArray(), append = true))
        assertEquals("one\ntwo\n", storage.read("2026-12-10.log").decodeToString())
        assertEquals(listOf("2026-12-10.log"), storage.items)
        assertTrue(storage.remove("2026-12-10.log"))
        assertTrue(storage.items.isEmpty())
        assertEquals(0, storage.read("missing").size)
    }

    @Test
    fun dateServicesCompareTellsWhetherTheFirstDateIsLater() {
        assertTrue(dateServices.compare("2026-12-10", "2026-12-09"))
        assertFalse(dateServices.compare("2026-12-09", "2026-12-10"))
        assertFalse(dateServices.compare("2026-12-10", "2026-12-10"))
        assertFalse(dateServices.compare(null, "2026-12-10"))
        assertTrue(Regex("""\d{4}-\d{2}-\d{2}""").matches(dateServices.getCurrentDate()))
    }

    @Test
    fun getOrPutExpiringKeepsTheValueUntilItIsOlderThanTheMaxAge() = runBlocking {
        val cache = CasMap.forCache<String, Int>()
        var now = 1_000L
        var loads = 0
        suspend fun get(force: Boolean = false) = cache.getOrPutExpiring("k", 10.seconds, { now }, force) { ++loads }
        assertEquals(1, get())
        now += 9_999
        assertEquals(1, get())
        now += 1
        assertEquals(2, get())
        assertEquals(3, get(force = true))
    }

    @Test
    fun repeatUnlessStopsWhenThePredicateAcceptsOrTheLimitIsReached() = runBlocking {
        var calls = 0
        assertEquals(3, repeatUnless({ ++calls }, 5) { it == 3 })
        calls = 0
        assertEquals(2, repeatUnless({ ++calls }, 2) { false })
    }
}
