package tech.solnovia.sdk

internal object XpointApiImplResolveRoutedEnvironmentClosure3 : (Result<Any?>) -> Boolean {
    override fun invoke(result: Result<Any?>): Boolean {
        return result.isFailure ||
                isNotFoundException(result.exceptionOrNull()) ||
                isNSURLCancellationException(result.exceptionOrNull())
    }
}
