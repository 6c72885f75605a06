/*
 * Turns explicitNulls off, so null properties are left out of encoded JSON.
 */
package tech.solnovia.sdk

internal object XpointApiImplRequestFormatterClosure : (kotlinx.serialization.json.JsonBuilder) -> Unit {
    override fun invoke(json: kotlinx.serialization.json.JsonBuilder) {
        json.explicitNulls = false
    }
}
