/*
 * Extends the base SDK contract with a build version, session lookup by id, a list of active
 * sessions and more ways to create sessions, plus a Session subtype that adds web version, user
 * agent and extra GPS inputs.
 */
package tech.solnovia.sdk

interface XpointSdkExtendedApi : XpointSdkApi {
    /**
     * @return boolean flag
     *
     */
    fun isClientKeyValidUnsafe(clientKey: String): Boolean

    fun buildVersion(): String

    fun sessionById(sessionId: String): Session?

    fun session(clientKey: String, userId: String): Session

    fun activeSessions(): List<Session>

    /**
     * @return instance of the session
     */
    fun session(clientKey: String, userId: String, customData: String?): Session

    /**
     * Creates session for the given external session id
     *
     * @return instance of the session
     */
    fun externalSession(clientKey: String, userId: String, sessionId: String): Session
    fun externalSession(clientKey: String, userId: String, sessionId: String, customData: String?): Session

    interface Session : XpointSdkApi.Session {
        /**
         * Returns the base Session type, so chained calls lose access to these extended methods.
         */
        fun webVersion(version: String?): XpointSdkApi.Session
        fun userAgent(userAgent: String?): XpointSdkApi.Session
        /**
         * Returns nothing, unlike the two setters above, so it cannot be chained.
         */
        fun additionalGps(
            latitude: Double, longitude: Double, horizontalAccuracy: Double,
            timeStamp: Long,
        )
    }

    fun stopPeriodicSessions()

    fun enableAutoLogSubmission()
}
