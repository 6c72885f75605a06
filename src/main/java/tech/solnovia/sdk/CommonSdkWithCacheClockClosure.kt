package tech.solnovia.sdk

import tech.solnovia.getCurrentTimestamp

/** Clock of the SDK's caches. */
internal object CommonSdkWithCacheClosure1x1 : () -> Long {
    override fun invoke(): Long = getCurrentTimestamp()
}
