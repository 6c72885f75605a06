/*
 * Contract for string-based current date, date-time and nullable date comparison.
 */
package tech.solnovia

interface DateServices {
    fun getCurrentDate(): String
    fun getCurrentDateTime(): String
    fun compare(d1: String?, d2: String?): Boolean
}
