/*
 * Open, unchecked exception for SDK errors; the message may be null.
 */
package tech.solnovia.sdk

open class XpointSdkException(message: String?) : RuntimeException(message)
