/*
 * Copies every log message into a per-day file in main storage and periodically uploads the unsent
 * part of those files through the API. The constructor removes old files and registers a writer
 * that forwards to the shared companion logger. scheduleSubmission starts a loop that asks the
 * server whether logs are wanted and, if so, sends the pending files. Progress is kept in a
 * ".lastSubmitInfo" record of the last sent day and its byte offset, so later runs upload only new
 * bytes.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tech.solnovia.AtomicReference
import tech.solnovia.Storage
import tech.solnovia.dateServices
import tech.solnovia.sdk.XpointApi
import co.touchlab.kermit.LogWriter
import logging.LogLevel
import logging.LoggerProvider
import logging.Logger
import kotlin.time.Duration
import kotlin.time.Duration.Companion.hours

class LogSubmitter(
    private val scope: CoroutineScope,
    private val api: XpointApi,
    private val deviceId: String,
    private val platform: String
) {

    init {
        trimOldLogs()
        // every logged line also goes to the day's log file
        LoggerProvider.addWriter(LogLevel.Verbose, object : LogWriter() {
            override fun log(severity: LogLevel, message: String, tag: String, throwable: Throwable?) =
                logger.log(severity, message, tag, throwable)
        })
    }

    companion object {
        fun getLogger(): Logger {
            return logger
        }

        private fun currentDate(): String {
            return dateServices.getCurrentDate()
        }

        private fun currentDateTime(): String {
            return dateServices.getCurrentDateTime()
        }

        fun logFileName(): String {
            return "${currentDate()}.log"
        }

        private val logger = object : Logger {
            override fun log(severity: LogLevel, message: String, tag: String, throwable: Throwable?) {
                // Trailing newlines are stripped so each message ends with exactly one newline;
                // severity and throwable are not written.
                val msg = message.trimEnd('\n')
                val line = "${currentDateTime()} [$tag] $msg"
                // The file name is computed for each message, so lines written after the date
                // changes land in the next day's file.
                Storage.main.write(logFileName(), "$line\n".encodeToByteArray(), true)
            }
        }
    }

    private fun trimOldLogs() {
        // Keeps the newest file plus six older ones. With 10 files, 9 - 6 = 3 are removed, and
        // because the list is sorted these are the oldest, leaving 7.
        val removeCount = listLogFiles().dropLast(1).size - 6
        if (removeCount > 0) {
            val toRemove = listLogFiles().take(removeCount)
            with(Storage.main) {
                toRemove.forEach { remove(it) }
            }
        }
    }

    private fun readLastSubmitInfo(): Pair<String, Int>? {
        // A missing record, or one not in date@count form, yields null; every log file is then
        // eligible and the offset starts at 0.
        return runCatching {
            val raw = Storage.main.read(".lastSubmitInfo").decodeToString().split('@')
            raw[0] to raw[1].toInt()
        }.getOrNull()
    }

    val appId: String? = null
    val environment: String = "def"
    val buildId: String? = null

    private fun listLogFiles(): List<String> {
        return Storage.main.items.sorted().filter {
            Regex("""\d{4}-\d{2}-\d{2}\.log""").matches(it)
        }
    }

    private fun writeLastSubmitInfo(date: String, bytesSent: Int) {
        Storage.main.write(".lastSubmitInfo", "$date@$bytesSent".encodeToByteArray())
    }

    private suspend fun sendPendingLogs() {
        trimOldLogs()
        if (listLogFiles().isNotEmpty()) {
            val lastSubmitInfo = readLastSubmitInfo()
            val lastSent = lastSubmitInfo?.first ?: ""
            val sent = lastSubmitInfo?.second ?: 0

            val processed = listLogFiles().map {
                val date = it.removeSuffix(".log")
                if (dateServices.compare(lastSubmitInfo?.first, date)) {
                    // a day before the last submission: its log is skipped
                    date to 0
                } else {
                    var log = Storage.main.read(it)
                    if (lastSubmitInfo?.first == date) {
                        // The record's byte count was already sent for this day, so only the tail
                        // after it is uploaded.
                        log = log.drop(sent).toByteArray()
                    }
                    if (log.isNotEmpty()) {
                        withContext(scope.coroutineContext) {
                            api.sendLogs(
                                log,
                                environment,
                                deviceId,
                                appId,
                                buildId,
                                platform
                            )
                        }
                    }
                    date to log.size
                }
            }

            // Only the newest file's result is recorded. For example, if the record says 500 bytes
            // for that day and the file now holds 800, then 300 are sent and 300 + 500 = 800 is
            // stored. A newer day stores its own full size.
            val (sentDate, bytesSent) = processed.last()

            writeLastSubmitInfo(sentDate, if (lastSent == sentDate) bytesSent + sent else bytesSent)
        }
    }

    suspend fun shouldSendLogs() {
        if (withContext(scope.coroutineContext) {
                api.shouldSendLogs(
                    environment,
                    deviceId,
                    appId,
                    buildId,
                    platform
                )
            }) {
            // A failure while sending is swallowed and the record is not rewritten, so the next
            // round starts again from the old offset.
            kotlin.runCatching {
                sendPendingLogs()
            }
        }
    }

    private val job = AtomicReference<Job?>(null)

    fun scheduleSubmission(delay: Duration = 1.hours) {
        // While a job is stored, further calls return without starting a second loop. The first
        // check runs at once, and later ones run after each delay.
        if (job.value != null) return
        job.value = scope.launch {
            shouldSendLogs()
            while (true) {
                kotlinx.coroutines.delay(delay)
                shouldSendLogs()
            }
        }
    }
}
