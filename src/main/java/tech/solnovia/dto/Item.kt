package tech.solnovia.dto

/** A collected record. */
interface Item {
    val adId: String
    val timestamp: Long
    val localId: Long?
}
