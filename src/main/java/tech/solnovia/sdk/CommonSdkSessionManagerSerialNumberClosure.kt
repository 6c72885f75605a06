/*
 * Supplies a serial number by calling environment.serialNumber() on each invoke.
 */
package tech.solnovia.sdk

internal class CommonSdkSessionManagerSerialNumberClosure(
    private val environment: Environment,
) : () -> String {
    override fun invoke(): String = environment.serialNumber()
}
