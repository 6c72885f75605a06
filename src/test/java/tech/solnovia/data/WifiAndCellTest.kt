package tech.solnovia.data

import android.Manifest
import android.app.Application
import android.content.Intent
import android.net.wifi.WifiManager
import android.os.Looper
import android.telephony.CellIdentityCdma
import android.telephony.CellInfoCdma
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.CellIdentityGsmBuilder
import org.robolectric.shadows.CellIdentityLteBuilder
import org.robolectric.shadows.CellIdentityWcdmaBuilder
import org.robolectric.shadows.CellInfoGsmBuilder
import org.robolectric.shadows.CellInfoLteBuilder
import org.robolectric.shadows.CellInfoWcdmaBuilder
import org.robolectric.shadows.ShadowWifiInfo
import org.robolectric.shadows.WifiScanResultBuilder
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import tech.solnovia.db.CellData
import tech.solnovia.sdk.PermissionChecker
import tech.solnovia.sdk.SdkFixture
import tech.solnovia.sdk.XpointSdkServices

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WifiAndCellTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val wifiManager = app.getSystemService(WifiManager::class.java)!!

    private fun scan() {
        shadowOf(wifiManager).setScanResults(listOf(
            WifiScanResultBuilder().setBssid("02:00:00:00:00:01").setSsid("\"home\"").setRssi(-50).setFrequency(2412).build(),
            WifiScanResultBuilder().setBssid("02:00:00:00:00:02").setSsid("\"cafe\"").setRssi(-70).setFrequency(5180).build(),
        ))
        val info = ShadowWifiInfo.newInstance()
        shadowOf(info).setBSSID("02:00:00:00:00:01")
        shadowOf(wifiManager).setConnectionInfo(info)
    }

    @Test
    fun scanResultsBecomeWifiItemsWithTheConnectedOneMarked() {
        scan()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE)
        val (items, error) = WifiInfoCapturer(app, wifiManager, PermissionChecker(app)).getWiFiItems()
        assertNull(error)
        assertEquals(mapOf("home" to true, "cafe" to false), items!!.associate { it.ssid to it.isConnected })
        assertEquals(-70, items.first { it.ssid == "cafe" }.level)

        wifiManager.isWifiEnabled = false
        assertEquals("Wifi service is disabled in the device", WifiInfoCapturer(app, wifiManager, PermissionChecker(app)).getWiFiItems().second)
    }

    @Test
    fun withoutPermissionsOrAWifiManagerTheErrorComesBack() {
        scan()
        assertEquals("Permission denied" to null, WifiInfoCapturer(app, wifiManager, PermissionChecker(app)).getWiFiItems().let { it.second to it.first })
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE)
        assertEquals("Wi-Fi manager is not available", WifiInfoCapturer(app, null, PermissionChecker(app)).getWiFiItems().second)
    }

    @Test
    fun aScanResultsBroadcastUpdatesTheSdkWifiData() {
        SdkFixture.sdk()
        scan()
        app.sendBroadcast(Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION).putExtra(WifiManager.EXTRA_RESULTS_UPDATED, true))
        shadowOf(Looper.getMainLooper()).idle()
        val wifi = XpointSdkServices.getInstance().androidEnvironment.collectedData.wiFiItemsRepo.getItems(0)
        assertEquals(setOf("home", "cafe"), wifi!!.map { it.ssid }.toSet())
    }

    @Test
    fun cellInfosOfEachTypeBecomeCellItems() {
        val gsm = CellInfoGsmBuilder.newBuilder().setTimeStampNanos(5_000_000_000).setCellIdentity(
            CellIdentityGsmBuilder.newBuilder().setLac(11).setCid(12).setArfcn(13).setBsic(14).setMcc("310").setMnc("260").build()
        ).build()
        val lte = CellInfoLteBuilder.newBuilder().setCellIdentity(
            CellIdentityLteBuilder.newBuilder().setTac(21).setCi(22).setEarfcn(23).setPci(24).setMcc("311").setMnc("480").build()
        ).build()
        val wcdma = CellInfoWcdmaBuilder.newBuilder().setCellIdentity(
            CellIdentityWcdmaBuilder.newBuilder().setLac(31).setCid(32).setUarfcn(33).setPsc(34).setMcc("312").setMnc("530").build()
        ).build()
        val cdma = ReflectionHelpers.callConstructor(CellInfoCdma::class.java)
        ReflectionHelpers.setField(cdma, "mCellIdentityCdma", ReflectionHelpers.callConstructor(
            CellIdentityCdma::class.java,
            ClassParameter.from(Int::class.javaPrimitiveType, 41), ClassParameter.from(Int::class.javaPrimitiveType, 40),
            ClassParameter.from(Int::class.javaPrimitiveType, 42), ClassParameter.from(Int::class.javaPrimitiveType, 0),
            ClassParameter.from(Int::class.javaPrimitiveType, 0), ClassParameter.from(String::class.java, null),
            ClassParameter.from(String::class.java, null),
        ))

        val items = listOf(gsm, cdma, lte, wcdma).map { CellData.toCellItem(it)!! }
        assertEquals(listOf("GSM", "CDMA", "LTE", "WCDMA"), items.map { it.cellType })
        assertEquals(listOf(11, 41, 21, 31), items.map { it.lac })
        assertEquals(listOf(12, 42, 22, 32), items.map { it.cid })
        assertEquals(listOf(13, 0, 23, 33), items.map { it.rfcn })
        assertEquals(listOf(14, 0, 24, 34), items.map { it.psc })
        assertEquals(listOf("310", null, "311", "312"), items.map { it.mcc })
        assertEquals(5_000L, items[0].lastSeen)
        assertTrue(items.all { it.adId == "" })
    }
}
