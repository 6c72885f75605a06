/*
 * Converts a local time value to estimated server time through ServerTimeEstimator.
 */
package tech.solnovia.sdk

internal class CommonSdkSenderClosure(private val estimator: ServerTimeEstimator) : (Long) -> Long {
    override fun invoke(value: Long): Long = estimator.convertToServerTime(value)
}
