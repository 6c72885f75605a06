/*
 * Adapts CommonSdk.updateAndSend into a suspending function object, passing the Session and flag
 * through unchanged.
 */
package tech.solnovia.sdk

internal class CommonSdkActionSchedulerUpdateAndSendClosure(private val receiver: CommonSdk) : suspend (Session, Boolean) -> Any? {
   override suspend fun invoke(session: Session, flag: Boolean): Any? = receiver.updateAndSend(session, flag)
}
