package tech.solnovia.sdk

import tech.solnovia.dto.BatchedItems
import tech.solnovia.dto.WiFiItem

internal class WifiItemsSender(private val receiver: XpointApi) {
    suspend operator fun invoke(session: Session, items: BatchedItems<WiFiItem>) =
        receiver.wifi(session, items)
}
