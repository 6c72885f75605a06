package tech.solnovia.sdk

/** Loads a cached value. */
internal class CommonSdkWithCacheClosure1x2x1<T>(private val block: () -> T) : () -> T {
    override fun invoke(): T = block()
}
