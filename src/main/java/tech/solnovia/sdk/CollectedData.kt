package tech.solnovia.sdk

import kotlin.time.Duration
import kotlin.time.Duration.Companion.hours
import tech.solnovia.AtomicReference
import tech.solnovia.dto.AppItem
import tech.solnovia.dto.CellItem
import tech.solnovia.dto.DeviceItem
import tech.solnovia.dto.GpsItem
import tech.solnovia.dto.Item
import tech.solnovia.dto.PcAppItem
import tech.solnovia.dto.WiFiItem
import logging.LoggerProvider

class CollectedData(private val currentTimeMillis: () -> Long) {

    companion object : LoggerProvider()

    val gpsItemsRepo = InMemoryRepo<GpsItem>()
    val wiFiItemsRepo = InMemoryRepo<WiFiItem>()
    val appItemsRepo = InMemoryRepo<AppItem>()
    val cellItemsRepo = InMemoryRepo<CellItem>()
    val pcAppItemsRepo = InMemoryRepo<PcAppItem>()
    val deviceItemsRepo = InMemoryRepo<DeviceItem>()

    // Starts one hour in the past, so nothing counts as recently collected yet
    private val lastCollectTime = AtomicReference(currentTimeMillis() - 1.hours.inWholeMilliseconds)

    fun isCollectedDuring(duration: Duration): Boolean =
        currentTimeMillis() - lastCollectTime.value < duration.inWholeMilliseconds

    private inline fun <T : Item> appendIfNotEmpty(
        repository: Repository<T>,
        items: Set<T>?,
        collected: MutableList<CollectedDataType>,
        type: CollectedDataType,
        silent: Boolean = false,
        time: Long,
        permission: String? = null
    ) {
        items?.let {
            repository.append(it, time, permission)
            if (!silent) {
                lastCollectTime.value = time
            }
            collected.add(type)
        }
    }

    private inline fun <T : Item> replaceIfNotEmpty(
        repository: Repository<T>,
        items: Set<T>?,
        collected: MutableList<CollectedDataType>,
        type: CollectedDataType,
        silent: Boolean = false,
        time: Long,
        permission: String? = null
    ) {
        items?.let {
            repository.replace(it, time, permission)
            if (!silent) {
                lastCollectTime.value = time
            }
            collected.add(type)
        }
    }

    fun update(
        gpsItems: Set<GpsItem>? = null,
        wiFiItems: Set<WiFiItem>? = null,
        cellItems: Set<CellItem>? = null,
        appItems: Set<AppItem>? = null,
        pcAppItems: Set<PcAppItem>? = null,
        deviceItems: Set<DeviceItem>? = null,
        silent: Boolean = false,
        permission: String? = null
    ) {
        val collected = mutableListOf<CollectedDataType>()
        val currentTime = currentTimeMillis()
        appendIfNotEmpty(gpsItemsRepo, gpsItems, collected, CollectedDataType.GPS, silent, currentTime, permission)
        appendIfNotEmpty(cellItemsRepo, cellItems, collected, CollectedDataType.CELL, silent, currentTime, permission)
        replaceIfNotEmpty(wiFiItemsRepo, wiFiItems, collected, CollectedDataType.WIFI, silent, currentTime, permission)
        replaceIfNotEmpty(appItemsRepo, appItems, collected, CollectedDataType.APP, silent, currentTime, permission)
        replaceIfNotEmpty(pcAppItemsRepo, pcAppItems, collected, CollectedDataType.PC_APP, silent, currentTime, permission)
        replaceIfNotEmpty(deviceItemsRepo, deviceItems, collected, CollectedDataType.DEVICE, silent, currentTime, permission)
        logger.info("Collected data updated: ${collected.joinToString(", ")}  silent=$silent")
    }
}
