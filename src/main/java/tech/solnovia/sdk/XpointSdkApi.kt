package tech.solnovia.sdk

import kotlinx.serialization.Serializable
import logging.LogLevel

interface XpointSdkApi {
    fun version(): String

    fun host(clientKey: String): String

    /**
     * @return boolean flag
     *
     */
    fun isClientKeyValid(clientKey: String): Boolean

    fun deviceId(): String

    fun updateUserAgent(newUserAgent: String)

    fun loggingCallback(logLevel: LogLevel, callback: (String) -> Unit)

    /**
     * Set handler to be notified about connection status
     */
    fun connectionStatusCallback(callback: (Boolean) -> Unit)

    fun startDataCollection()

    fun availableJurisdictionAreas(clientKey: String): List<JurisdictionArea>

    /**
     * A null result and a null preferableArea are separate cases; candidateAreas can still hold
     * entries when no area is preferred.
     */
    fun suitableJurisdictionArea(clientKey: String, brand: String?): JurisdictionAreas?
    fun availableJurisdictionAreas(clientKey: String, brand: String): List<JurisdictionArea>
    /**
     * Brand and area may both be null in this signature.
     */
    fun availableGameTypes(clientKey: String, brand: String?, area: JurisdictionArea?): List<GameType>

    /**
     * Returns the default session, if there is one
     */
    fun defaultSession(): Session?

    /**
     * @return instance of the session
     */
    fun defaultSession(clientKey: String, userId: String): Session
    fun defaultSession(clientKey: String, userId: String, customData: String?): Session
    /**
     * The caller supplies the session id here; the overloads without it take none.
     */
    fun defaultSessionWithId(clientKey: String, userId: String, sessionId: String): Session
    fun defaultSessionWithId(clientKey: String, userId: String, sessionId: String, customData: String?): Session

    /**
     * The setters return Session so calls can be chained.
     */
    interface Session {
        fun clientKey(): String
        fun userId(): String
        fun sessionId(): String
        fun clientBrand(): String?
        fun jurisdictionArea(): XpointSdkApi.JurisdictionArea?
        fun jurisdictionArea(area: XpointSdkApi.JurisdictionArea?): Session
        fun customData(): String?
        fun customData(customData: String?): Session
        fun checker(): XpointSdkApi.Checker
        fun checkerLite(): XpointSdkApi.Checker

        fun periodicChecker(): XpointSdkApi.PeriodicChecker

        fun deleteSession()
    }

    interface Checker {
        fun check(): CheckResult

        fun check(force: Boolean): CheckResult
    }

    interface PeriodicChecker {
        /**
         * Starts periodic checks
         */
        fun start(callback: (CheckResult) -> Unit)

        /**
         * Set callback to be notified about results
         *
         * @param callback - function to be executed on each check
         */
        fun resultCallback(callback: ((CheckResult) -> Unit)?)

        /**
         * Stops periodic checks
         */
        fun stop()

        /**
         * Indicate whether periodic checking is running
         *
         * @return logical flag
         */
        fun isActive(): Boolean

        /**
         * Set delay between batches
         */
        fun timeout(delayBetweenBatchesInMillis: Long): PeriodicChecker

        /**
         * Provide last check result.
         */
        fun lastResult(): CheckResult
    }

    /**
     * Property names are the default serialized field names, so renaming one changes the encoded
     * form.
     */
    @Serializable
    data class JurisdictionArea(val id: String, val name: String)

    @Serializable
    data class JurisdictionAreas(
        val preferableArea: JurisdictionArea?,
        val candidateAreas: List<JurisdictionArea>,
    )
}
