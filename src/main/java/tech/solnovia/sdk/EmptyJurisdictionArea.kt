package tech.solnovia.sdk

internal object EmptyJurisdictionArea : (Map<CollectedDataType, Long>) -> Map<CollectedDataType, Long> {
    override fun invoke(areas: Map<CollectedDataType, Long>) = emptyMap<CollectedDataType, Long>()
}
