/*
 * Lists the jurisdiction areas available to the client key. It resolves the environment and client
 * config, picks the area-selection endpoint, and requests the dictionary with no brand. Each
 * returned entry is converted to the public area type.
 */
package tech.solnovia.sdk

import kotlin.time.Duration.Companion.minutes
import kotlinx.coroutines.CoroutineScope
import tech.solnovia.dto.JurisdictionAreaDictionaryRequest

internal class CommonSdkAvailableJurisdictionAreasClosure(
    private val clientKey: String,
    private val sdk: CommonSdk,
) : suspend (CoroutineScope) -> List<XpointSdkApi.JurisdictionArea> {
    override suspend fun invoke(scope: CoroutineScope): List<XpointSdkApi.JurisdictionArea> {
        val (rawClientKey, environment) = EnvironmentType.splitRawKey(clientKey)
        val config = sdk.clientConfigService.getClientConfig(rawClientKey, environment.routingServiceURL)
        val apiEndpoint = config.selectApiForJASelection(15.minutes)

        val requestBody = JurisdictionAreaDictionaryRequest(null)
        val response = sdk.xpointApi.jurisdictionAreaDictionary(rawClientKey, requestBody, apiEndpoint)

        // The mapping is one to one, so the result keeps the response's order and size.
        return response.jurisdictionAreas.map { it.toApiArea() }
    }
}
