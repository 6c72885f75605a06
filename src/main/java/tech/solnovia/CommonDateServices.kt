/*
 * Implements DateServices with kotlinx-datetime. It gives a strict later-than comparison of ISO
 * dates, and returns the current date or local date-time in the system default time zone as ISO
 * strings.
 */
package tech.solnovia

import kotlinx.datetime.Clock
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

/**
 * Common implementation using kotlinx-datetime.
 * Uses TimeZone.currentSystemDefault().
 */
class CommonDateServices : DateServices {
    
    /**
     * Equal dates give false, and so does any exception thrown while parsing, because it is
     * swallowed.
     */
    override fun compare(first: String?, second: String?): Boolean {
        try {
            val date1 = LocalDate.parse(first ?: "")
            val date2 = LocalDate.parse(second ?: "")
            if (date1.compareTo(date2) > 0) {
                return true
            }
        } catch (_: Exception) {
        }
        return false
    }

    override fun getCurrentDate(): String {
        // Converts the current instant to a local date-time in the system zone and keeps only the
        // date part.
        return Clock.System.now()
            .toLocalDateTime(TimeZone.currentSystemDefault())
            .date
            .toString()
    }

    override fun getCurrentDateTime(): String {
        return Clock.System.now()
            .toLocalDateTime(TimeZone.currentSystemDefault())
            .toString()
    }
}
