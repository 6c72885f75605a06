/*
 * Holds the Android SDK as a process-wide singleton on top of CommonSdk. The companion stores the
 * application context, the instance, the Wi-Fi scan receiver and a location-subscription flag.
 * use(context) must come before the first init, which fails otherwise. init builds
 * XpointSdkServices with a location provider chosen by device manufacturer, publishes them, then
 * creates the SDK. It then subscribes to location updates, registers the Wi-Fi receiver, applies
 * the configuration and starts the SDK. Later lifecycle overrides subscribe to location updates on
 * login and on the initiation check, and unsubscribe on wagering end and when no sessions remain.
 */
package tech.solnovia.sdk

import strings.StringDecoder
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import tech.solnovia.data.WifiScanReceiver
import tech.solnovia.sdk.location.GoogleXpointLocationProvider
import tech.solnovia.sdk.location.XpointLocationProvider
import logging.LoggerProvider
import logging.LogLevel
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

/**
 * Compared with Build.MANUFACTURER after lowercasing, so the manufacturer check ignores letter
 * case.
 */
private val HUAWEI = "huawei"

class XpointSdk(services: XpointSdkServices) : CommonSdk(services) {

    companion object : LoggerProvider() {

        private val BF_DEVICE_ID = StringDecoder.decode(-220568084589720L)
        private val BF_USER_ID = StringDecoder.decode(-220898797071512L)
        private val BF_CLIENT = StringDecoder.decode(-220864437333144L)

        /**
         * Volatile so that a value written on one thread is seen by others; init writes both.
         */
        @Volatile
        private var appContext: Context? = null
        @Volatile
        private var xpointSdk: XpointSdk? = null

        private var wifiManagerIntent: Intent? = null

        // The receiver instance registered in init, so that the same instance can be unregistered later.
        private var wifiScanReceiver: WifiScanReceiver? = null

        @JvmStatic
        fun enableTimeouts() {
            // Intentionally does nothing.
        }

        @JvmStatic
        @Synchronized
        fun getInstance(): XpointSdk {
            // Synchronized, so two first callers don't both create an instance through this path.
            // The first call builds the SDK with a decoded key and an empty in-memory
            // configuration.
            val sdk = xpointSdk ?: init(StringDecoder.decode(-223157949869208L), InMemoryConfigurationProvider())
            xpointSdk = sdk
            return sdk
        }

        /**
         * Must run before the first init or getInstance, since init throws
         * IllegalArgumentException while this is null.
         */
        internal fun use(context: Context) {
            appContext = context
        }

        /**
         * The services receive a property reference to this field, so they always read its current
         * value, including updates from the instance init(credentialProvider).
         */
        @Volatile
        private var storedSafetyNetApiKey: String? = null

        /**
         * The minimum time interval between two location updates.
         */
        const val LOCATION_UPDATE_INTERVAL_MS: Long = 10_000

        /**
         * The fastest update interval.
         */
        const val LOCATION_FASTEST_UPDATE_INTERVAL_MS: Long = 10_000

        /**
         * Set only after a successful subscribe, so a call made without location permission leaves
         * it false and a later call can try again.
         */
        private var locationUpdatesSubscribed: AtomicBoolean = AtomicBoolean(false)

        /**
         * Does nothing while subscribed; without permission it either returns quietly or throws,
         * depending on throwAfterFailure.
         */
        private fun subscribeLocationUpdates(throwAfterFailure: Boolean) {
            if (locationUpdatesSubscribed.get()) {
                return
            }

            val services = XpointSdkServices.getInstance()

            if (services.permissionChecker.hasLocationPermissions) {
                services.subscribeLocationUpdates(
                    LOCATION_UPDATE_INTERVAL_MS,
                    LOCATION_FASTEST_UPDATE_INTERVAL_MS
                )
                locationUpdatesSubscribed.set(true)
            } else if (throwAfterFailure) {
                throw RuntimeException(StringDecoder.decode(-215895160171672L))
            }
        }

        /**
         * Only calls the services when a subscription is recorded, then clears the flag so the
         * next subscribe call goes through.
         */
        private fun unsubscribeLocationUpdates() {
            if (locationUpdatesSubscribed.get()) {
                XpointSdkServices.getInstance().unsubscribeLocationUpdates()
                locationUpdatesSubscribed.set(false)
            }
        }

        /**
         * The API singleton.
         */
        @JvmStatic
        val apiInstance: XpointSdkApi
            get() = getInstance()

        /**
         * Unlike apiInstance, reading this never creates the SDK and returns null before init.
         */
        internal val instanceUnsafe: XpointSdk?
            get() = xpointSdk

        /**
         * A second call returns the existing instance and ignores the new key and provider.
         */
        @JvmStatic
        fun init(safetyNetApiKey: String, provider: ConfigurationProvider) = xpointSdk.let { xpoint ->
            if (xpoint != null) {
                logger.i(StringDecoder.decode(-222676913532056L))
                xpoint
            } else {
                // Stored before the services are built, since they read the key through the field
                // reference.
                storedSafetyNetApiKey = safetyNetApiKey
                val context = appContext ?: throw IllegalArgumentException(StringDecoder.decode(-222848712223896L))
                val newXpoint = XpointSdk.run {
                    val services = XpointSdkServices(
                        context,
                        ::storedSafetyNetApiKey,
                        Build.MANUFACTURER.lowercase().let { vendor ->
                            if (vendor == HUAWEI) {
                                // Loads a location provider class by a decoded name through its
                                // Context constructor; any Exception, such as a missing class,
                                // falls back to GoogleXpointLocationProvider.
                                try {
                                    Class
                                        .forName(StringDecoder.decode(-223218079411352L))
                                        .getConstructor(Context::class.java)
                                        .newInstance(context) as XpointLocationProvider
                                } catch (exception: Exception) {
                                    GoogleXpointLocationProvider(context)
                                }
                            } else {
                                GoogleXpointLocationProvider(context)
                            }
                        }.apply {
                            serviceAvailability(context, logger)
                        }
                    )
                    // Published before the SDK is constructed, because subscribeLocationUpdates
                    // below reads XpointSdkServices.getInstance().
                    XpointSdkServices.updateInstance(services)

                    XpointSdk(services)
                }.also {
                    xpointSdk = it
                    subscribeLocationUpdates(throwAfterFailure = false)
                    val receiver = WifiScanReceiver()
                    wifiScanReceiver = receiver
                    // registerReceiver returns the current sticky Intent for the filter, or null
                    // if there is none. doOnNoActiveSessions unregisters the receiver only when
                    // this stored Intent is non-null.
                    wifiManagerIntent = context.registerReceiver(
                            receiver,
                            IntentFilter(StringDecoder.decode(-223995468491928L))
                    )
                }

                // Each configuration value is applied only when non-null, before start runs.
                provider.client?.let {
                    newXpoint.updateClientKey(it)
                }
                provider.userId?.let {
                    newXpoint.updateUserId(it)
                }
                provider.customData?.let {
                    newXpoint.updateCustomData(it)
                }
                provider.clientBrand?.let {
                    newXpoint.updateClientBrand(it)
                }

                // start reports only through these callbacks, both of which log; a failure is
                // wrapped in an Error so the logger gets a Throwable.
                newXpoint.start(
                    onDone = {
                        logger.i { StringDecoder.decode(-227238168800408L) }
                    },
                    onFail = { errorMessage ->
                        val error = Error(errorMessage)
                        logger.e(error) { StringDecoder.decode(-224390605483160L) }
                    }
                )

                newXpoint
            }
        }

        @JvmStatic
        fun setLoggingSeverity(level: LogLevel) {
            LoggerProvider.setMinLevel(level)
        }
    }

    /**
     * Subscribing with throwAfterFailure false lets login go through without location permission.
     */
    override fun login(userId: String, client: String?, brand: String?) {
        super.login(userId, client, brand)

        subscribeLocationUpdates(false)
    }

    override fun wageringEnd(onSuccess: (() -> Unit)?, onError: ((Exception) -> Unit)?) {
        unsubscribeLocationUpdates()

        super.wageringEnd(onSuccess, onError)
    }

    /**
     * Throws RuntimeException if location permission is missing, after the base check passes.
     */
    override fun checkIfInitiated() {
        super.checkIfInitiated()
        subscribeLocationUpdates(true)
    }

    /**
     * Unregisters the same receiver instance that init registered, then clears both references so
     * a repeat call does nothing.
     */
    override fun doOnNoActiveSessions() {
        unsubscribeLocationUpdates()
        wifiManagerIntent?.let {
            val context = appContext ?: throw IllegalArgumentException(StringDecoder.decode(-220048393546904L))
            wifiScanReceiver?.let { receiver -> context.unregisterReceiver(receiver) }
            wifiScanReceiver = null
        }
        wifiManagerIntent = null
    }

    fun enableTimeout() {
        // Intentionally does nothing.
    }

    /**
     * Unlike the companion init, this passes customData even when it is null, and it updates the
     * stored key that the services read.
     */
    fun init(credentialProvider: CredentialProvider) {            // function to initialize the XpointSdk
        storedSafetyNetApiKey = credentialProvider.safetyNetApiKey

        credentialProvider.client?.let { client ->
            this.updateClientKey(client)
        }

        credentialProvider.userId?.let {userid->
            this.updateUserId(userid)
        }

        this.updateCustomData(credentialProvider.customData)
    }

    @Throws(InterruptedException::class)
    fun suitableJurisdictionAreaTC(jurisdiction: String, region: String?): XpointSdkApi.JurisdictionAreas? {
        // Runs the lookup on a new thread and blocks the caller until it ends; join throws
        // InterruptedException if the calling thread is interrupted while waiting.
        val result = AtomicReference<XpointSdkApi.JurisdictionAreas?>(null)
        val t = Thread(Runnable {
            result.set(this.suitableJurisdictionArea(jurisdiction, region))
        })
        t.start()
        t.join()
        return result.get()
    }
}
