package tech.solnovia.sdk

import tech.solnovia.dto.AppItem
import tech.solnovia.dto.BatchedItems
import tech.solnovia.dto.CellItem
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
import tech.solnovia.dto.SignLogsRequest
import tech.solnovia.dto.WiFiItem

internal interface XpointApi {
    suspend fun initForce(session: Session, request: CommonRequest): InitForceResponse
    suspend fun jurisdictionArea(host: String, request: JurisdictionAreaRequest, lang: String): JurisdictionAreaResponse
    suspend fun gps(session: Session, items: Items<GpsItem>): Any
    suspend fun app(session: Session, items: BatchedItems<AppItem>): Any
    suspend fun wifi(session: Session, items: BatchedItems<WiFiItem>): Any
    suspend fun cells(session: Session, items: BatchedItems<CellItem>): Any
    suspend fun pcapp(session: Session, items: BatchedItems<PcAppItem>): Any
    suspend fun deviceinfo(session: Session, items: Items<DeviceItem>): Any
    suspend fun checkStatus(session: Session, request: CommonRequest): CheckStatusResponse
    suspend fun sendLogs(logs: ByteArray, name: String, timestamp: String, userId: String?, errorTag: String?, deviceId: String?): Any
    suspend fun shouldSendLogs(version: String, host: String, userId: String? = null, errorTag: String? = null, deviceId: String? = null): Any
    suspend fun metrics(session: Session, request: MetricRequest): Any
    suspend fun gameTypes(host: String, request: GameTypesRequest, lang: String): GameTypesResponse
    suspend fun pingapi(request: PingRequest, host: String, timeoutMs: Int? = null, lang: String): Any
    suspend fun forceResult(session: Session, request: ForceCheckStatusRequest): Any
    suspend fun jurisdictionAreaDictionary(host: String, request: JurisdictionAreaDictionaryRequest, lang: String):
            JurisdictionAreaDictionaryResponse
    suspend fun submitMissingResult(host:String, request: ClientSideDenyRequest, lang: String): Boolean
    suspend fun signLogs(request: SignLogsRequest, host:String): SignLogsResponse
    suspend fun resolveRoutedEnvironment(host: String, version: String): ConfigureEnvironment?

    fun setUserAgent(userAgent: String)
}
