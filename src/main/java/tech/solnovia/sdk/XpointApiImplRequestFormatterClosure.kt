package tech.solnovia.sdk

internal object XpointApiImplRequestFormatterClosure : (m6.d_2) -> Unit {
    override fun invoke(json: m6.d_2) {
        json.d(false)
    }
}
