/*
 * Fetches the game types offered for an optional jurisdiction area and brand. The client key is
 * split into a raw key and an environment, and the client config picks an API endpoint for the
 * area. The names returned by the game-types call are then mapped to GameType values.
 */
package tech.solnovia.sdk

import kotlin.time.Duration.Companion.minutes
import kotlinx.coroutines.CoroutineScope
import tech.solnovia.dto.GameTypesRequest
import tech.solnovia.dto.JurisdictionArea

internal class CommonSdkAvailableGameTypesClosure(
    private val clientKey: String,
    private val sdk: CommonSdk,
    private val area: XpointSdkApi.JurisdictionArea?,
    private val clientBrand: String?,
) : suspend (CoroutineScope) -> List<GameType> {
    override suspend fun invoke(scope: CoroutineScope): List<GameType> {
        val (rawClientKey, environment) = EnvironmentType.splitRawKey(clientKey)
        val config = sdk.clientConfigService.getClientConfig(rawClientKey, environment.routingServiceURL)
        val apiEndpoint = config.selectApiForJA(area?.id, 15.minutes)
        val requestBody = GameTypesRequest(
            clientBrand,
            area?.let { JurisdictionArea(it.id, it.name) }
        )

        val response = sdk.xpointApi.gameTypes(rawClientKey, requestBody, apiEndpoint)
        // Names with no matching GameType are dropped instead of failing the call.
        return response.gameTypes.mapNotNull(GameType.Companion::byName)
    }
}
