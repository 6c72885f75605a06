package tech.solnovia.sdk

// Initializer for the lazily created NO_CONFIG value.
internal object ClientConfigCompanionNoConfigClockClosure : () -> Long {
    override fun invoke(): Long = 0L
}
