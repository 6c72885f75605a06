/*
 * Adapts CommonSdk.sendMetrics into a suspending function object that takes a Session.
 */
package tech.solnovia.sdk

internal class CommonSdkActionSchedulerSendMetricsClosure(private val receiver: CommonSdk) : suspend (Session) -> Any? {
   override suspend fun invoke(session: Session): Any? = receiver.sendMetrics(session)
}
