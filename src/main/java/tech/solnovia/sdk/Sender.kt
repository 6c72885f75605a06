package tech.solnovia.sdk

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.coroutineScope
import logging.LoggerProvider
import tech.solnovia.dto.BatchedItems
import tech.solnovia.dto.Item
import tech.solnovia.dto.Items
import tech.solnovia.dto.UserKey
import tech.solnovia.uuid

/**
 * Sends what the environment has collected for a session: each kind of data through its
 * [ItemSender], only what was collected since it was last sent for that session.
 */
class Sender(
    private val xpointApi: XpointApi,
    private val environment: Environment,
    private val currentTimeMillis: () -> Long,
    private val toServerTime: (Long) -> Long,
    internal val apiInteractionContext: CoroutineContext,
) {
    /** One kind of collected data; [send] posts the rows collected since a time, false when there was nothing. */
    class ItemSender internal constructor(
        val type: CollectedDataType,
        internal val send: suspend (session: Session, key: UserKey, since: Long) -> Boolean,
    )

    private val data = environment.collectedData

    private fun <T : Item> itemSender(
        type: CollectedDataType,
        repository: Repository<T>,
        extra: (Session) -> Set<T> = { emptySet() },
        post: suspend (Session, Set<T>, List<String>) -> Any,
    ) = ItemSender(type) { session, _, since ->
        val rows = (repository.getItems(since) ?: emptySet()) + extra(session)
        val errors = repository.getErrors()
        if (rows.isEmpty() && errors.isEmpty()) false else {
            post(session, rows, errors)
            true
        }
    }

    private fun <T : Item> items(session: Session, rows: Set<T>, errors: List<String>) =
        Items(environment.idType, session.toSystemInfo(), session.toUserKey(), rows, errors)

    private fun <T : Item> batch(session: Session, rows: Set<T>, errors: List<String>) =
        BatchedItems(environment.idType, session.toSystemInfo(), session.toUserKey(), uuid(), 1, 1, rows, errors)

    private val gps = itemSender(CollectedDataType.GPS, data.gpsItemsRepo, { it.additionalGps() }) { s, rows, errors ->
        xpointApi.gps(s, items(s, rows, errors))
    }
    private val wifi = itemSender(CollectedDataType.WIFI, data.wiFiItemsRepo) { s, rows, errors ->
        WifiItemsSender(xpointApi)(s, batch(s, rows, errors))
    }
    private val cells = itemSender(CollectedDataType.CELL, data.cellItemsRepo) { s, rows, errors ->
        CellItemsSender(xpointApi)(s, batch(s, rows, errors))
    }
    private val pcApps = itemSender(CollectedDataType.PC_APP, data.pcAppItemsRepo) { s, rows, errors ->
        PcAppItemsSender(xpointApi)(s, batch(s, rows, errors))
    }
    private val devices = itemSender(CollectedDataType.DEVICE, data.deviceItemsRepo) { s, rows, errors ->
        xpointApi.deviceinfo(s, items(s, rows, errors))
    }
    private val apps = itemSender(CollectedDataType.APP, data.appItemsRepo) { s, rows, errors ->
        xpointApi.app(s, batch(s, rows, errors))
    }

    /** Sends every kind of data, the installed apps too when [appsToo]. */
    suspend fun send(session: Session, appsToo: Boolean = false) = coroutineScope {
        sendToSenders(session, listOf(gps, wifi, cells, pcApps, devices) + listOfNotNull(apps.takeIf { appsToo }), this@Sender, false)
    }

    /** Sends the locations held now, external GPS points included. */
    suspend fun sendGps(session: Session) = coroutineScope { sendToSenders(session, listOf(gps), this@Sender, true) }

    suspend fun sendApps(session: Session) = coroutineScope { sendToSenders(session, listOf(apps), this@Sender, false) }

    companion object : LoggerProvider()
}

/** Sends one kind of data: all that is held when [actualize], else what is new since the session last sent it. */
internal suspend fun sendItem(itemSender: Sender.ItemSender, session: Session, key: UserKey, actualize: Boolean) {
    val since = if (actualize) 0L else session.lastSent(itemSender.type)
    val now = session.currentTimeMillis()
    if (itemSender.send(session, key, since)) {
        session.lastSent(itemSender.type, now)
    }
}
