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
        val statelessCellInfo = telephonyManager
            ?.takeIf { permissionChecker.hasLocationPermissions }
            ?: return Pair(null, CollectionError.DENIED)

        logger.d(StringDecoder.decode(-219301069237400L))

        // Both allCellInfo and, on API 29+, requestCellInfoUpdate are queried;
        // when both return data, the lists are concatenated.
        @Suppress("DEPRECATION")
        val result1 = statelessCellInfo.allCellInfo

        val result2 = when {
            Build.VERSION.SDK_INT < 29 -> emptyList()
            else -> with(CellUtilsApi29) { statelessCellInfo.getCellInfo() }
        }

        val result = when {
            result1 == null -> result2 ?: emptyList()
            result2 == null -> result1
            else -> result1 + result2
        }

        logger.d(StringDecoder.decode(-218871572507800L) + result.size + StringDecoder.decode(-218828622834840L))

        val hasData = result.filter { cell ->
            cell.timeStamp > 0
        }.mapNotNull { cell ->
            runCatching { CellData.toCellItem(cell) }.getOrNull()
        }.toSet()

        logger.d(StringDecoder.decode(-219069141003416L) + hasData.size + StringDecoder.decode(-218991831592088L))

        val times = hasData.map { it.lastSeen }
        val endTime = times.firstOrNull() ?: 0L
        val startTime = times.lastOrNull() ?: Long.MAX_VALUE

        logger.d(StringDecoder.decode(-219752040803480L) + startTime + StringDecoder.decode(-219648961588376L) + endTime + "'")
        logger.d(
            StringDecoder.decode(-219872299887768L) + SystemClock.uptimeMillis() + StringDecoder.decode(-219799285443736L) +
                SystemClock.elapsedRealtime()
        )

        return Pair(hasData, null)
    }
}
