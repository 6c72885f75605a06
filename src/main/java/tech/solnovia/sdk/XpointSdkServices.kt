/*
 * Holds the SDK's shared services and exposes one process-wide instance through a companion-held
 * atomic reference, which callers set with updateInstance and read with getInstance or
 * instanceUnsafe. The constructor builds the services in declaration order: location and
 * permission helpers, a device id derived from ANDROID_ID, the HTTP API with an OkHttp engine, and
 * an AndroidEnvironment that receives most of them. A GPS intent saved through the companion is
 * kept in a static reference that the environment also holds, so it can be stored before any
 * instance exists.
 */
package tech.solnovia.sdk

import android.content.Context
import android.content.Intent
import android.provider.Settings
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import io.ktor.client.engine.HttpClientEngine
import io.ktor.client.engine.okhttp.OkHttp
import java.nio.charset.Charset
import java.util.UUID
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference
import kotlin.time.Duration
import kotlinx.coroutines.delay
import logging.LoggerProvider
import tech.solnovia.getCurrentTimestamp
import tech.solnovia.data.LocationReceiver
import tech.solnovia.sdk.location.XpointLocationProvider

/**
 * Синглтон с сервисами SDK.
 */
class XpointSdkServices internal constructor(
    context: Context,
    safetyNetApiKey: () -> String?,
    private val xpointLocationProvider: XpointLocationProvider
) : CommonSdkServices {

    internal val appContext = context.applicationContext

    private val aaidProvider = AaidProvider(appContext, xpointLocationProvider)
    internal val permissionChecker = PermissionChecker(appContext)

    /**
     * Created on first access rather than at construction.
     */
    internal val locationProviderClient: FusedLocationProviderClient by lazy {
        LocationServices.getFusedLocationProviderClient(appContext)
    }

    private val deviceId: String by lazy {
        LocationReceiver.getLocationPendingIntent(appContext)

        // Идентификатор устройства - UUID, построенный из байтов ANDROID_ID
        val androidId = Settings.Secure.getString(appContext.contentResolver, Settings.Secure.ANDROID_ID)
        // Name-based UUIDs are deterministic, so the same ANDROID_ID always yields the same device
        // id string.
        UUID.nameUUIDFromBytes(androidId.toByteArray(Charset.forName("utf8"))).toString()
    }

    /**
     * Passing the property reference defers computing deviceId until the provider reads it.
     */
    private val attestationStatusProvider = AttestationStatusProvider(appContext, this::deviceId)

    override val currentTimeMillis: () -> Long = ::getCurrentTimestamp

    override val clientConfigService: ClientConfigService? = null

    override val delayWrapper: suspend (Duration) -> Unit = ::delay

    /**
     * Initializers run in declaration order, so currentTimeMillis must stay declared above this
     * line or a null would be passed.
     */
    override val xpointApi: XpointApiImpl = XpointApiImpl(
        currentTimeMillis,
        createEngine()
    )

    /**
     * lastIntentRef is the companion's static reference, so intents saved with saveLastGpsIntent
     * are visible here.
     */
    val androidEnvironment: AndroidEnvironment = AndroidEnvironment(
        aaidProvider,
        "app name",
        appContext,
        permissionChecker,
        attestationStatusProvider,
        ::deviceId,
        currentTimeMillis,
        xpointLocationProvider,
        lastIntentRef
    )

    /**
     * The same object as androidEnvironment, exposed through the common interface.
     */
    override val environment: AndroidEnvironment = androidEnvironment

    private fun createEngine(): HttpClientEngine {
        return OkHttp.create { // Создаем движок
            config { // Настраиваем OkHttp клиент
                retryOnConnectionFailure(true)
                // Connect and read timeouts are both TIMEOUT, 30 seconds.
                connectTimeout(TIMEOUT, TimeUnit.SECONDS)
                readTimeout(TIMEOUT, TimeUnit.SECONDS)
            }
        }
    }

    fun subscribeLocationUpdates(intervalInMillis: Long, fastestIntervalInMillis: Long) {
        xpointLocationProvider.subscribeLocationUpdates(intervalInMillis, fastestIntervalInMillis)
    }

    fun unsubscribeLocationUpdates() {
        xpointLocationProvider.unsubscribeLocationUpdates()
    }

    fun updateAndroidEnvironmentGPS(intent: Intent) {
        androidEnvironment.updateGps(intent)
    }

    companion object : LoggerProvider() {

        // Атомарная ссылка для хранения результата GPS интента
        private val lastIntentRef = AtomicReference<Intent?>(null)

        // Для сохранения последнего GPS интента
        fun saveLastGpsIntent(intent: Intent?) {
            lastIntentRef.set(intent)
        }

        // Атомарная ссылка для безопасной работы с instance
        private val instance = AtomicReference<XpointSdkServices?>(null)

        // Метод для получения instance, бросает исключение, если SDK не инициализирован
        @JvmStatic
        fun getInstance(): XpointSdkServices {
            // Null until updateInstance has been called, which turns into an exception here.
            return instance.get()
                ?: throw IllegalArgumentException("The Xpoint SDK is not initialized! Make sure to call init before calling other methods.")
        }

        // Метод для получения instance без исключений
        @JvmStatic
        val instanceUnsafe: XpointSdkServices?
            get() = instance.get()

        // Метод для обновления instance
        @JvmStatic
        fun updateInstance(services: XpointSdkServices) {
            // Replaces any previous instance; the last call wins for all later readers.
            instance.set(services)
        }

        private const val TIMEOUT = 30L
    }
}
