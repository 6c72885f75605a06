/*
 * Wraps a suspend block that has a CoroutineScope receiver as a function that takes the scope as
 * an argument.
 */
package tech.solnovia.sdk

import kotlinx.coroutines.CoroutineScope

internal class CommonSdkRunAsyncClosure(
    private val block: suspend CoroutineScope.() -> Unit,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        block.invoke(scope)
    }
}
