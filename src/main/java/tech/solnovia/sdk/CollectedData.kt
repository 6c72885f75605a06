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
        gps: Set<GpsItem>? = null,
        wifi: Set<WiFiItem>? = null,
        cellTowers: Set<CellItem>? = null,
        installedApps: Set<AppItem>? = null,
        pcAppItems: Set<PcAppItem>? = null,
        devices: Set<DeviceItem>? = null,
        permissionChecked: Boolean = false,
        error: String? = null
    ) {
        val collected = mutableListOf<CollectedDataType>()
        val currentTime = currentTimeMillis()
        appendIfNotEmpty(gpsItemsRepo, gps, collected, CollectedDataType.GPS, permissionChecked, currentTime, error)
        appendIfNotEmpty(cellItemsRepo, cellTowers, collected, CollectedDataType.CELL, permissionChecked, currentTime, error)
        replaceIfNotEmpty(wiFiItemsRepo, wifi, collected, CollectedDataType.WIFI, permissionChecked, currentTime, error)
        replaceIfNotEmpty(appItemsRepo, installedApps, collected, CollectedDataType.APP, permissionChecked, currentTime, error)
        replaceIfNotEmpty(pcAppItemsRepo, pcAppItems, collected, CollectedDataType.PC_APP, permissionChecked, currentTime, error)
        replaceIfNotEmpty(deviceItemsRepo, devices, collected, CollectedDataType.DEVICE, permissionChecked, currentTime, error)
        logger.info("Collected data updated: ${collected.joinToString(", ")}  silent=$permissionChecked")
    }
}
