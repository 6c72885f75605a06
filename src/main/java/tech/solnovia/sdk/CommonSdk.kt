/*
 * Builds and connects the SDK's shared services and turns public API calls into work on them.
 * Every network-facing component is created with the same single-thread context, so their
 * coroutines run on one "XpointApi" thread, and blocking calls reach it through runBlocking.
 * Top-level identity lives in atomic references that the update methods, login and logout change;
 * the implicit-session key is built from them when it is needed. Property initializers run top to
 * bottom, so each component is built after the ones it takes. The implicit session exists only
 * between wageringStart and wageringEnd or logout, and checkResult, setExternalGps and wageringEnd
 * act on it only then.
 */
package tech.solnovia.sdk

import co.touchlab.kermit.Severity
import kotlin.coroutines.CoroutineContext
import kotlin.time.Duration.Companion.seconds
import kotlin.time.measureTimedValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext
import kotlinx.coroutines.runBlocking
import tech.solnovia.AtomicReference
import tech.solnovia.CasMap
import tech.solnovia.debounced
import tech.solnovia.dto.MetricRequest
import tech.solnovia.freeze
import tech.solnovia.getCurrentTimestamp
import tech.solnovia.sdk.SdkState.LOGGED_CONNECTED
import tech.solnovia.sdk.SdkState.LOGGED_CONNECTING
import tech.solnovia.sdk.SdkState.SLEEP_CONNECTED
import unnamed.BuildInfo
import unnamed.LogSubmitter
import logging.LoggerProvider

/**
 * Common implementation of [XpointSdkExtendedApi]. It is not intended to be used directly by user of framework.
 */
abstract class CommonSdk(
    internal val services: CommonSdkServices,
) : XpointSdkExtendedApi {
    /**
     * Holds the client key with the environment part removed by updateClientKey. It is null until
     * set and again after logout, and together with userIdReference it decides when start and the
     * update methods move the state to LOGGED_CONNECTING.
     */
    val clientReference = AtomicReference<String?>(null)
    /**
     * updateClientBrand rejects "", so this holds null or a non-empty brand, and
     * sessionKeyForImplicitSession filters empty values again.
     */
    private val clientBrandReference = AtomicReference<String?>(null)
    val userIdReference = AtomicReference<String?>(null)
    val customDataReference = AtomicReference<String?>(null)
    /**
     * Set from the raw key by updateClientKey and reset to PROD on logout; its routingServiceURL
     * is used when the client key is validated.
     */
    val environmentTypeReference = AtomicReference(EnvironmentType.PROD)
    val environment = services.environment
    val xpointApi = services.xpointApi

    /**
     * A dedicated thread plus a SupervisorJob: every component below gets this one context, and a
     * failed child coroutine in apiInteractionScope does not cancel its siblings.
     */
    internal val apiInteractionContext: CoroutineContext =
        newSingleThreadContext("XpointApi") + SupervisorJob()
    internal val apiInteractionScope = CoroutineScope(apiInteractionContext)

    val listener = FlowBasedStateListener()
    /**
     * One State object is given to the pinger and the config service and is also updated here
     * directly by start, updateClientKey, updateUserId, wageringEnd and logout; it reports to
     * listener.
     */
    internal val state: State = State(listener)
    /**
     * The same estimator goes to the pinger and, wrapped in a closure, to the sender.
     */
    private val serverTimeEstimator = ServerTimeEstimator()
    private val pinger =
        Pinger(
            state,
            xpointApi,
            environment,
            serverTimeEstimator,
            services.currentTimeMillis,
            apiInteractionContext
        )
    /**
     * An injected service in services takes priority; the default one needs pinger, which is why
     * pinger is declared first.
     */
    internal val clientConfigService: ClientConfigService =
        services.clientConfigService ?: ClientConfigServiceImpl(
            state,
            xpointApi,
            apiInteractionContext,
            pinger,
            services.currentTimeMillis,
        )

    val clientSideDenySubmitter: ClientSideDenySubmitter =
        ClientSideDenySubmitter(
            xpointApi,
            environment,
            ::getCurrentTimestamp,
            clientConfigService,
            apiInteractionContext
        )
    /**
     * The client-side deny callback launches its work in apiInteractionScope, so the session
     * manager's caller is not blocked by it.
     */
    val sessionManager: SessionManager =
        SessionManager(
            environment.platform,
            BuildInfo.version(),
            environment.osVersion(),
            CommonSdkSessionManagerSerialNumberClosure(environment),
            services.currentTimeMillis,
            clientConfigService,
            CommonSdkSessionManagerNoActiveSessionsClosure(this),
            { s, c, r -> apiInteractionScope.launch(block = CommonSdkSessionManagerClientSideDenyClosure(this, s, c, r)) }
        )

    val sender: Sender = Sender(
        xpointApi,
        environment,
        services.currentTimeMillis,
        CommonSdkSenderClosure(serverTimeEstimator),
        apiInteractionContext
    )

    // Channel with metric records. Everything that is in it will be sent
    private val metricChannel = Channel<MetricRequest>(Channel.UNLIMITED).freeze()

    /**
     * The checker gets the unlimited metric channel, and sendMetrics drains that same channel, so
     * a send from the checker never suspends on capacity.
     */
    internal val checker: Checker =
        Checker(
            xpointApi,
            environment,
            metricChannel,
            services.currentTimeMillis,
            services.delayWrapper,
            apiInteractionContext
        )
    /**
     * Returned through getActionExecutor, which subclasses may override.
     */
    private val actionExecutor = ActionExecutorImpl(services.currentTimeMillis)

    /**
     * The scheduler also receives two closures built over this instance, besides the sender,
     * checker and pinger built above.
     */
    val actionScheduler: ActionScheduler =
        ActionScheduler(
            environment,
            sender,
            checker,
            pinger,
            CommonSdkActionSchedulerSendMetricsClosure(this),
            CommonSdkActionSchedulerUpdateAndSendClosure(this),
            services.currentTimeMillis,
        )

    /**
     * Starts as true; it is exposed unchanged by getConnectivityStatusFlow.
     */
    internal val connectivityStatusFlow = MutableStateFlow(true)

    // This section is responsible for "implicit session" support:
    // "session key" and "session"
    private val implicitSessionId = AtomicReference<String?>(null)
    /**
     * Key of the session last passed to updateDefaultSession; defaultSession() builds a fresh
     * session object from it, and logout does not clear it.
     */
    private val defaultSessionKeyRef = AtomicReference<SessionKey?>(null)

    // caches for availability checks
    private val availableAreasCache = CasMap.forCache<Any, List<XpointSdkApi.JurisdictionArea>>()
    /**
     * Per withCache's receiver type, each entry stores a Long beside the value; this cache's value
     * type is nullable.
     */
    private val suitableAreasCache = CasMap.forCache<Any, XpointSdkApi.JurisdictionAreas?>()
    /**
     * Keyed by client key, brand and the area's id and name, so a null area and each distinct area
     * get separate entries.
     */
    private val gameTypesCache = CasMap.forCache<Any, List<GameType>>()

    /**
     * Runs after every property above is built, so the network callback can reach sessionManager
     * and actionScheduler; logSubmitter is declared below and is not yet set here.
     */
    init {
        // Produces "xpoint-sdk-native/<version> <platform>/<osVersion>"; updateUserAgent later
        // replaces it with a web form.
        xpointApi.userAgent = "xpoint-sdk-native/${BuildInfo.version()} " +
                "${environment.platform}/${environment.osVersion()}"
        logger.i("-->> new sdk instance")
        // The handler is wrapped by debounced with a 3-second window; it forces a ping for every
        // active session and then runs a connectivity check on the API scope.
        environment.setNetworkAvailabilityCallback(
            debounced(3.seconds, {
                logger.i("Network Watch: network changed - forcing ping")
                sessionManager.activeSessions().forEach {
                    actionScheduler.addSendPingAction(it, true)
                }
                apiInteractionScope.launch(block = CommonSdkConnectivityCheckClosure(this))
            })
        ).exceptionOrNull()?.also {
            logger.i("Network Watch: failed to start listen")
        }
        // Launched on the API scope, so the constructor does not wait for stored deny results to
        // be submitted.
        trySubmitStoredResults()
    }

    /**
     * deviceId() reads the environment's serial number once, when this property is created.
     */
    private val logSubmitter =
        LogSubmitter(apiInteractionScope, xpointApi, deviceId(), environment.platform)

    /**
     * This overload uses the raw client key as cache key, while the brand overload uses
     * keyOf(clientKey, clientBrand).
     */
    override fun availableJurisdictionAreas(clientKey: String): List<XpointSdkApi.JurisdictionArea> =
        availableAreasCache.withCache(clientKey) {
            doApiCall(CommonSdkAvailableJurisdictionAreasClosure(clientKey, this))
        }

    override fun defaultSession(clientKey: String, userId: String): XpointSdkApi.Session =
        defaultSession(clientKey, userId, null)

    override fun defaultSessionWithId(clientKey: String, userId: String, sessionId: String): XpointSdkApi.Session =
        defaultSessionWithId(
            clientKey,
            userId,
            sessionId,
            null
        )

    override fun externalSession(
        clientKey: String,
        userId: String,
        externalSessionId: String
    ): XpointSdkExtendedApi.Session = session(clientKey, userId, externalSessionId, null)

    fun liteCheck() : CheckResult = liteCheck(false)

    override fun session(clientKey: String, userId: String): XpointSdkExtendedApi.Session =
        session(clientKey, userId, null, null)

    /**
     * Creating the session is followed by updateDefaultSession, which stops the previous default's
     * periodic checker only if the key changed.
     */
    override fun defaultSession(
        clientKey: String,
        userId: String,
        clientBrand: String?
    ): XpointSdkApi.Session = session(clientKey, userId, clientBrand).also(::updateDefaultSession)

    override fun defaultSessionWithId(
        clientKey: String,
        userId: String,
        sessionId: String,
        clientBrand: String?
    ): XpointSdkApi.Session = externalSession(clientKey, userId, sessionId, clientBrand).also(::updateDefaultSession)

    override fun externalSession(
        clientKey: String,
        userId: String,
        externalSessionId: String,
        clientBrand: String?
    ): XpointSdkExtendedApi.Session = session(clientKey, userId, externalSessionId, clientBrand)

    /**
     * runBlocking is given no context, so it runs on and blocks the caller's thread. It throws
     * when the top-level client key or user id is missing, and it copies the top-level custom data
     * onto the session before running the lite check.
     */
    fun liteCheck(force: Boolean) : CheckResult = runBlocking {
        val key = sessionKeyForImplicitSession()
        val session = sessionManager.createOrGetForStarting(key, false).first
        session.customDataRef.value = customDataReference.value // set session custom data according to the top level data
        session.updateListener(listener)
        // A new session object is built over the same key that was just started; check(force)
        // gives the result.
        sessionObject(key).checkerLite().check(force)
    }

    override fun session(clientKey: String, userId: String, clientBrand: String?): XpointSdkExtendedApi.Session =
        session(clientKey, userId, null, clientBrand)

    /**
     * Create an object for the session params.
     */
    private fun session(
        clientKey: String,
        userId: String,
        externalSessionId: String?,
        clientBrand: String?,
    ): XpointSdkExtendedApi.Session {
        // An empty brand becomes null, so "" and null give equal keys here, whereas
        // updateClientBrand throws on "".
        val brand = clientBrand?.let { if (clientBrand.isEmpty()) null else clientBrand }
        // The stored SessionKey keeps only the stripped key; the environment goes in its own
        // field.
        val (k, env) = EnvironmentType.splitRawKey(clientKey)
        return sessionObject(
            SessionKey(
                clientKey = k,
                clientBrand = brand,
                userId = userId,
                sessionId = externalSessionId,
                environmentType = env
            )
        )
    }

    override fun availableJurisdictionAreas(clientKey: String, clientBrand: String) : List<XpointSdkApi.JurisdictionArea> =
        availableAreasCache.withCache(keyOf(clientKey, clientBrand)) {
            doApiCall(CommonSdkAvailableJurisdictionAreasForBrandClosure(clientKey, this, clientBrand))
        }

    /**
     * Null until defaultSession or defaultSessionWithId has been called.
     */
    override fun defaultSession(): XpointSdkApi.Session? =
        defaultSessionKeyRef.value?.let { sessionObject(it) }

    /**
     * Runs an api call blocking on the api context; any exception is logged and rethrown as [XpointSdkException].
     */
    @Suppress("UNCHECKED_CAST")
    internal fun <T> doApiCall(block: suspend (CoroutineScope) -> Any?): T {
        // The closure running inside runBlocking writes its outcome into these two references,
        // which are read after it returns.
        val result = AtomicReference<Any?>(null)
        val ex = AtomicReference<Throwable?>(null)
        // The caller's thread blocks while the block runs in the XpointApi context.
        runBlocking(apiInteractionContext, CommonSdkDoApiCallClosure(result, block, ex))
        val error = ex.value
        // Any captured error is logged in full but rethrown as XpointSdkException carrying only
        // its message.
        if (error != null) {
            logger.e("Exception happened during api call", error)
            throw XpointSdkException(error.message)
        }
        // The cast to T is unchecked, so a wrong type fails where the caller uses it; a null
        // result with no error fails the !! check.
        return result.value!! as T
    }

    /**
     * Drop implicit session. Used during [logout].
     */
    fun dropImplicitSession() {
        // The session is stopped before its id is cleared; with no implicit session only the clear
        // happens.
        implicitSession()?.stop()
        implicitSessionId.value = null
    }

    /**
     * Return implicit session. Used in [checkResult], [setExternalGps] and [wageringEnd].
     */
    private fun implicitSession() = implicitSessionId.value?.let { sessionManager.getBy(it) }

    /**
     * The login closure runs inside wrapExceptionIfNeeded, but updateClientBrand runs after it
     * unwrapped, so an empty brand throws RuntimeException after the login work has run.
     */
    open fun login(userId: String, client: String? = null, clientBrand: String? = null) {
        wrapExceptionIfNeeded(CommonSdkLoginClosure(userId, client, this, customDataReference.value))
        updateClientBrand(clientBrand)
    }

    /**
     * Returns as soon as the drain coroutine is launched.
     */
    internal suspend fun sendMetrics(session: tech.solnovia.sdk.Session) {
        // Drain the metric channel in the background, ignoring failed submissions
        apiInteractionScope.launch {
            // The loop ends when the channel looks empty; each failed submission is swallowed by
            // runCatching, so later requests are still sent.
            while (!metricChannel.isEmpty) {
                val request = metricChannel.receive()
                runCatching { xpointApi.metrics(session, request) }
            }
        }
    }

    /**
     * Session key for a session against which an implicit session will work.
     */
    private fun sessionKeyForImplicitSession(localSessionId: String? = null): SessionKey {
        val key = clientReference.value
        // The client key is checked first, so when both values are missing the RuntimeException
        // wins over UserIdNotSpecifiedException.
        if (key.isNullOrEmpty()) {
            throw RuntimeException("Client key should be specified")
        }
        val userId = userIdReference.value
        if (userId.isNullOrEmpty()) {
            throw UserIdNotSpecifiedException()
        }
        // An empty brand becomes null, and the environment is read at call time, so later updates
        // affect only keys built afterwards.
        return SessionKey(
            clientKey = key,
            clientBrand = clientBrandReference.value?.takeIf { it.isNotEmpty() },
            userId = userId,
            sessionId = localSessionId,
            environmentType = environmentTypeReference.value,
        )
    }

    /**
     * Get an object using session parameters.
     */
    private fun sessionObject(key: SessionKey): CommonSdkSessionObject =
        CommonSdkSessionObject(this, key).freeze()

    /**
     * Try to submit stored check results in the background.
     */
    internal fun trySubmitStoredResults() = apiInteractionScope.launch {
        // Throwable is caught, so any failure is only logged and does not reach
        // apiInteractionScope's job.
        try {
            clientSideDenySubmitter.trySubmitStored()
        } catch (e: Throwable) {
            logger.i("Submission failed", e)
        }
    }

    /**
     * Coordinates and device info are refreshed before sending so the sender sees them. The second
     * send argument is true only on "ANDROID" when an app send is needed, and appSendNeeded is
     * read again after the send to decide whether to schedule an app send action.
     */
    internal suspend fun updateAndSend(session: tech.solnovia.sdk.Session, pingOnly: Boolean) {
        with(environment) {
            updateCoordinateInfoIfNeeded(pingOnly, session.workPeriod(), session.metricCollector)
            updateDeviceInfoIfNeeded(
                session.workPeriod(),
                pingOnly,
                session.appSendNeeded(),
                session.metricCollector,
            )
        }

        sender.send(
            session,
            environment.platform == "ANDROID" && session.appSendNeeded(),
        )

        if (session.appSendNeeded()) {
            actionScheduler.addAppSendAction(session)
        }
    }

    fun stop() {
    }

    private fun updateDefaultSession(s: XpointSdkExtendedApi.Session) {
        // The key is rebuilt from the session's accessors, splitting the environment off its
        // client key again.
        val pair = EnvironmentType.splitRawKey(s.clientKey())
        val newKey = SessionKey(
            clientKey = pair.first,
            clientBrand = s.clientBrand(),
            userId = s.userId(),
            sessionId = s.sessionId(),
            environmentType = pair.second,
        )
        val oldKey = defaultSessionKeyRef.value
        // Passing the same session again keeps its checker running; only a different key stops the
        // old default's periodic checker.
        if (newKey != oldKey) {
            oldKey?.let { sessionObject(it).periodicChecker().stop() }
            defaultSessionKeyRef.value = newKey
        }
    }

    /**
     * Get suitable jurisdiction areas.
     */
    override fun suitableJurisdictionArea(
        clientKey: String,
        clientBrand: String?,
    ): XpointSdkApi.JurisdictionAreas? = suitableAreasCache.withCache(keyOf(clientKey, clientBrand)) {
        doApiCall(CommonSdkSuitableJurisdictionAreaClosure(this, clientKey, clientBrand))
    }

    /**
     * Get available gaming types for client configuration.
     */
    override fun availableGameTypes(
        clientKey: String,
        clientBrand: String?,
        area: XpointSdkApi.JurisdictionArea?
    ): List<GameType> = gameTypesCache.withCache(keyOf(clientKey, clientBrand, area?.id, area?.name)) {
        doApiCall(CommonSdkAvailableGameTypesClosure(clientKey, this, area, clientBrand))
    }

    override fun buildVersion(): String = BuildInfo.version()

    /**
     * A trailing "+" followed by digits is removed, e.g. "X.Y+123" becomes "X.Y"; buildVersion
     * keeps it.
     */
    override fun version(): String = BuildInfo.version().replace(Regex("[+]\\d+$"), "")

    override fun isClientKeyValid(clientKey: String) : Boolean {
        // Exceptions other than XpointSdkException come back as XpointSdkException.
        return wrapExceptionIfNeeded(CommonSdkIsClientKeyValidClosure(clientKey, this))
    }
    
    override fun isClientKeyValidUnsafe(clientKey: String) : Boolean {
        // Runs blocking on the caller's thread with no API context, and any exception propagates
        // unwrapped.
        return runBlocking(block = CommonSdkIsClientKeyValidUnsafeClosure(clientKey, this))
    }

    override fun connectionStatusCallback(callback: (Boolean) -> Unit) {
        state.setConnectionStatusCallback(callback)
    }

    /**
     * The SDK is frozen before any work. Only the launch is timed, because environment init and
     * key validation run later in GlobalScope, so onDone is called before they finish. State moves
     * to LOGGED_CONNECTING only if both a user id and a client key are already set.
     */
    open fun start(onDone: () -> Unit, onFail: (String) -> Unit) {
        this.freeze()
        try {
            val timed = measureTimedValue {
                logger.d { "-->> init" }

                val key = clientReference.value
                if (userIdReference.value != null && key != null)
                    state.update(LOGGED_CONNECTING)

                GlobalScope.launch {
                    try {
                        // A failed init is logged, and the key validation below still runs; a null
                        // key is sent as "def".
                        environment.init()
                    } catch (t: Throwable) {
                        logger.e("Environment initialization failed", t)
                    }
                    clientConfigService.isClientKeyValid(
                        key ?: "def",
                        environmentTypeReference.value.routingServiceURL,
                    )
                }
            }
            logger.d { "Done checker initialization in ${timed.duration.inWholeSeconds} seconds" }
            onDone()
        } catch (t: Throwable) {
            logger.e(t) { "Error on start" }
            onFail(t.message.toString())
        }
    }

    override fun startDataCollection() {
        checkIfInitiated()
    }

    /**
     * Stops every active session, not only the implicit one.
     */
    override fun stopPeriodicSessions() {
        sessionManager.activeSessions().forEach { it.stop() }
    }

    /**
     * The state goes to LOGGED_CONNECTED only if an implicit session existed, but the id is
     * cleared in every case. Exceptions go to onException, so wrapExceptionIfNeeded sees only what
     * the callbacks themselves throw.
     */
    open fun wageringEnd(onDone: (() -> Unit)? = null, onException: ((Exception) -> Unit)? = null) =
        wrapExceptionIfNeeded {
            try {
                logger.d { "-->> wageringEnd" }
                implicitSession()?.let {
                    it.stop()
                    state.update(LOGGED_CONNECTED)
                }
                implicitSessionId.value = null
                onDone?.invoke()
            } catch (e: Exception) {
                onException?.invoke(e)
            }
        }

    override fun deviceId(): String = environment.serialNumber()

    fun wageringStart(
        onDone: (() -> Unit)? = null,
        onException: ((Exception) -> Unit)? = null,
        externalSessionId: String? = null,
        webClientVersion: String? = null,
    ) {
        wrapExceptionIfNeeded {
            try {
                // The external id becomes the key's session id; a missing client key or user id
                // throws here and reaches onException.
                val key = sessionKeyForImplicitSession(externalSessionId)
                val s = sessionObject(key)
                s.webVersion(webClientVersion)
                    .customData(customDataReference.value)
                    .periodicChecker()
                    .start(CommonSdkWageringStartClosure)
                // The id is recorded only after the periodic checker started, so a failed start
                // leaves no implicit session.
                implicitSessionId.value = s.sessionId()
                onDone?.invoke()
            } catch (e: Exception) {
                onException?.invoke(e)
            }
        }
    }

    /**
     * The schedule callback is registered before environment.checkIfInitiated runs, so it is in
     * place before that call.
     */
    internal open fun checkIfInitiated() {
        environment.setScheduleSendCallback {
            sessionManager.activeSessions().forEach { session ->
                val interval = session.clientConfig?.getIntFeature("send-max-interval")
                val nextCheck = session.nextIntervalCheckTime()
                // With "send-max-interval" at 60 and the next check 90000 ms away, 90000 >= 60000
                // and the session is skipped; at 30000 ms it gets a send-info action now. Sessions
                // lacking the feature or a next check time always get one.
                if (nextCheck != null && interval != null) {
                    val d = nextCheck - services.currentTimeMillis()
                    // skip sessions whose next check is at least the max send interval away
                    if (d >= interval.seconds.inWholeMilliseconds) {
                        return@forEach
                    }
                }
                actionScheduler.addSendInfoActionNow(session)
            }
        }
        environment.checkIfInitiated()
    }

    fun updateClientKey(clientKeyRaw: String) {
        val (key, env) = EnvironmentType.splitRawKey(clientKeyRaw)

        // State moves to LOGGED_CONNECTING only when the key really changes, the state is not
        // logged in and a non-blank user id is set. The environment is compared and updated
        // separately.
        if (clientReference.value != key) {
            clientReference.value = key // update it from the sub-key
            if (!state.isLoggedIn() && !userIdReference.value.isNullOrBlank())
                state.update(LOGGED_CONNECTING)
        }
        if (environmentTypeReference.value != env) {
            environmentTypeReference.value = env
        }
    }

    fun updateClientBrand(clientBrand: String?) {
        // Null is allowed and clears the brand; only "" is rejected.
        if (clientBrand != null && clientBrand == "")
            throw RuntimeException("Client brand should be either null or non-empty string")
        if (clientBrandReference.value != clientBrand) {
            clientBrandReference.value = clientBrand
        }
    }

    fun updateUserId(userId: String) {
        if (userIdReference.value != userId) {
            userIdReference.value = userId
            // Mirrors updateClientKey: only a changed user id, with a non-blank client key and the
            // state not logged in, moves to LOGGED_CONNECTING.
            if (!state.isLoggedIn() && !clientReference.value.isNullOrBlank())
                state.update(LOGGED_CONNECTING)
        }
    }

    fun updateCustomData(data: String?) {
        if (customDataReference.value != data) {
            customDataReference.value = data
        }
    }

    fun reconnect() {
        // Does nothing unless the state reports a connection error; the validation call then
        // passes true as its third argument.
        if (state.sdkState.isConnectionError()) {
            GlobalScope.launch {
                clientConfigService.isClientKeyValid(
                    clientReference.value ?: "def",
                    environmentTypeReference.value.routingServiceURL,
                    true,
                )
            }
        }
    }

    protected fun runAsync(block: suspend CoroutineScope.() -> Unit) {
        apiInteractionScope.launch(block = CommonSdkRunAsyncClosure(block))
    }

    fun logout() {
        logger.d { "-->> logout" }

        // All top-level identity is cleared, but the caches and the default session key remain.
        userIdReference.value = null
        customDataReference.value = null
        clientReference.value = null
        clientBrandReference.value = null
        environmentTypeReference.value = EnvironmentType.PROD
        dropImplicitSession()
        // Set after the implicit session is dropped.
        state.update(SLEEP_CONNECTED)
    }

    /**
     * XpointSdkException passes through as is, other Exceptions are converted keeping only the
     * message, and Throwables that are not Exceptions pass through untouched.
     */
    internal fun <T> wrapExceptionIfNeeded(block: () -> T) : T {
        return try {
            block()
        } catch (e: XpointSdkException) {
            throw e
        } catch (e: Exception) {
            throw XpointSdkException(e.message)
        }
    }

    private fun <Key, Value> CasMap<Key, Pair<Value, Long>>.withCache(
        key: Key,
        block: () -> Value,
    ): Value = runBlocking(block = CommonSdkWithCacheClosure(this@withCache, key, this@CommonSdk, block))

    override fun host(clientKey: String) : String {
        // Blocks the caller while the closure runs in the API context.
        return runBlocking(apiInteractionContext, CommonSdkHostClosure(clientKey, this))
    }

    override fun activeSessions(): List<XpointSdkExtendedApi.Session> {
        // Each call builds new session objects from the manager's session keys.
        return sessionManager.activeSessions().map { sessionObject(it.key) }
    }


    override fun enableAutoLogSubmission() {
        logSubmitter.scheduleSubmission()
    }

    open fun doOnNoActiveSessions() {
        environment.doOnNoActiveSessions()
    }

    override fun updateUserAgent(userAgent: String) {
        val platform = environment.platform
        val osVersion = environment.osVersion()
        // Replaces the native agent set in init with a web prefix followed by the caller's string.
        xpointApi.userAgent = "xpoint-sdk-web/${BuildInfo.version()} $platform/$osVersion $userAgent"
    }

    override fun sessionById(sessionId: String): XpointSdkExtendedApi.Session? =
        sessionManager.getBy(sessionId)?.let { sessionObject(it.key) }

    fun getAppStatus(): AppStatus {
        val activeSessions = sessionManager.activeSessions()
        val activeSession = activeSessions.isNotEmpty()
        // host() blocks in the API context. lastActiveSession reflects the top-level references,
        // not a session, and isActive is true when any session is active.
        return AppStatus(
            logged = state.isLoggedIn(),
            activeSession = activeSession,
            sdkVersion = BuildInfo.version(),
            host = host(this.clientReference.value ?: "def"),
            lastActiveSession = AppStatus.Session(
                userId = userIdReference.value,
                clientKey = clientReference.value,
                clientBrand = clientBrandReference.value,
                customData = customDataReference.value,
                isActive = activeSession
            ),
            activeSessions = activeSessions.map { s ->
                AppStatus.Session(
                    userId = s.userId,
                    clientKey = s.clientKey,
                    clientBrand = s.clientBrand,
                    customData = s.customData,
                    isActive = true
                )
            }
        )
    }

    /**
     * Last check result of the implicit session paired with its JWT.
     */
    open fun checkResultWithJWT(): Pair<CheckResult, String?> {
        val res = checkResult()
        // The pair is frozen before it is returned.
        return (res to res.jwt).freeze()
    }

    /**
     * Take last check result from the implicit session
     */
    fun checkResult(): CheckResult = implicitSession()?.lastResult(true)
        ?: emptyCheckResult

    internal fun setAdditionalListener(l: StateListener) = listener.setAdditionalListener(l)

    override fun loggingCallback(minSeverity: Severity, callback: (String) -> Unit) {
        LoggerProvider.addWriter(minSeverity, CommonSdkLoggingCallbackClosure(callback))
    }

    /**
     * Returns null and does nothing when there is no implicit session.
     */
    fun setExternalGps(latitude: Double, longitude: Double, horizontalAccuracy: Double, timestamp: Long) = implicitSession()?.additionalGps(latitude, longitude, horizontalAccuracy, timestamp)

    /**
     * SDK state change flow.
     */
    fun getSdkStateFlow() = listener.sdkStateFlow

    /**
     * [CheckResult] flow.
     */
    fun getCheckResultFlow() = listener.checkResultFlow

    /**
     * [Pair] of [CheckResult] and [String] (JWT token) flow.
     */
    fun getCheckResultPairFlow() = listener.checkResultPairFlow

    /**
     * Flow with additional information about checker state.
     */
    fun getInfoFlow() = listener.infoFlow

    fun getConnectivityStatusFlow() = connectivityStatusFlow

    internal fun getLogSubmitter() = logSubmitter

    protected fun getApiInteractionScope(): CoroutineScope = apiInteractionScope

    internal open fun getActionExecutor(): ActionExecutor = actionExecutor

    /**
     * As a LoggerProvider, the companion supplies the logger used throughout this class.
     */
    internal companion object : LoggerProvider() {
        val JURISDICTION_CACHE_TIME = 60.seconds
    }
}
