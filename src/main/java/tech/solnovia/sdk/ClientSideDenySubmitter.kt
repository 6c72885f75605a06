/*
 * Sends client-side deny results for failed checks to the server, and keeps a JSON list on disk of
 * those that could not be sent so that a later call can resend them. trySubmit turns a session and
 * check result into an item, submits it, and stores it only if sending fails. trySubmitStored
 * walks the stored list and removes entries the server accepted or answered with an HTTP conflict.
 * Both launch on a scope backed by a SupervisorJob and hold one shared mutex, so their
 * read-modify-write cycles on the stored list never overlap.
 */
package tech.solnovia.sdk

import kotlin.coroutines.CoroutineContext
import kotlin.time.Duration.Companion.minutes

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

import logging.LoggerProvider

import tech.solnovia.Storage
import tech.solnovia.uuid
import tech.solnovia.dto.ApiResponse
import tech.solnovia.dto.ClientInfo
import tech.solnovia.dto.ClientSideDenyRequest

class ClientSideDenySubmitter(
    private val xpointApi: XpointApi,
    private val environment: Environment,
    private val currentTimeGetter: () -> Long,
    private val configService: ClientConfigService,
    context: CoroutineContext,
) {
    /**
     * A SupervisorJob keeps one failed launch from cancelling the scope's other coroutines.
     */
    private val job = SupervisorJob()
    private val mutex = Mutex()
    private val scope = CoroutineScope(context + job)

    /**
     * Any exception while reading or decoding gives an empty list, so an unreadable file counts as
     * having nothing stored.
     */
    private fun getStored(): List<ClientSideDenyItem> {
        return runCatching {
            val fromStorage = Storage.main.read(resultStorageFileName).decodeToString()
            Json.decodeFromString<List<ClientSideDenyItem>>(fromStorage)
        }.getOrElse { emptyList() }
    }

    private fun removeFromStorage(item: ClientSideDenyItem): Result<Boolean> {
        return kotlin.runCatching {
            // List minus drops only the first element equal to item, and the whole remaining list
            // is then rewritten.
            val stored = getStored() - item
            save(stored)
        }
    }

    /**
     * Replaces the file with the full list and returns Storage's write result.
     */
    private fun save(list: List<ClientSideDenyItem>): Boolean {
        val toSave = Json.encodeToString<List<ClientSideDenyItem>>(list).encodeToByteArray()
        return Storage.main.write(resultStorageFileName, toSave)
    }

    private suspend fun submit(item: ClientSideDenyItem): Result<ApiResponse> {
        return kotlin.runCatching {
            // The config is looked up from the item's own client key and routing URL, so stored
            // items from different environments each go to their own endpoint.
            val config = configService.getClientConfig(item.clientKey, item.environmentType.routingServiceURL)
            val api = config.selectApiForJA(null, 10.minutes)
            xpointApi.submitMissingResult(item.clientKey, item.request, api)
        }.onFailure {
            val id = item.request.clientInfo.requestId
            logger.log("Failed to send local deny for request $id due to ${it.message}")
        }
    }

    /**
     * Returns null when errors is null or empty. Only the first error's code is sent, and a
     * missing requestId is replaced with a fresh uuid.
     */
    private fun tryWrapLocalResult(
        session: Session,
        result: CheckResult,
        reason: String,
    ): ClientSideDenyItem? {
        val error = result.errors?.firstOrNull()
        if (error == null)
            return null
        return ClientSideDenyItem(
            session.clientKey,
            ClientSideDenyRequest(
                reason,
                clientInfo = ClientInfo(
                    session.id,
                    result.requestId ?: uuid(),
                    session.userId,
                    session.serialNumber,
                    session.toSystemInfo(),
                    environment.deviceInfo,
                    session.clientBrand,
                    session.customData,
                    result.nextCheckType,
                ),
                timestamp = currentTimeGetter(),
                errorCode = error.code,
            ),
            session.environmentType,
        )
    }

    /**
     * Reads, appends and rewrites the whole list, so it relies on the caller holding the mutex.
     */
    private fun writeToStorage(item: ClientSideDenyItem): Result<Boolean> {
        return kotlin.runCatching {
            val stored = getStored() + item
            save(stored)
        }
    }

    /**
     * Returns the launched Job, and the work runs only after any other holder releases the mutex.
     */
    fun trySubmit(
        session: Session,
        checkResult: CheckResult,
        reason: String = "unknown",
    ) = scope.launch {
        mutex.withLock {
            val item = tryWrapLocalResult(session, checkResult, reason)
            if (item == null) {
                logger.log("Local deny has no errors - skipping")
                return@withLock
            }
            val apiResult = submit(item)
            // The item goes to disk only when the network send fails.
            when {
                apiResult.isSuccess -> logger.log("Local deny sent successfully")
                writeToStorage(item).isSuccess -> logger.log("Local deny stored on disk")
                else -> logger.log("Failed to store local deny on disk")
            }
        }
    }

    fun trySubmitStored() = scope.launch {
        mutex.withLock {
            val stored = getStored()
            if (stored.isEmpty()) {
                logger.log("Local deny storage is empty")
                return@withLock
            }
            // Iterates over the snapshot read above, while each removal reads storage again.
            for (item in stored) {
                val reqId = item.request.clientInfo.requestId
                val apiResult = submit(item)
                when {
                    apiResult.isSuccess -> {
                        logger.log("Successfully sent local deny for request $reqId")
                        removeFromStorage(item).onFailure {
                            logger.log("Failed to remove local deny for request $reqId")
                        }
                    }

                    else -> {
                        apiResult.exceptionOrNull()?.let {
                            // A conflict is treated as final and drops the item. Any other failure
                            // leaves it stored for the next call.
                            if (isHTTPConflictError(it)) {
                                logger.log("Conflict received for request $reqId")
                                removeFromStorage(item).onFailure {
                                    logger.log("Failed to remove local deny for request $reqId")
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    companion object : LoggerProvider() {
        const val resultStorageFileName: String = "local-results"
    }
}
