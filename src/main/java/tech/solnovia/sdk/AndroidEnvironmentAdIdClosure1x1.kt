package tech.solnovia.sdk

import kotlinx.coroutines.CoroutineScope

class AndroidEnvironmentAdIdClosure1x1(
    private val environment: AndroidEnvironment,
) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? =
        environment.aaidProvider.getAaid()
}
