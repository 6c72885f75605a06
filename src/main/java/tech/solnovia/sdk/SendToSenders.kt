package tech.solnovia.sdk

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

import java.util.concurrent.CancellationException

internal suspend fun CoroutineScope.sendToSenders(session: Session, senderList: List<Sender.ItemSender>, sender: Sender, actualize: Boolean) {
    val key = session.toUserKey()
    senderList
        .map { itemSender -> async(sender.apiInteractionContext) { sendItem(itemSender, session, key, actualize) } }
        .forEach { job ->
            try {
                job.await()
            } catch (t: Throwable) {
                if (t !is CancellationException) {
                    Sender.logger.e(t) { "Get or send failed: ${t.message}" }
                }
            }
        }
}
