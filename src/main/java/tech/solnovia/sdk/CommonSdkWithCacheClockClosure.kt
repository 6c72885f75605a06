package tech.solnovia.sdk

import tech.solnovia.getCurrentTimestamp

/** Clock of the SDK's caches. */
internal object CommonSdkWithCacheClockClosure : () -> Long {
    override fun invoke(): Long = getCurrentTimestamp()
}
