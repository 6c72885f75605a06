package logging

/** Log levels of the SDK: Kermit's severities (Verbose, Debug, Info, Warn, Error, Assert). */
typealias LogLevel = co.touchlab.kermit.Severity
