/*
 * Exposes the environment's aaidProvider result as a suspend function that ignores the scope it is
 * given.
 */
package tech.solnovia.sdk

import kotlinx.coroutines.CoroutineScope

class AndroidEnvironmentAdIdClosure(
    private val environment: AndroidEnvironment,
) : suspend (CoroutineScope) -> String? {
    override suspend fun invoke(scope: CoroutineScope): String? =
        environment.aaidProvider.getAaid()
}
