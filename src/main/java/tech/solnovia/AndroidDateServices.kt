/*
 * Implements DateServices with Joda-Time: it compares ISO dates and returns today's date and the
 * current local date-time as strings in the JVM default time zone.
 */
package tech.solnovia

import org.joda.time.DateTimeZone
import org.joda.time.LocalDate
import org.joda.time.LocalDateTime

/**
 * Android (JVM) implementation using Joda-Time and system default timezone.
 */
class AndroidDateServices : DateServices {
    
    /**
     * Returns true only when first is strictly later than second. Equal dates give false, and any
     * exception thrown while parsing is swallowed and also gives false.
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
        return LocalDate.now(DateTimeZone.getDefault()).toString()
    }

    override fun getCurrentDateTime(): String {
        return LocalDateTime.now(DateTimeZone.getDefault()).toString()
    }
}
