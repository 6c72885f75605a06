package logging

import co.touchlab.kermit.Logger as Kermit

/**
 * A logger with Kermit's calls. Each line that passes [config]'s minimum level goes to
 * [log] (severity, message, tag, throwable), where the implementation writes it.
 */
interface Logger {
    val tag: String get() = "Xpoint"

    val config: Config get() = Config

    fun log(severity: LogLevel, message: String, tag: String, throwable: Throwable?)

    fun log(severity: LogLevel, tag: String, throwable: Throwable?, message: String) {
        if (config.minLevel <= severity) log(severity, message, tag, throwable)
    }

    fun log(message: String) = i(message)

    fun v(message: String, throwable: Throwable? = null) = log(LogLevel.Verbose, tag, throwable, message)
    fun d(message: String, throwable: Throwable? = null) = log(LogLevel.Debug, tag, throwable, message)
    fun i(message: String, throwable: Throwable? = null) = log(LogLevel.Info, tag, throwable, message)
    fun w(message: String, throwable: Throwable? = null) = log(LogLevel.Warn, tag, throwable, message)
    fun e(message: String, throwable: Throwable? = null) = log(LogLevel.Error, tag, throwable, message)

    fun v(throwable: Throwable? = null, message: () -> String) = lazyLog(LogLevel.Verbose, throwable, message)
    fun d(throwable: Throwable? = null, message: () -> String) = lazyLog(LogLevel.Debug, throwable, message)
    fun i(throwable: Throwable? = null, message: () -> String) = lazyLog(LogLevel.Info, throwable, message)
    fun w(throwable: Throwable? = null, message: () -> String) = lazyLog(LogLevel.Warn, throwable, message)
    fun e(throwable: Throwable? = null, message: () -> String) = lazyLog(LogLevel.Error, throwable, message)

    fun debug(message: String) = d(message)
    fun debug(message: () -> String) = d(null, message)
    fun info(message: String) = i(message)
    fun error(message: String, throwable: Throwable? = null) = e(message, throwable)
    fun error(throwable: Throwable?, message: () -> String) = e(throwable, message)

    private fun lazyLog(severity: LogLevel, throwable: Throwable?, message: () -> String) {
        if (config.minLevel <= severity) log(severity, message(), tag, throwable)
    }

    /** The minimum level, shared by every logger: the one Kermit applies. */
    object Config {
        val minLevel: LogLevel get() = Kermit.config.minSeverity
    }
}
