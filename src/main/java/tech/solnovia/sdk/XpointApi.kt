/*
 * Declares the suspend network calls the SDK makes to its backend, so they must run inside a
 * coroutine. Most calls are bound to a Session and either upload collected items (GPS, apps,
 * Wi-Fi, cells, PC apps, device info) or query and force check status. The jurisdiction,
 * game-type, ping and missing-result calls take a client key and an explicit API host instead. The
 * log calls take environment, device and build identifiers.
 */
package tech.solnovia.sdk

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

interface XpointApi {
    suspend fun initForce(session: Session, request: CommonRequest): InitForceResponse
    /**
     * Session-free calls like this one take their target host as a parameter rather than from a
     * Session.
     */
    suspend fun jurisdictionArea(clientKey: String, request: JurisdictionAreaRequest, apiHost: String): JurisdictionAreaResponse
    suspend fun gps(session: Session, items: Items<GpsItem>): Any
    suspend fun app(session: Session, items: BatchedItems<AppItem>): Any
    suspend fun wifi(session: Session, items: BatchedItems<WiFiItem>): Any
    suspend fun cells(session: Session, items: BatchedItems<CellItem>): Any
    suspend fun pcapp(session: Session, items: BatchedItems<PcAppItem>): Any
    suspend fun deviceinfo(session: Session, items: Items<DeviceItem>): Any
    suspend fun checkStatus(session: Session, request: CommonRequest): CheckStatus
    /**
     * Uploads log content as raw bytes, and appId and buildId may be null.
     */
    suspend fun sendLogs(logs: ByteArray, environment: String, deviceId: String, appId: String?, buildId: String?, platform: String): Any
    suspend fun shouldSendLogs(environment: String, deviceId: String, appId: String?, buildId: String?, platform: String): Boolean
    suspend fun metrics(session: Session, request: MetricRequest): Any
    suspend fun gameTypes(clientKey: String, request: GameTypesRequest, apiHost: String): GameTypesResponse
    /**
     * maxAttempts defaults to null and comes before apiHost, so a caller that omits it must pass
     * apiHost by name.
     */
    suspend fun pingapi(body: PingRequest, clientKey: String, maxAttempts: Int? = null, apiHost: String): PingResponse
    suspend fun forceResult(session: Session, request: ForceCheckStatusRequest): CheckStatusResponse
    suspend fun jurisdictionAreaDictionary(clientKey: String, request: JurisdictionAreaDictionaryRequest, apiHost: String):
            JurisdictionAreaDictionaryResponse
    suspend fun submitMissingResult(clientKey: String, request: ClientSideDenyRequest, apiHost: String): ApiResponse
    suspend fun signLogs(request: SignLogsRequest, deviceId: String): SignLogsResponse
    /**
     * Returns a plain String resolved from the client key and the routing service URL.
     */
    suspend fun resolveRoutedEnvironment(clientKey: String, routingServiceUrl: String): String

    var userAgent: String
}
