/*
 * Reads, writes, lists and deletes files under one base directory. Each public method joins that
 * directory and the file name with a slash, runs a File-based extension helper inside runBlocking
 * on the stored context, and turns any thrown exception into a neutral result: an empty list, an
 * empty array or false. If the platform lookup throws, the base directory defaults to an empty
 * string. setParentDirectory replaces the directory for all later calls, and main is a shared
 * default instance.
 */
package tech.solnovia

import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.runBlocking

fun getStorageApplicationDataDirectory() : String {
    /**
    On Android the path has to be set manually.
    */
    val path: String
    val os = System.getProperty("os.name")
    if (os.startsWith("Windows")) {
        path = "${System.getenv("APPDATA")}/Xpoint/Verify"
    } else if (os.startsWith("Mac")) {
        path = "${System.getProperty("user.home")}/Library/Xpoint/Verify"
    } else {
        // Android
        path = "<to-be-set-manually-in-android>"
    }
    return path
}

class Storage(
    private var directory: String = runCatching { getStorageApplicationDataDirectory() }.getOrDefault(""),
    private val context: kotlin.coroutines.CoroutineContext = GlobalScope.coroutineContext + SupervisorJob()
) {

    val items: List<String>
        get() = runBlocking(context) {
            // Only entry names are returned, not full paths, so they can be passed straight back
            // to read or remove.
            runCatching { nativelyEnumDirectory(directory) }.getOrDefault(emptyList())
        }

    fun read(file: String): ByteArray {
      return runBlocking(context) {
        runCatching { nativelyReadFileAt("$directory/$file") }.getOrDefault(byteArrayOf())
      }
    }

    fun remove(file: String): Boolean {
      return runBlocking(context) {
        runCatching { nativelyRemoveFileAt("$directory/$file") }.getOrDefault(false)
      }
    }
  
    fun setParentDirectory(path: String) {
        // One trailing slash is dropped so that "a/b/" plus "x" becomes "a/b/x" rather than
        // "a/b//x".
        directory = path.removeSuffix("/")
    }
  
    fun write(file: String, bytes: ByteArray, append: Boolean = false) : Boolean {
      return runBlocking(context) {
        runCatching { nativelyWriteTo("$directory/$file", bytes, append) }.getOrDefault(false)
      }
    }

    companion object {
        val main = Storage()
    }
  
}

fun Storage.nativelyEnumDirectory(path: String): List<String> =
    File(path).listFiles()?.map { it.name } ?: emptyList()

fun Storage.nativelyReadFileAt(path: String): ByteArray = File(path).readBytes()

/**
 * Directories are deleted with their contents, and the result is false if any part could not be
 * removed.
 */
fun Storage.nativelyRemoveFileAt(path: String): Boolean = File(path).deleteRecursively()

fun Storage.nativelyWriteTo(path: String, data: ByteArray, append: Boolean = false): Boolean {
    val file = File(path)
    // Parents are created first, and the result of mkdirs is ignored; if opening the stream then
    // fails, write reports false.
    file.parentFile.mkdirs()
    FileOutputStream(file, append).use { stream ->
        stream.write(data)
    }
    return true
}
