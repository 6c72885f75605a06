package tech.solnovia.sdk

import kotlin.time.Duration.Companion.minutes
import kotlinx.coroutines.CoroutineScope
import tech.solnovia.dto.JurisdictionAreaRequest

internal class CommonSdkSuitableJurisdictionAreaClosure(
    private val sdk: CommonSdk,
    private val clientKey: String,
    private val clientBrand: String?,
) : suspend (CoroutineScope) -> XpointSdkApi.JurisdictionAreas? {
    override suspend fun invoke(scope: CoroutineScope): XpointSdkApi.JurisdictionAreas? {
        val (rawClientKey, environment) = EnvironmentType.splitRawKey(clientKey)
        val config = sdk.clientConfigService.getClientConfig(rawClientKey, environment.routingServiceURL)
        val apiEndpoint = config.selectApiForJASelection(15.minutes)
        val gps = sdk.environment.collectedData.gpsItemsRepo.getItems(0L) ?: emptySet()

        val requestBody = JurisdictionAreaRequest(clientBrand, sdk.deviceId(), gps)
        val response = sdk.xpointApi.jurisdictionArea(rawClientKey, requestBody, apiEndpoint)

        return XpointSdkApi.JurisdictionAreas(
            response.preferableArea?.toApiArea(),
            response.candidateAreas.map { it.toApiArea() },
        )
    }
}
