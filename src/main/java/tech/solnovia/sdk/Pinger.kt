package tech.solnovia.sdk

import d5.c_2
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.withContext
import m5.w_2
import tech.solnovia.dto.ClientInfo
import tech.solnovia.dto.PingRequest
import tech.solnovia.dto.PingResponse
import tech.solnovia.dto.SystemInfo
import tech.solnovia.uuid
import unnamed.BuildInfo
import x0.p_2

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
            state.finishConnecting()

            pingResponse
        }

        val exception = result.exceptionOrNull()
        if (null != exception && !isForbiddenException(exception)) {
            val logger = logger
            if (logger.d().a() <= p_2.Warn) {
                logger.g(p_2.Warn, logger.e(), exception, "ping error")
            }
            state.failConnecting()
        }

        return result.getOrThrow()
    }

    private fun isForbiddenException(e: Throwable): Boolean =
        e.let { it as? c_2 }?.a()?.f() == w_2.c.i()

    private fun pingRequest(session: Session?): PingRequest {
        val mobileVersion_ = session?.mobileVersion ?: BuildInfo.version()
        return PingRequest(
            ClientInfo(
                installationId = session?.id ?: uuid(),
                nextInstallationId = uuid(),
                userId = session?.userId ?: "ping",
                serialNumber = environment.serialNumber(),
                appInfo = SystemInfo(
                    os = environment.platform,
                    mobileVersion = mobileVersion_,
                    webClientVersion = session?.webClientVersion,
                    readerVersion = mobileVersion_,
                ),
                deviceInfo = environment.deviceInfo,
                clientBrand = session?.clientBrand,
                customData = session?.customData ?: "",
                ruleArea = session?.jurisdictionArea(),
            )
        )
    }

    companion object : x0.c_2()
}
