/*
 * Adapts a Kermit log writer to a plain string callback, dropping severity and tag.
 */
package tech.solnovia.sdk

import co.touchlab.kermit.LogWriter
import co.touchlab.kermit.Severity

class CommonSdkLoggingCallbackClosure internal constructor(
    private val callback: (String) -> Unit,
) : LogWriter() {
    override fun log(severity: Severity, message: String, tag: String, throwable: Throwable?) {
        // A throwable's stack trace goes on a new line after the message; with no throwable only
        // the message is sent.
        callback(message + (throwable?.stackTraceToString()?.let { "\n$it" } ?: ""))
    }
}
