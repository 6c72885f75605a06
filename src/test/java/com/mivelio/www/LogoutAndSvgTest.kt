package com.mivelio.www

import android.app.Application
import android.graphics.drawable.PictureDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.widget.ImageView
import androidx.test.core.app.ApplicationProvider
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestListener
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LogoutAndSvgTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun aPendingLogoutIsPostedOnceWhenTheTaskIsRemoved() {
        val received = CopyOnWriteArrayList<String>()
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/logout") { exchange ->
            received += "${exchange.requestHeaders.getFirst("X-Token")}|${exchange.requestHeaders.getFirst("Cookie")}|" +
                exchange.requestBody.readBytes().decodeToString()
            exchange.sendResponseHeaders(204, -1)
            exchange.close()
        }
        server.start()
        val url = "http://127.0.0.1:${server.address.port}/logout"
        CookieManager.getInstance().setCookie(url, "session=abc")

        ForceCloseLogoutService.enqueueLogout(app, JSONObject().put("url", url))
        ForceCloseLogoutService.flushPendingLogout(1_000)
        ForceCloseLogoutService.enqueueLogout(app, JSONObject().put("url", url).put("encryptedBody", "cipher")
            .put("headers", JSONObject().put("X-Token", "t1")))
        val service = Robolectric.buildService(ForceCloseLogoutService::class.java).create().get()
        service.onTaskRemoved(null)
        val end = System.currentTimeMillis() + 10_000
        while (received.isEmpty() && System.currentTimeMillis() < end) Thread.sleep(50)
        ForceCloseLogoutService.flushPendingLogout(1_000)
        server.stop(0)
        assertEquals(listOf("t1|session=abc|cipher"), received)
    }

    @Test
    fun glideLoadsAnSvgAsAPictureAndReportsABrokenOne() {
        val svg = File(app.cacheDir, "logo.svg").apply {
            writeText("""<svg xmlns="http://www.w3.org/2000/svg" width="40" height="20"><rect width="40" height="20" fill="#0b6e4f"/></svg>""")
        }
        val broken = File(app.cacheDir, "broken.svg").apply { writeText("<svg") }
        val activity = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        @Suppress("UNCHECKED_CAST")
        val listener = SvgRequestListener() as RequestListener<PictureDrawable>
        val good = ImageView(activity).apply { layoutParams = ViewGroup.LayoutParams(40, 20) }
        val bad = ImageView(activity).apply {
            layoutParams = ViewGroup.LayoutParams(40, 20)
            setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        }
        Glide.with(activity).`as`(PictureDrawable::class.java).load(svg).listener(listener).into(good)
        Glide.with(activity).`as`(PictureDrawable::class.java).load(broken).listener(listener).into(bad)
        val end = System.currentTimeMillis() + 10_000
        while ((good.drawable !is PictureDrawable || bad.layerType != View.LAYER_TYPE_NONE) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(good.drawable is PictureDrawable)
        assertEquals(View.LAYER_TYPE_SOFTWARE, good.layerType)
        assertEquals(View.LAYER_TYPE_NONE, bad.layerType)
    }
}
