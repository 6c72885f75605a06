/*
 * Provides small helpers: epoch-millisecond timestamps, random UUID strings, a freeze that returns
 * its receiver unchanged, and directory and log file-name lookups.
 */
package tech.solnovia

import java.util.UUID

fun readTextFromFile(fileName: String): String? = TODO("Not yet implemented")

fun writeTextIntoFile(fileName: String, text: String) {
    TODO("Not yet implemented")
}

fun getConfigDirectory(appName: String): String = ""

fun getCacheDirectory(appName: String): String = ""

fun getLogFullFileName(appName: String, fileName: String): String = fileName

fun <T : Any?> T.freeze(): T = this

fun getCurrentTimestamp() : Long = System.currentTimeMillis()

fun uuid(): String = UUID.randomUUID().toString()
