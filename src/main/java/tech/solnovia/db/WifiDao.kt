package tech.solnovia.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
internal interface WifiDao {
    /**
     * Insert wifi points rows to database.
     *
     * @param accessPoints rows to be inserted
     */
    @Insert
    suspend fun insertAll(accessPoints: Collection<WifiAccessPoint>)

    /**
     * Delete wifi points rows older than specified timestamp.
     *
     * @param timestamp timestamp to delete rows with
     */
    @Query("DELETE FROM wifi_data WHERE timestamp < :timestamp")
    suspend fun deleteOlderThan(timestamp: Long)

    /**
     * Get wifi points rows that was not marked sent.
     *
     * @return list of not sent wifi points
     */
    @Query("SELECT * FROM wifi_data WHERE isSent=0")
    suspend fun getNotSent(): List<WifiAccessPoint>

    /**
     * Mark wifi points as sent.
     *
     * @param ids array of wifi points to mark sent
     */
    @Query("UPDATE wifi_data SET isSent=1 WHERE id IN (:ids)")
    suspend fun markSent(ids: List<Long>)

    /**
     * Remove all wifi points that are marked as sent.
     */
    @Query("DELETE FROM wifi_data WHERE isSent=1")
    suspend fun deleteSent()
}
