package tech.solnovia.db

interface CellDataDao {

    suspend fun insertAll(cellData: Collection<CellData>)

    suspend fun getNotSent(): List<CellData>

    suspend fun deleteOlderThan(timestamp: Long)

    suspend fun markSent(ids: List<Long>)

    suspend fun deleteSent()
}
