package tech.solnovia.sdk

import kotlinx.coroutines.CoroutineScope

class AndroidEnvironmentAdIdClosure1x1(
    private val environment: AndroidEnvironment,
) : suspend (CoroutineScope) -> String? {
    override suspend fun invoke(scope: CoroutineScope): String? =
        environment.aaidProvider.getAaid()
}
