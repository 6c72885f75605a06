package tech.solnovia.checks

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import tech.solnovia.dateServices
import tech.solnovia.sdk.SdkFixture
import tech.solnovia.sdk.SdkFixture.stub

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LogSubmissionTest {

    @Test
    fun logLinesGoToDatedFilesAndOnlyUnsentBytesAreSubmitted() {
        val dir = ApplicationProvider.getApplicationContext<Application>().filesDir
        (1..8).forEach { File(dir, "2026-01-0$it.log").writeText("old $it\n") }
        val sdk = SdkFixture.sdk()
        assertEquals((2..8).map { "2026-01-0$it.log" }, dir.list()!!.filter { it.startsWith("2026-01") }.sorted())
        (2..8).forEach { File(dir, "2026-01-0$it.log").delete() }

        val today = File(dir, "${dateServices.getCurrentDate()}.log")
        sdk.login("log-user", "demo-key", null)
        assertTrue(today.readText().contains("[CommonSdk] -->> login: userId=log-user"))
        runBlocking { sdk.getLogSubmitter().shouldSendLogs() }
        val first = stub.logs.getValue(sdk.deviceId()).size
        sdk.login("log-user-2", "demo-key", null)
        runBlocking { sdk.getLogSubmitter().shouldSendLogs() }
        val sent = stub.logs.getValue(sdk.deviceId())
        assertTrue(sent.size > first)
        val file = today.readBytes()
        assertEquals(String(file.copyOf(sent.size)), String(sent))
    }
}
