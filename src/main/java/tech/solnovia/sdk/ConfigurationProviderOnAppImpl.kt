/*
 * Adapts an app-level provider to ConfigurationProvider. Reads of client, gameUrl, userId and
 * customData, and writes to the last two, go straight to the wrapped provider and are not kept in
 * this object.
 */
package tech.solnovia.sdk

/**
 * Configuration backed by an [AppConfigurationProvider]; only user id and custom data can be updated.
 */
@Suppress("PropertyName")
internal class ConfigurationProviderOnAppImpl(
        private val appConfigurationProvider: AppConfigurationProvider
): ConfigurationProvider {

    override var client: String?
            get() = appConfigurationProvider.client
            set(value) {
                // The write is rejected with an exception rather than ignored, so a caller learns
                // at once that the value did not change.
                throw RuntimeException("client can't be updated")
            }
    override var clientBrand: String?
            get() {
                // Unlike the other properties, even reading clientBrand throws, so any access to
                // it through this object fails at runtime.
                throw RuntimeException("clientBrand can't be extracted")
            }
            set(_) {
                throw RuntimeException("clientBrand can't be updated")
            }
    override var gameUrl: String?
            get() = appConfigurationProvider.gameUrl
            set(value) {
                throw RuntimeException("game url can't be updated")
            }
    override var userId: String?
            get() = appConfigurationProvider.userId
            set(value) {
                appConfigurationProvider.userId = value
            }
    override var customData: String?
            get() = appConfigurationProvider.customData
            set(value) {
                appConfigurationProvider.customData = value
            }

    /**
     * Forwards destruction so that the wrapped app provider's own cleanup runs.
     */
    override fun destroy() {
        appConfigurationProvider.destroy()
    }
}
