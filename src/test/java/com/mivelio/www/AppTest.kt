package com.mivelio.www

import android.net.ConnectivityManager
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.appsflyer.sdk_base.util.BaseOptionalFeatureInitProvider
import com.appsflyer.sdk_base.util.SupportedOptionalFeatures
import com.google.firebase.FirebaseApp
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetwork

@RunWith(RobolectricTestRunner::class)
@Config(application = HostedMainApp::class)
class AppTest {
    private val app = ApplicationProvider.getApplicationContext<MainApp>()

    companion object {
        /** Remote Config's fetch, which the app starts in onCreate, reads the shipped values file. */
        @JvmStatic @BeforeClass
        fun pointRemoteConfigAtItsValues() {
            System.setProperty(FirebaseRemoteConfig.VALUES_FILE_PROPERTY, REMOTE_CONFIG_VALUES)
        }
    }

    @Test
    fun theAppStartsFirebaseTheGenericAppAndFetchesRemoteConfig() {
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(setOf(FirebaseApp.DEFAULT_APP_NAME, "generic-firebase"), FirebaseApp.getApps(app).map { it.name }.toSet())
        assertEquals("security-generic", app.firebaseApp.options.projectId)
        // the fetched value wins over the default "true"
        assertEquals("false", app.remoteConfigManager.getString("login_screen"))
        assertTrue(BaseOptionalFeatureInitProvider.isReported(SupportedOptionalFeatures.LVL))
    }

    @Test
    fun foregroundAndNetworkEachResyncTheWebViewOnceWithinTheDebounce() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val webView = shadowOf(activity.webView)
        assertEquals(app.getString(R.string.app_url), webView.lastLoadedUrl)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(webView.lastEvaluatedJavascript.contains("android-foreground"))

        val callbacks = shadowOf(app.getSystemService(ConnectivityManager::class.java)).networkCallbacks
        callbacks.forEach { it.onAvailable(ShadowNetwork.newInstance(1)) }
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(webView.lastEvaluatedJavascript.contains("android-foreground"))

        Thread.sleep(1_600)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1_600))
        callbacks.forEach { it.onAvailable(ShadowNetwork.newInstance(1)) }
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(webView.lastEvaluatedJavascript.contains("android-network-available"))
    }
}
