package tech.solnovia.db

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(
    entities = [CellData::class, LocationInfo::class, WifiAccessPoint::class],
    version = 1,
    exportSchema = false
)
internal abstract class SdkDatabase : RoomDatabase() {
    abstract fun cellDao(): CellDataDao
    abstract fun locationDao(): LocationInfoDao
    abstract fun wifiDao(): WifiDao
}
