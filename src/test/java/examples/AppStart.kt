package examples

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.braze.Braze
import com.google.firebase.FirebaseApp
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.mivelio.www.HostedMainApp
import com.mivelio.www.MainActivity
import com.mivelio.www.MainApp
import com.mivelio.www.REMOTE_CONFIG_VALUES
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The app started as Android starts it, under Robolectric: `mvn -q test -Dtest=AppStart`. */
@RunWith(RobolectricTestRunner::class)
@Config(application = HostedMainApp::class)
class AppStart {
    companion object {
        @JvmStatic @BeforeClass
        fun pointRemoteConfigAtItsValues() {
            System.setProperty(FirebaseRemoteConfig.VALUES_FILE_PROPERTY, REMOTE_CONFIG_VALUES)
        }
    }

    @Test
    fun run() {
        val app = ApplicationProvider.getApplicationContext<MainApp>()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        println("Firebase apps: ${FirebaseApp.getApps(app).map { "${it.name} (${it.options.projectId})" }}")
        println("remote config login_screen (fetched from $REMOTE_CONFIG_VALUES): ${app.remoteConfigManager.getString("login_screen")}")
        println("Braze notification factory: ${Braze.customBrazeNotificationFactory?.javaClass?.name}")
        println("WebView page: ${shadowOf(activity.webView).lastLoadedUrl}")
        println("WebView resync script: ${shadowOf(activity.webView).lastEvaluatedJavascript}")
    }
}
