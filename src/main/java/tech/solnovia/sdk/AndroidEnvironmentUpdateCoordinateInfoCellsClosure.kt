/*
 * Suspend function that returns the environment's cellInfoCapturer result, a pair of cell items
 * and a collection error, where either may be null.
 */
package tech.solnovia.sdk

import tech.solnovia.dto.CellItem
import tech.solnovia.dto.CollectionError

class AndroidEnvironmentUpdateCoordinateInfoCellsClosure(
    private val environment: AndroidEnvironment,
) : suspend () -> Pair<Set<CellItem>?, CollectionError?> {
    override suspend fun invoke(): Pair<Set<CellItem>?, CollectionError?> =
        environment.cellInfoCapturer.getCellItems()
}
