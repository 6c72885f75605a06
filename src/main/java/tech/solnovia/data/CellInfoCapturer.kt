package tech.solnovia.data

import strings.StringDecoder
import android.annotation.SuppressLint
import android.os.Build
import android.os.SystemClock
import android.telephony.TelephonyManager
import logging.LoggerProvider
import tech.solnovia.db.CellData
import tech.solnovia.dto.CellItem
import tech.solnovia.dto.CollectionError
import tech.solnovia.sdk.PermissionChecker

public class CellInfoCapturer(
    private val telephonyManager: TelephonyManager?,
    private val permissionChecker: PermissionChecker,
) {
    public companion object : LoggerProvider()

    @SuppressLint("MissingPermission")
    public suspend fun getCellItems(): Pair<Set<CellItem>?, CollectionError?> {
        val telephony = telephonyManager
            ?.takeIf { permissionChecker.hasLocationPermissions }
            ?: return Pair(null, CollectionError.DENIED)

        logger.d(StringDecoder.decode(-219301069237400L))

        // Both allCellInfo and, on API 29+, requestCellInfoUpdate are queried;
        // when both return data, the lists are concatenated.
        @Suppress("DEPRECATION")
        val allCellInfo = telephony.allCellInfo

        val updatedCellInfo = when {
            Build.VERSION.SDK_INT < Build.VERSION_CODES.Q -> emptyList()
            else -> with(CellUtilsApi29) { telephony.getCellInfo() }
        }

        val result = when {
            allCellInfo == null -> updatedCellInfo ?: emptyList()
            updatedCellInfo == null -> allCellInfo
            else -> allCellInfo + updatedCellInfo
        }

        logger.d(StringDecoder.decode(-218871572507800L) + result.size + StringDecoder.decode(-218828622834840L))

        val cellItems = result.filter { cell ->
            cell.timeStamp > 0
        }.mapNotNull { cell ->
            runCatching { CellData.toCellItem(cell) }.getOrNull()
        }.toSet()

        logger.d(StringDecoder.decode(-219069141003416L) + cellItems.size + StringDecoder.decode(-218991831592088L))

        val times = cellItems.map { it.lastSeen }
        val endTime = times.firstOrNull() ?: 0L
        val startTime = times.lastOrNull() ?: Long.MAX_VALUE

        logger.d(StringDecoder.decode(-219752040803480L) + startTime + StringDecoder.decode(-219648961588376L) + endTime + "'")
        logger.d(
            StringDecoder.decode(-219872299887768L) + SystemClock.uptimeMillis() + StringDecoder.decode(-219799285443736L) +
                SystemClock.elapsedRealtime()
        )

        return Pair(cellItems, null)
    }
}
