package tech.solnovia.sdk

import tech.solnovia.CasMap
import tech.solnovia.uuid

import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * Stores active sessions.
 */
class SessionManager(
    private val platform: String,
    private val appVersionFull: String,
    private val osVersion: String,
    private val serialNumberProvider: () -> String,
    private val currentTimeMillis: () -> Long,
    private val clientConfigService: ClientConfigService? = null,
    private val noActiveSessionsListener: () -> Unit,
    private val clientSideDenyListener: ((Session, CheckResult, String) -> Unit)? = null
) {
    /**
     * Maps client, user, sessionId to current session.
     */
    private val sessionsByKey = CasMap<SessionKey, Session>()

    /**
     * Maps client, user and client brand to session without sessionID.
     */
    private val sessionsByKeyWithoutSessionId = CasMap<SessionKey, Session>()

    private val sessionsById = CasMap<String, Session>()

    fun activeSessions(): Collection<Session> {
        return sessionsById.snapshot().values
            .filter { it.isActive() && it.hasStarted() }
    }

    fun createOrGet(sessionKey: SessionKey, timeout: Duration? = null): Session {
        val key: SessionKey
        if (sessionKey.sessionId == null) {
            sessionsByKeyWithoutSessionId.snapshot()[sessionKey]?.let { return it }
            key = sessionKey.copy(sessionId = uuid())
        } else {
            key = sessionKey
            sessionsByKey.snapshot()[sessionKey]?.let { return it }
            sessionsByKeyWithoutSessionId.snapshot()[sessionKey.copy(sessionId = null)]?.let { return it }
        }
        checkNotNull(key.sessionId)
        val session = Session(
            key, platform, osVersion, appVersionFull, serialNumberProvider(), currentTimeMillis, clientConfigService, timeout, {
                if (activeSessions().isEmpty()) {
                    noActiveSessionsListener()
                }
            },
            clientSideDenyListener
        )
        sessionsByKey[key] = session
        sessionsByKeyWithoutSessionId[key.copy(sessionId = null)] = session
        sessionsById[key.sessionId] = session
        return session
    }

    fun createOrGetForStarting(sessionKey: SessionKey, requireStarted: Boolean): Pair<Session, Boolean> {
        val session = createOrGet(sessionKey)

        if (requireStarted && !session.hasStarted()) return session to false

        return if (session.isActive()) {
            session to true
        } else {
            deleteSession(session)
            val checkTime = session.nextIntervalCheckTime()
            // Only a delay longer than 30 seconds is passed on to the new session
            val timeBeforeStart = checkTime
                ?.let { (it - currentTimeMillis()).toDuration(DurationUnit.MILLISECONDS) }
                ?.takeIf { it > 30.toDuration(DurationUnit.SECONDS) }
            val createdSession = createOrGet(
                if (timeBeforeStart != null) {
                    session.key
                } else {
                    sessionKey
                }, timeBeforeStart)
            createdSession.copyFields(session)
            createdSession to false
        }
    }

    fun deleteSession(sessionState: Session) {
        checkNotNull(sessionState.key.sessionId)
        sessionState.stop()
        sessionsByKey.remove(sessionState.key)
        sessionsByKeyWithoutSessionId.remove(sessionState.key.copy(sessionId = null))
        sessionsById.remove(sessionState.key.sessionId)
    }

    fun getBy(sessionId: String) = sessionsById.snapshot()[sessionId]
}
