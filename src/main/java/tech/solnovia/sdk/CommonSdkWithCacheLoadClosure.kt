package tech.solnovia.sdk

/** Loads a cached value. */
internal class CommonSdkWithCacheLoadClosure<T>(private val block: () -> T) : () -> T {
    override fun invoke(): T = block()
}
