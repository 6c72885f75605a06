package tech.solnovia.sdk

import tech.solnovia.dto.BatchedItems
import tech.solnovia.dto.PcAppItem

internal class PcAppItemsSender(private val receiver: XpointApi) {
    suspend operator fun invoke(session: Session, items: BatchedItems<PcAppItem>) =
        receiver.pcapp(session, items)
}
