package tech.solnovia.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
internal interface LocationInfoDao {
    /**
     * Insert location information rows to database.
     *
     * @param locations rows to be inserted
     */
    @Insert
    suspend fun insertAll(locations: Collection<LocationInfo>)

    /**
     * Delete location information rows older than specified timestamp.
     *
     * @param timestamp timestamp to delete rows with
     */
    @Query("DELETE FROM location_data WHERE timestamp < :timestamp")
    suspend fun deleteOlderThan(timestamp: Long)

    /**
     * Get location information rows that was not mark sent.
     *
     * @return list of not sent rows
     */
    @Query("SELECT * FROM location_data WHERE isSent=0")
    suspend fun getNotSent(): List<LocationInfo>

    /**
     * Mark location information as sent.
     *
     * @param ids array of location information ids to mark sent
     */
    @Query("UPDATE location_data SET isSent=1 WHERE id IN (:ids)")
    suspend fun markSent(ids: List<Long>)

    /**
     * Remove all location information that is marked as sent.
     */
    @Query("DELETE FROM location_data WHERE isSent=1")
    suspend fun deleteSent()
}
