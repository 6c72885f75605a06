package tech.solnovia.sdk

import logging.LogLevel
import logging.LoggerProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class LoggingTest {
    private class Probe {
        companion object : LoggerProvider()
    }

    @Test
    fun linesAtOrAboveTheLevelsReachTheLoggingCallback() {
        val sdk = SdkFixture.sdk()
        val lines = mutableListOf<String>()
        sdk.loggingCallback(LogLevel.Info) { if (it.startsWith("probe")) lines += it }
        XpointSdk.setLoggingSeverity(LogLevel.Verbose)
        Probe.logger.d("probe debug")
        Probe.logger.i("probe info")
        Probe.logger.w { "probe warn" }
        XpointSdk.setLoggingSeverity(LogLevel.Error)
        Probe.logger.w("probe hidden")
        Probe.logger.e("probe error", IllegalStateException("boom"))
        XpointSdk.setLoggingSeverity(LogLevel.Verbose)
        assertEquals(listOf("probe info", "probe warn"), lines.take(2))
        assertEquals(3, lines.size)
        assertEquals(true, lines[2].startsWith("probe error\njava.lang.IllegalStateException: boom"))
        assertEquals("Probe", Probe.logger.tag)
    }
}
