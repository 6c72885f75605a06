package tech.solnovia.sdk

import X4.b_2

internal object XpointApiImplSendLogsClosure2x1 : (b_2) -> Unit {
    override fun invoke(client: b_2) {
        client.k(false)
    }
}
