/*
 * Holds client, user ID, game URL, brand and custom data values in atomic references. The values
 * are either given to the constructor or copied from a base ConfigurationProvider. Each getter and
 * setter first calls initialized(), which copies all five values from base on its first call;
 * later reads use the local copies. Setters write the local value and pass it on to base when one
 * is present. destroy clears only the local values.
 */
package tech.solnovia.sdk

import tech.solnovia.AtomicReference

class InMemoryConfigurationProvider constructor(
    client: String? = null,
    userId: String? = null,
    gameUrl: String? = null,
    customData: String? = null,
    clientBrand: String? = null,
    private val base: ConfigurationProvider? = null
) : ConfigurationProvider {

    /**
     * Set to true after the base values are copied, and never reset, not even by destroy.
     */
    private var inited = AtomicReference(false)

    private val clientReference = AtomicReference<String?>(client)
    private val userIdReference = AtomicReference<String?>(userId)
    private val gameUrlReference = AtomicReference<String?>(gameUrl)
    private val clientBrandReference = AtomicReference<String?>(clientBrand)
    private val customDataReference = AtomicReference<String?>(customData)

    init {
        // Direct values and base exclude each other: passing any non-null value together with base
        // throws here.
        if (client != null || userId != null || gameUrl != null || customData != null || clientBrand != null) {
            if (base != null) {
                throw RuntimeException("Either base or value fields should be filled")
            }
        }
    }

    /**
     * Because inited stays true, later reads return null instead of copying from base again, and
     * base itself is left unchanged.
     */
    override fun destroy() {
        this.clientReference.value = null
        this.userIdReference.value = null
        this.gameUrlReference.value = null
        this.customDataReference.value = null
        this.clientBrandReference.value = null
    }

    override var client: String?
        get() = this.initialized().clientReference.value
        set(value) {
            // Calling initialized() before the write means a later first read cannot overwrite
            // this value with the value from base.
            this.initialized().clientReference.value = value
            this.base?.client = value
        }

    override var clientBrand: String?
        get() = this.initialized().clientBrandReference.value
        set(value) {
            this.initialized().clientBrandReference.value = value
            this.base?.clientBrand = value
        }

    override var customData: String?
        get() = this.initialized().customDataReference.value
        set(value) {
            this.initialized().customDataReference.value = value
            this.base?.customData = value
        }

    override var gameUrl: String?
        get() = this.initialized().gameUrlReference.value
        set(value) {
            this.initialized().gameUrlReference.value = value
            this.base?.gameUrl = value
        }

    override var userId: String?
        get() = this.initialized().userIdReference.value
        set(value) {
            this.initialized().userIdReference.value = value
            this.base?.userId = value
        }

    // Copies the values from base once, on first access.
    @Synchronized
    fun initialized(): InMemoryConfigurationProvider {
        // Without base nothing is copied, and the constructor values stay as given.
        if (base != null) {
            if (!inited.value) {
                this.clientReference.value = base.client
                this.userIdReference.value = base.userId
                this.gameUrlReference.value = base.gameUrl
                this.customDataReference.value = base.customData
                this.clientBrandReference.value = base.clientBrand
                // The flag is set inside the synchronized method after the copy, so first accesses
                // from several threads copy only once.
                inited.value = true
            }
        }
        return this
    }
}
