/*
 * Treats a routing lookup as failed for any failed result. For a successful result, both helper
 * checks receive null.
 */
package tech.solnovia.sdk

internal object XpointApiImplResolveRoutedEnvironmentFailedClosure : (Result<Any?>) -> Boolean {
    override fun invoke(result: Result<Any?>): Boolean {
        return result.isFailure ||
                isNotFoundException(result.exceptionOrNull()) ||
                isNSURLCancellationException(result.exceptionOrNull())
    }
}
