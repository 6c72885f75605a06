/*
 * Sends a ping through XpointApi, builds the request from a Session or, without one, from
 * Environment and generated defaults, and feeds the round-trip timestamps into
 * ServerTimeEstimator. performPing moves State through tryConnecting, then finishConnecting on
 * success or failConnecting on any failure except HTTP 403, and rethrows every failure. doPing
 * calls it for a known session and reduces the outcome to one Boolean.
 */
package tech.solnovia.sdk

import io.ktor.client.plugins.ClientRequestException
import io.ktor.http.HttpStatusCode
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.withContext
import logging.LoggerProvider
import tech.solnovia.dto.ClientInfo
import tech.solnovia.dto.PingRequest
import tech.solnovia.dto.PingResponse
import tech.solnovia.dto.SystemInfo
import tech.solnovia.uuid
import unnamed.BuildInfo

class Pinger(
    private val state: State,
    private val xpointApi: XpointApi,
    private val environment: Environment,
    private val serverTimeEstimator: ServerTimeEstimator,
    private val currentTimeMillis: () -> Long,
    private val apiInteractionContext: CoroutineContext
) {

    internal suspend fun doPing(
        session: Session
    ): Boolean {
        // Any failure, including a 403 rethrown by performPing, yields true, as does a response
        // with a null code; otherwise the answer is isForceCheck on the code.
        return runCatching {
            performPing(
                session = session,
                clientKey = session.clientKey,
                maxAttempts = null,
                apiHost = session.apiHost,
            ).let { pingResponse ->
                pingResponse.code?.isForceCheck() ?: true
            }
        }.getOrDefault(true)
    }

    internal suspend fun performPing(
        session: Session?,
        clientKey: String,
        maxAttempts: Int?,
        apiHost: String
    ): PingResponse {
        state.tryConnecting()
        val result: Result<PingResponse> = kotlin.runCatching {
            // Start and end bracket only the API call, so request building and estimation are not
            // counted in the round trip.
            val start = currentTimeMillis()
            val pingResponse = withContext(apiInteractionContext) {
                xpointApi.pingapi(
                    body = pingRequest(session),
                    clientKey = session?.clientKey ?: clientKey,
                    maxAttempts = maxAttempts,
                    apiHost = apiHost
                )
            }
            val end = currentTimeMillis()
            serverTimeEstimator.estimateDifference(pingResponse.serverTime, start, end)
            // Reached only after estimation succeeds; if estimateDifference throws, the failure
            // branch below runs instead.
            state.finishConnecting()

            pingResponse
        }

        val exception = result.exceptionOrNull()
        // A 403 is neither logged nor marked as a failed connection, but getOrThrow still rethrows
        // it.
        if (null != exception && !isForbiddenException(exception)) {
            logger.w(exception) { "ping error" }
            state.failConnecting()
        }

        return result.getOrThrow()
    }

    /**
     * The safe cast makes every other exception type return false.
     */
    private fun isForbiddenException(e: Throwable): Boolean =
        e.let { it as? ClientRequestException }?.response?.status == HttpStatusCode.Forbidden

    /**
     * Without a session, installationId is a fresh uuid, userId is "ping" and customData is empty;
     * requestId is new on every call.
     */
    private fun pingRequest(session: Session?): PingRequest {
        // The same value is sent as both mobileVersion and sdkVersion.
        val mobileVersion = session?.mobileVersion ?: BuildInfo.version()
        return PingRequest(
            ClientInfo(
                installationId = session?.id ?: uuid(),
                requestId = uuid(),
                userId = session?.userId ?: "ping",
                serialNumber = environment.serialNumber(),
                appInfo = SystemInfo(
                    platform = environment.platform,
                    mobileVersion = mobileVersion,
                    jsVersion = session?.webClientVersion,
                    sdkVersion = mobileVersion,
                ),
                deviceInfo = environment.deviceInfo,
                clientBrand = session?.clientBrand,
                customData = session?.customData ?: "",
                ruleArea = session?.jurisdictionArea(),
            )
        )
    }

    companion object : LoggerProvider()
}
