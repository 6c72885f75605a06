package tech.solnovia.sdk

internal class XpointApiImplConfigureClientClosure3(
    private val timeout: Long,
) : (d5.s_2.a_2) -> Unit {
    override fun invoke(install: d5.s_2.a_2) {
        install.g(timeout)
    }
}
