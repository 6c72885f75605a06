package logging

import co.touchlab.kermit.LogWriter
import co.touchlab.kermit.Logger as Kermit

/**
 * Base of the companion objects that give a class its [logger]; the lines go through Kermit,
 * tagged with the class's name.
 */
abstract class LoggerProvider {
    val logger: Logger by lazy {
        val tag = javaClass.enclosingClass?.simpleName ?: javaClass.simpleName
        object : Logger {
            override val tag: String = tag
            override fun log(severity: LogLevel, message: String, tag: String, throwable: Throwable?) =
                Kermit.log(severity, tag, throwable, message)
        }
    }

    @JvmName("loggerOf")
    fun getLogger(): Logger = logger

    companion object {
        /** Sets the minimum level of every logger. */
        fun setMinLevel(level: LogLevel) = Kermit.setMinSeverity(level)

        /** Hands each line at or above [minLevel] to [writer] too. */
        fun addWriter(minLevel: LogLevel, writer: LogWriter) = Kermit.addLogWriter(object : LogWriter() {
            override fun isLoggable(tag: String, severity: LogLevel) = severity >= minLevel
            override fun log(severity: LogLevel, message: String, tag: String, throwable: Throwable?) =
                writer.log(severity, message, tag, throwable)
        })
    }
}
