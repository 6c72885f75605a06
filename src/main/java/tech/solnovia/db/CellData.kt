package tech.solnovia.db

import strings.StringDecoder
import android.annotation.SuppressLint
import android.os.Build
import android.os.SystemClock
import android.telephony.CellInfo
import android.telephony.CellInfoCdma
import android.telephony.CellInfoGsm
import android.telephony.CellInfoLte
import android.telephony.CellInfoWcdma
import java.util.concurrent.TimeUnit
import tech.solnovia.dto.CellItem

class CellData(
    val lac: Int,
    val cid: Int,
    val signalStrength: Int,
    val cellType: String,
    val lastSeen: Long,
    val elapsedRealtimeMillis: Long,
    val uptimeMillis: Long,
    val mcc: String? = null,
    val mnc: String? = null,
    val rfcn: Int = 0,
    val psc: Int = 0,
) : Record(), Comparable<CellData> {
    override fun compareTo(other: CellData): Int {
        return (timestamp.compareTo(other.timestamp)
            .takeIf { it != 0 }
            ?: lastSeen.compareTo(other.lastSeen))
    }

    // Timestamps are compared by CELL_TIMESTAMP_STEP buckets
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CellData) return false

        if (timestamp / CELL_TIMESTAMP_STEP != other.timestamp / CELL_TIMESTAMP_STEP) return false
        if (lastSeen / CELL_TIMESTAMP_STEP != other.lastSeen / CELL_TIMESTAMP_STEP) return false
        if (lac != other.lac) return false
        if (cid != other.cid) return false
        if (signalStrength != other.signalStrength) return false
        if (cellType != other.cellType) return false
        if (elapsedRealtimeMillis != other.elapsedRealtimeMillis) return false
        if (uptimeMillis != other.uptimeMillis) return false
        if (mcc != other.mcc) return false
        if (mnc != other.mnc) return false
        if (rfcn != other.rfcn) return false
        if (psc != other.psc) return false

        return true
    }

    override fun hashCode(): Int {
        var result = (timestamp / CELL_TIMESTAMP_STEP).hashCode()
        result = 31 * result + (lastSeen / CELL_TIMESTAMP_STEP).hashCode()
        result = 31 * result + lac
        result = 31 * result + cid
        result = 31 * result + signalStrength
        result = 31 * result + cellType.hashCode()
        result = 31 * result + elapsedRealtimeMillis.hashCode()
        result = 31 * result + uptimeMillis.hashCode()
        result = 31 * result + (mcc?.hashCode() ?: 0)
        result = 31 * result + (mnc?.hashCode() ?: 0)
        result = 31 * result + rfcn
        result = 31 * result + psc
        return result
    }

    companion object {
        private val CELL_TYPE_GSM = StringDecoder.decode(-224725612932248L)
        private val CELL_TYPE_CDMA = StringDecoder.decode(-224742792801432L)
        private val CELL_TYPE_LTE = StringDecoder.decode(-224403490385048L)
        private val CELL_TYPE_WCDMA = StringDecoder.decode(-224420670254232L)

        private val CELL_TIMESTAMP_STEP =
            TimeUnit.MILLISECONDS.convert(5, TimeUnit.MINUTES)

        @SuppressLint("NewApi")
        internal fun toCellItem(info: CellInfo): CellItem? {
            val timestamp = (info.timeStamp / 1.0e6).toLong()
            val elapsedRealtimeMillis = SystemClock.elapsedRealtime()
            val uptimeMillis = SystemClock.uptimeMillis()
            return when (info) {
                is CellInfoGsm -> {
                    CellItem(
                        adId = StringDecoder.decode(-224699843128472L),
                        lac = info.cellIdentity.lac,
                        cid = info.cellIdentity.cid,
                        signalStrength = info.cellSignalStrength.dbm,
                        cellType = StringDecoder.decode(-224652598488216L),
                        lastSeen = timestamp,
                        elapsedRealtimeMillis = elapsedRealtimeMillis,
                        uptimeMillis = uptimeMillis,
                        mcc = getValue(
                            info.cellIdentity,
                            Build.VERSION_CODES.P,
                            { it.mccString },
                            { getSourceString(it.mcc) }
                        ),
                        mnc = getValue(
                            info.cellIdentity,
                            Build.VERSION_CODES.P,
                            { it.mncString },
                            { getSourceString(it.mnc) }
                        ),
                        rfcn = info.cellIdentity.arfcn,
                        psc = info.cellIdentity.bsic,
                    )
                }

                is CellInfoCdma -> {
                    CellItem(
                        adId = StringDecoder.decode(-224669778357400L),
                        lac = info.cellIdentity.networkId,
                        cid = info.cellIdentity.basestationId,
                        signalStrength = info.cellSignalStrength.dbm,
                        cellType = StringDecoder.decode(-224674073324696L),
                        lastSeen = timestamp,
                        elapsedRealtimeMillis = elapsedRealtimeMillis,
                        uptimeMillis = uptimeMillis,
                    )
                }

                is CellInfoLte -> {
                    CellItem(
                        adId = StringDecoder.decode(-224609648815256L),
                        lac = info.cellIdentity.tac,
                        cid = info.cellIdentity.ci,
                        signalStrength = info.cellSignalStrength.dbm,
                        cellType = StringDecoder.decode(-224613943782552L),
                        lastSeen = timestamp,
                        elapsedRealtimeMillis = elapsedRealtimeMillis,
                        uptimeMillis = uptimeMillis,
                        mcc = getValue(
                            info.cellIdentity,
                            Build.VERSION_CODES.P,
                            { it.mccString },
                            { getSourceString(it.mcc) }
                        ),
                        mnc = getValue(
                            info.cellIdentity,
                            Build.VERSION_CODES.P,
                            { it.mncString },
                            { getSourceString(it.mnc) }
                        ),
                        rfcn = info.cellIdentity.earfcn,
                        psc = info.cellIdentity.pci,
                    )
                }

                else -> {
                    if (info is CellInfoWcdma) {
                        CellItem(
                            adId = StringDecoder.decode(-224631123651736L),
                            lac = info.cellIdentity.lac,
                            cid = info.cellIdentity.cid,
                            signalStrength = info.cellSignalStrength.dbm,
                            cellType = StringDecoder.decode(-224583879011480L),
                            lastSeen = timestamp,
                            elapsedRealtimeMillis = elapsedRealtimeMillis,
                            uptimeMillis = uptimeMillis,
                            mcc = getValue(
                                info.cellIdentity,
                                Build.VERSION_CODES.P,
                                { it.mccString },
                                { getSourceString(it.mcc) }
                            ),
                            mnc = getValue(
                                info.cellIdentity,
                                Build.VERSION_CODES.P,
                                { it.mncString },
                                { getSourceString(it.mnc) }
                            ),
                            rfcn = info.cellIdentity.uarfcn,
                            psc = info.cellIdentity.psc,
                        )
                    } else {
                        null
                    }
                }
            }
        }

        internal fun toCellItem(data: CellData, aaid: String): CellItem {
            return CellItem(
                adId = aaid,
                lac = data.lac,
                cid = data.cid,
                signalStrength = data.signalStrength,
                cellType = data.cellType,
                lastSeen = data.lastSeen,
                elapsedRealtimeMillis = data.elapsedRealtimeMillis,
                uptimeMillis = data.uptimeMillis,
                mcc = data.mcc,
                mnc = data.mnc,
                rfcn = data.rfcn,
                psc = data.psc,
                timestamp = data.timestamp,
                localId = data.id,
            )
        }

        private fun getSourceString(i: Int): String? =
            i.takeIf { it != Int.MAX_VALUE }?.toString()

        private fun getTimeStep(timestamp: Long): Long {
            return timestamp / CELL_TIMESTAMP_STEP
        }

        private inline fun <T, R> getValue(
            value: T,
            minSdk: Int,
            ifAtLeast: (T) -> R,
            otherwise: (T) -> R
        ): R {
            return if (Build.VERSION.SDK_INT >= minSdk) {
                ifAtLeast(value)
            } else {
                otherwise(value)
            }
        }
    }
}
