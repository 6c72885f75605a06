package tech.solnovia.db

import androidx.room.PrimaryKey

abstract class Record(
    @PrimaryKey(autoGenerate = true)
    var id: Long? = null,
    var timestamp: Long = System.currentTimeMillis(),
    var isSent: Boolean = false
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Record) return false

        return timestamp == other.timestamp
    }

    override fun hashCode(): Int {
        return timestamp.hashCode()
    }
}
