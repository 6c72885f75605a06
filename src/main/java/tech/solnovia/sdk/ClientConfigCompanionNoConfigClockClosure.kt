package tech.solnovia.sdk

// Clock of the NO_CONFIG value: its cache entries are stamped at time 0.
internal object ClientConfigCompanionNoConfigClockClosure : () -> Long {
    override fun invoke(): Long = 0L
}
