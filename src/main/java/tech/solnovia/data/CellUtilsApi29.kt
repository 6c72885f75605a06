package tech.solnovia.data

import android.annotation.SuppressLint
import android.os.Build
import android.telephony.CellInfo
import android.telephony.TelephonyManager
import androidx.annotation.RequiresApi
import java.util.concurrent.Executor
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

@RequiresApi(Build.VERSION_CODES.Q)
internal object CellUtilsApi29 {
    @SuppressLint("MissingPermission")
    suspend fun TelephonyManager.getCellInfo(): List<CellInfo> {
        return suspendCoroutine { cont ->
            val callback = object : TelephonyManager.CellInfoCallback() {
                override fun onCellInfo(cellInfo: MutableList<CellInfo>) {
                    cont.resume(cellInfo)
                }
            }
            // Runs the callback directly on the thread that delivers it.
            requestCellInfoUpdate(
                Executor { it.run() },
                callback,
            )
        }
    }
}
