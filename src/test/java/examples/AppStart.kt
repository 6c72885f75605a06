package examples

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.FirebaseApp
import com.mivelio.www.HostedMainApp
import com.mivelio.www.MainActivity
import com.mivelio.www.MainApp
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
    @Test
    fun run() {
        val app = ApplicationProvider.getApplicationContext<MainApp>()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        println("Firebase apps: ${FirebaseApp.getApps(app).map { "${it.name} (${it.options.projectId})" }}")
        println("remote config login_screen: ${app.remoteConfigManager.getString("login_screen")}")
        println("WebView page: ${shadowOf(activity.webView).lastLoadedUrl}")
        println("WebView resync script: ${shadowOf(activity.webView).lastEvaluatedJavascript}")
    }
}
