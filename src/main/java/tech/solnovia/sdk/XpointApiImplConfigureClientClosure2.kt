package tech.solnovia.sdk

import e5.c_2
import f5.a_2

internal object XpointApiImplConfigureClientClosure2 : (c_2.a_2) -> Unit {

    override fun invoke(install: c_2.a_2) {
        install.f(
            a_2(
                m6.s_2.b {
                    e(true)
                },
            ),
        )
        install.e(listOf(m5.c_2.f.a()))
    }
}
