package tech.solnovia.sdk

internal class CommonSdkSessionManagerClosure(
    private val environment: Environment,
) : () -> String {
    override fun invoke(): String = environment.serialNumber()
}
