package tech.solnovia.sdk

import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import tech.solnovia.dto.GpsItem
import tech.solnovia.dto.WiFiItem

class CollectedDataTest {
    private fun gps(lat: Int) = GpsItem("", lat, 0, provider = "gps", timestamp = 1L)

    @Test
    fun repositoriesKeepItemsForFiveMinutesAndTellWhenTheyAreOutdated() {
        val repo = InMemoryRepo<GpsItem>()
        val start = 1_000L
        repo.append(setOf(gps(1)), start, null)
        repo.append(setOf(gps(2)), start + 1.minutes.inWholeMilliseconds, "weak signal")
        assertEquals(setOf(gps(1), gps(2)), repo.getItems(0))
        assertEquals(setOf(gps(2)), repo.getItems(start + 1))
        repo.append(setOf(gps(3)), start + 5.minutes.inWholeMilliseconds, null)
        assertEquals(setOf(gps(2), gps(3)), repo.getItems(0))
        assertEquals(listOf("weak signal"), repo.getErrors())
        val newest = start + 5.minutes.inWholeMilliseconds
        assertFalse(repo.isOutdated(newest + 9_999, 10.seconds))
        assertTrue(repo.isOutdated(newest + 10_000, 10.seconds))
        repo.replace(setOf(gps(4)), newest, null)
        assertEquals(setOf(gps(4)), repo.getItems(0))
    }

    @Test
    fun onlyUpdatesThatAreNotPermissionCheckedCountAsCollection() {
        var now = 10.minutes.inWholeMilliseconds
        val data = CollectedData { now }
        assertFalse(data.isCollectedDuring(1.minutes))
        data.update(gpsItems = setOf(gps(1)), silent = true)
        assertFalse(data.isCollectedDuring(1.minutes))
        data.update(wiFiItems = setOf(WiFiItem("", "02:00:00:00:00:01", true, "home")))
        assertTrue(data.isCollectedDuring(1.minutes))
        now += 1.minutes.inWholeMilliseconds
        assertFalse(data.isCollectedDuring(1.minutes))
        assertEquals(setOf(gps(1)), data.gpsItemsRepo.getItems(0))
    }
}
