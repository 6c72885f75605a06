/*
 * Serves the loader's result through a shared expiring cache, so callers reuse a stored value
 * rather than always loading it again.
 */
package tech.solnovia.sdk

import kotlinx.coroutines.CoroutineScope
import tech.solnovia.CasMap
import tech.solnovia.getOrPutExpiring

internal class CommonSdkWithCacheClosure<K, T>(
    private val cache: CasMap<K, Pair<T, Long>>,
    private val key: K,
    private val sdk: CommonSdk,
    private val block: () -> T
) : suspend (CoroutineScope) -> T {

    override suspend fun invoke(scope: CoroutineScope): T {
        // The CasMap values pair the result with a Long, the expiry is JURISDICTION_CACHE_TIME,
        // and a load goes through the SDK's exception wrapping.
        return cache.getOrPutExpiring(key, CommonSdk.JURISDICTION_CACHE_TIME, CommonSdkWithCacheClockClosure) {
            sdk.wrapExceptionIfNeeded(CommonSdkWithCacheLoadClosure(block))
        }
    }

}
