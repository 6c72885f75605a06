/*
 * Readable and writable client and user settings; destroy does nothing unless overridden.
 */
package tech.solnovia.sdk

@Suppress("PropertyName")
interface ConfigurationProvider {
    var client: String?
    var clientBrand: String?
    var customData: String?
    var gameUrl: String?
    var userId: String?

    fun destroy() {}
}
