package com.mivelio.www

import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.test.core.app.ApplicationProvider
import com.braze.Braze
import com.braze.configuration.BrazeConfigurationProvider
import com.braze.models.push.BrazeNotificationPayload
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import tech.solnovia.sdk.SdkFixture

/** Braze is configured once per process, when the launcher activity starts. */
@RunWith(RobolectricTestRunner::class)
@Config(application = HostedMainApp::class)
class BrazeTest {
    private val app = ApplicationProvider.getApplicationContext<MainApp>()

    @Test
    fun brazeIsConfiguredWithTheBrandNotificationFactory() {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertTrue(Braze.customBrazeNotificationFactory is BrandNotificationFactory)
        // Braze applies its configuration on its own thread
        SdkFixture.await("Braze configured") { Braze.getConfiguredApiKey(BrazeConfigurationProvider(app)) != null }
        val provider = BrazeConfigurationProvider(app)
        assertEquals(app.getString(R.string.braze_api_key), Braze.getConfiguredApiKey(provider))
        val extras = Bundle().apply {
            putString("t", "Table ready")
            putString("a", "Your seat is waiting")
        }
        val notification = BrandNotificationFactory().createNotification(BrazeNotificationPayload(extras, null, app, provider))!!
        assertEquals(ContextCompat.getColor(app, R.color.brand), notification.color)
    }
}
