package tech.solnovia.sdk

class AndroidEnvironmentUpdateCoordinateInfoClosure3(
    private val environment: AndroidEnvironment,
) : suspend () -> Any? {
    override suspend fun invoke(): Any? =
        environment.cellInfoCapturer.getCellItems()
}
