/*
 * Calls the Xpoint HTTP service through one ktor client, with JSON bodies. Session-scoped
 * endpoints go through the session overload of post, which builds the URL from the session's
 * apiHost and passes its clientKey. That call reaches the core post, which adds the User-Agent,
 * client key and key-hash headers. Log upload, log signing and config lookup go to a routing base
 * URL, which a system property can override. Ping and config lookup run their request inside
 * repeatUnless, with runCatching turning each failure into a Result. The client sets
 * expectSuccess, so non-2xx statuses arrive as ResponseException, which isHTTPConflictError and
 * isNotFoundException inspect.
 */
package tech.solnovia.sdk

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.engine.HttpClientEngine
import io.ktor.client.plugins.HttpResponseValidator
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.ResponseException
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import logging.LoggerProvider
import tech.solnovia.dto.ApiResponse
import tech.solnovia.dto.AppItem
import tech.solnovia.dto.BatchedItems
import tech.solnovia.dto.CellItem
import tech.solnovia.dto.CheckStatus
import tech.solnovia.dto.ClientSideDenyRequest
import tech.solnovia.dto.CommonRequest
import tech.solnovia.dto.DeviceItem
import tech.solnovia.dto.ForceCheckStatusRequest
import tech.solnovia.dto.GameTypesRequest
import tech.solnovia.dto.GpsItem
import tech.solnovia.dto.Items
import tech.solnovia.dto.JurisdictionAreaDictionaryRequest
import tech.solnovia.dto.JurisdictionAreaRequest
import tech.solnovia.dto.MetricRequest
import tech.solnovia.dto.PcAppItem
import tech.solnovia.dto.PingRequest
import tech.solnovia.dto.PingResponse
import tech.solnovia.dto.SignLogsRequest
import tech.solnovia.dto.WiFiItem
import tech.solnovia.repeatUnless
import io.ktor.http.HttpStatusCode
import io.ktor.util.hex
import io.ktor.util.sha1

/**
 * Returns the lowercase hex SHA-1 of the salt followed by the lowercased key, so "AbC" and "abc"
 * give the same hash; the core post and the config lookup send it in the X-Client-Hash header.
 */
fun getHash(client: String): String {
    val salt = "HASH_SALT_PLACEHOLDER"
    return hex(sha1((salt + client.lowercase()).toByteArray()))
}

/**
 * Determines if an HTTP errored because of a resource conflict.
 */
fun isHTTPConflictError(error: Throwable?): Boolean {
    // A null error, or a Throwable that is not a ResponseException, yields a null status and
    // therefore false.
    val status = (error as? ResponseException)?.response?.status

    return status == HttpStatusCode.Conflict
}

/**
 * Determines if an object represents an NSURL cancellation exception (iOS).
 */
fun isNSURLCancellationException(error: Throwable?): Boolean {
    // Both substrings must appear in the message; a null error or a null message returns false.
    val message = error?.message ?: return false
    return message.contains("Domain=NSURLErrorDomain") && message.contains("cancelled")
}

/**
 * Determines if this exception represents a not found error that is produced when the resource could not be found.
 */
fun isNotFoundException(error: Throwable?): Boolean {
    // Used by the config lookup to stop retrying on 404, so an unknown client key fails on its
    // first attempt.
    val status = (error as? ResponseException)?.response?.status

    return status == HttpStatusCode.NotFound
}

/**
 * The Xpoint service client: one call per endpoint, JSON over the ktor client. The routing
 * service's base URL can be pointed elsewhere with the system property [ROUTING_URL_PROPERTY].
 */
class XpointApiImpl(
    private val currentTimeMillis: () -> Long,
    engine: HttpClientEngine,
) : XpointApi {

    /**
     * Read when each request is built, so a new value applies to every later call.
     */
    override var userAgent: String = "xpoint-sdk-native"

    private val client = HttpClient(engine) {
        // With this set, ktor throws a ResponseException for non-2xx responses instead of
        // returning them, which is what the status helpers above rely on.
        expectSuccess = true
        install(ContentNegotiation, XpointApiImplConfigureClientContentNegotiationClosure)
        install(HttpTimeout, XpointApiImplConfigureClientTimeoutClosure(TIMEOUT_MILLIS))
        HttpResponseValidator(XpointApiImplConfigureClientResponseValidatorClosure)
    }

    /**
     * The reified T picks the type the JSON response is decoded into, and B lets the
     * content-negotiation plugin serialize the body by its static type.
     */
    private suspend inline fun <reified T, reified B> post(url: String, clientKey: String, body: B): T =
        client.post(url) {
            header(HttpHeaders.UserAgent, userAgent)
            header(CLIENT_KEY_HEADER, clientKey)
            header(CLIENT_HASH_HEADER, getHash(clientKey))
            contentType(ContentType.Application.Json)
            setBody(body)
        }.body()

    /**
     * For example, apiHost "h" and path "gps" give "h/api/v1/gps"; apiHost must not end in a
     * slash, or the URL gets a double slash.
     */
    private suspend inline fun <reified T, reified B> post(session: Session, path: String, body: B): T =
        post("${session.apiHost}/api/v1/$path", session.clientKey, body)

    override suspend fun initForce(session: Session, request: CommonRequest): InitForceResponse =
        post(session, "init-force", request)

    override suspend fun jurisdictionArea(clientKey: String, request: JurisdictionAreaRequest, apiHost: String): JurisdictionAreaResponse =
        post("$apiHost/api/v1/jurisdiction-area", clientKey, request)

    /**
     * The response is decoded as ApiResponse and checked, but callers receive it only as Any.
     */
    override suspend fun gps(session: Session, items: Items<GpsItem>): Any = post<ApiResponse, _>(session, "gps", items)

    override suspend fun app(session: Session, items: BatchedItems<AppItem>): Any = post<ApiResponse, _>(session, "app", items)

    override suspend fun wifi(session: Session, items: BatchedItems<WiFiItem>): Any = post<ApiResponse, _>(session, "wifi", items)

    override suspend fun cells(session: Session, items: BatchedItems<CellItem>): Any = post<ApiResponse, _>(session, "cells", items)

    override suspend fun pcapp(session: Session, items: BatchedItems<PcAppItem>): Any = post<ApiResponse, _>(session, "pcapp", items)

    override suspend fun deviceinfo(session: Session, items: Items<DeviceItem>): Any = post<ApiResponse, _>(session, "deviceinfo", items)

    override suspend fun checkStatus(session: Session, request: CommonRequest): CheckStatus =
        post(session, "check-status", request)

    /**
     * Uses a derived client configuration, adds the current time as a timestamp query parameter,
     * and returns whether the status was 2xx, typed as Any.
     */
    override suspend fun sendLogs(logs: ByteArray, environment: String, deviceId: String, appId: String?, buildId: String?, platform: String): Any =
        client.config(XpointApiImplSendLogsClosure).post("${routingBase(EnvironmentType.PROD.routingServiceURL)}/logs") {
            header(HttpHeaders.UserAgent, userAgent)
            logParameters(environment, deviceId, appId, buildId, platform)
            parameter("timestamp", currentTimeMillis())
            setBody(logs)
        }.status.isSuccess()

    /**
     * Returns true only if the status is 2xx and the trimmed body is exactly "true"; any other
     * body gives false.
     */
    override suspend fun shouldSendLogs(environment: String, deviceId: String, appId: String?, buildId: String?, platform: String): Boolean =
        client.config(XpointApiImplShouldSendLogsClosure).get("${routingBase(EnvironmentType.PROD.routingServiceURL)}/logs/should-send") {
            header(HttpHeaders.UserAgent, userAgent)
            logParameters(environment, deviceId, appId, buildId, platform)
        }.let { it.status.isSuccess() && it.bodyAsText().trim() == "true" }

    private fun HttpRequestBuilder.logParameters(environment: String, deviceId: String, appId: String?, buildId: String?, platform: String) {
        parameter("environment", environment)
        parameter("deviceId", deviceId)
        // ktor's parameter skips null values, so a null appId or buildId leaves that query
        // parameter out.
        parameter("appId", appId)
        parameter("buildId", buildId)
        parameter("platform", platform)
    }

    override suspend fun metrics(session: Session, request: MetricRequest): Any = post<ApiResponse, _>(session, "metrics", request)

    override suspend fun gameTypes(clientKey: String, request: GameTypesRequest, apiHost: String): GameTypesResponse =
        post("$apiHost/api/v1/game-types", clientKey, request)

    /**
     * A null maxAttempts means one attempt. Each attempt's exception is caught as a failed Result,
     * success ends the loop, and getOrThrow rethrows the last failure.
     */
    override suspend fun pingapi(body: PingRequest, clientKey: String, maxAttempts: Int?, apiHost: String): PingResponse =
        repeatUnless({ runCatching { post<PingResponse, _>("$apiHost/api/v1/ping", clientKey, body) } }, maxAttempts ?: 1) {
            it.isSuccess
        }.getOrThrow()

    override suspend fun forceResult(session: Session, request: ForceCheckStatusRequest): CheckStatusResponse =
        post(session, "force-result", request)

    override suspend fun jurisdictionAreaDictionary(clientKey: String, request: JurisdictionAreaDictionaryRequest, apiHost: String): JurisdictionAreaDictionaryResponse =
        post("$apiHost/api/v1/jurisdiction-areas", clientKey, request)

    override suspend fun submitMissingResult(clientKey: String, request: ClientSideDenyRequest, apiHost: String): ApiResponse =
        post("$apiHost/api/v1/missing-result", clientKey, request)

    /**
     * The deviceId takes the place of the client key here, so both X-Client-Key and X-Client-Hash
     * are derived from the device id.
     */
    override suspend fun signLogs(request: SignLogsRequest, deviceId: String): SignLogsResponse =
        post("${routingBase(EnvironmentType.PROD.routingServiceURL)}/logs/sign", deviceId, request)

    /** The client configuration of a key as JSON text; an unknown key fails with not found. */
    override suspend fun resolveRoutedEnvironment(clientKey: String, routingServiceUrl: String): String =
        repeatUnless({
            // Sends no X-Client-Key header, only the hash; the loop ends when the failed-closure
            // rejects the Result or when the failure is a 404.
            runCatching {
                client.get("${routingBase(routingServiceUrl)}/config/$clientKey") {
                    header(HttpHeaders.UserAgent, userAgent)
                    header(CLIENT_HASH_HEADER, getHash(clientKey))
                }.bodyAsText()
            }
        }, ROUTING_ATTEMPTS) { !XpointApiImplResolveRoutedEnvironmentFailedClosure(it) || isNotFoundException(it.exceptionOrNull()) }
            .getOrThrow()

    /**
     * Also supplies the logger the Xpoint service client's calls use.
     */
    companion object : LoggerProvider() {
        /** System property with the routing service's base URL, in place of the environment's own. */
        const val ROUTING_URL_PROPERTY = "xpoint.routing.url"
        private const val CLIENT_KEY_HEADER = "X-Client-Key"
        private const val CLIENT_HASH_HEADER = "X-Client-Hash"
        private const val TIMEOUT_MILLIS = 30_000L
        // Attempt count for resolveRoutedEnvironment; pingapi takes its count from the caller.
        private const val ROUTING_ATTEMPTS = 3

        // The system property, when set, wins over the argument. The trailing slash is dropped so
        // that "base/" plus "/logs" gives "base/logs".
        private fun routingBase(routingServiceUrl: String): String =
            (System.getProperty(ROUTING_URL_PROPERTY) ?: routingServiceUrl).removeSuffix("/")
    }
}
