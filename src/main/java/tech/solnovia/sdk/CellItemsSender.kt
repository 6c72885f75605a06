package tech.solnovia.sdk

import tech.solnovia.dto.BatchedItems
import tech.solnovia.dto.CellItem

internal class CellItemsSender(private val receiver: XpointApi) {
    suspend operator fun invoke(session: Session, items: BatchedItems<CellItem>) =
        receiver.cells(session, items)
}
