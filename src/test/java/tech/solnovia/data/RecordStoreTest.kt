package tech.solnovia.data

import android.app.Application
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import tech.solnovia.db.CellData
import tech.solnovia.db.LocationInfo
import tech.solnovia.db.SdkDatabase
import tech.solnovia.db.WifiAccessPoint

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RecordStoreTest {
    private val db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext<Application>(), SdkDatabase::class.java)
        .allowMainThreadQueries().build()

    @Test
    fun cellsAreStoredMarkedSentAndDeleted() = runBlocking {
        val dao = db.cellDao()
        dao.insertAll(listOf(
            CellData(1, 2, -80, "LTE", 1_000, 5, 6).apply { timestamp = 1_000 },
            CellData(3, 4, -90, "GSM", 2_000, 5, 6, "310", "260").apply { timestamp = 5_000 },
        ))
        val stored = dao.getNotSent()
        assertEquals(listOf("GSM", "LTE"), stored.map { it.cellType })
        dao.markSent(listOf(stored[0].id!!))
        assertEquals(listOf("LTE"), dao.getNotSent().map { it.cellType })
        dao.deleteSent()
        dao.deleteOlderThan(2_000)
        assertEquals(emptyList<CellData>(), dao.getNotSent())
    }

    @Test
    fun locationsAndWifiPointsAreStoredMarkedSentAndDeleted() = runBlocking {
        val locations = db.locationDao()
        locations.insertAll(listOf(LocationInfo(40_100_000, -74_500_000, "gps", 1_000, accuracy = 5f), LocationInfo(40_200_000, -74_600_000, "fused", 9_000)))
        val stored = locations.getNotSent()
        assertEquals(listOf(9_000L, 1_000L), stored.map { it.timestamp })
        assertEquals(5f, stored[1].accuracy)
        db.openHelper.readableDatabase.query("SELECT COUNT(*) FROM location_data").use { it.moveToFirst(); assertEquals(2, it.getInt(0)) }
        locations.markSent(listOf(stored[0].id!!))
        locations.deleteOlderThan(2_000)
        assertEquals(emptyList<LocationInfo>(), locations.getNotSent())
        locations.deleteSent()

        val wifi = db.wifiDao()
        wifi.insertAll(listOf(WifiAccessPoint("home", "02:00:00:00:00:01", -50, 2412, 1_000, isConnected = true, isHotSpot = false)))
        val point = wifi.getNotSent().single()
        assertEquals(true, point.isConnected)
        db.openHelper.readableDatabase.query("SELECT COUNT(*) FROM wifi_data").use { it.moveToFirst(); assertEquals(1, it.getInt(0)) }
        assertEquals(false, point.isHotSpot)
        wifi.markSent(listOf(point.id!!))
        assertEquals(0, wifi.getNotSent().size)
        wifi.deleteSent()
    }
}
