package tech.solnovia.sdk

import d5.v_2
import m5.w_2
import U4.a_2
import U4.f_2

fun getHash(client: String): String {
    val hexArray = "HASH_SALT_PLACEHOLDER"
    return a_2.b(f_2.a((hexArray + client.lowercase()).toByteArray()))
}

/**
 * Determines if an HTTP errored because of a resource conflict.
 */
fun isHTTPConflictError(error: Throwable?): Boolean {
    val errorType = (error as? v_2)?.a()?.f()

    return errorType == w_2.c.d()
}

/**
 * Determines if an object represents an NSURL cancellation exception (iOS).
 */
fun isNSURLCancellationException(error: Throwable?): Boolean {
    val message = error?.message ?: return false
    return message.contains("Domain=NSURLErrorDomain") && message.contains("cancelled")
}

/**
 * Determines if this exception represents a not found error that is produced when the resource could not be found.
 */
fun isNotFoundException(error: Throwable?): Boolean {
    val errorType = (error as? v_2)?.a()?.f()

    return errorType == w_2.c.x()
}
