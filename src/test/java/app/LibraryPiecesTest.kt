package app

import android.accounts.Account
import android.app.Activity
import android.app.Application
import android.app.PendingIntent
import android.content.Intent
import android.os.ParcelFileDescriptor
import android.view.ContextThemeWrapper
import androidx.activity.result.IntentSenderRequest
import androidx.test.core.app.ApplicationProvider
import app.numeric.LongText
import app.push.PushDeliveryEvent
import app.push.PushDeliverySendRequest
import app.push.ServerConfigStorageProvider
import app.task.DeferredValue
import app.ui.LineHeightTextView
import com.bumptech.glide.load.ImageHeaderParser
import com.bumptech.glide.load.a_2
import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder
import com.bumptech.glide.load.engine.bitmap_recycle.LruArrayPool
import com.bumptech.glide.load.resource.bitmap.DefaultImageHeaderParser
import com.bumptech.glide.load.resource.bitmap.ExifInterfaceImageHeaderParser
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Tasks
import com.google.android.material.R
import java.io.ByteArrayInputStream
import java.io.File
import java.io.InputStream
import java.nio.ByteBuffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import taskresult.SignInContract
import taskresult.TaskResult

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LibraryPiecesTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val parsers = listOf<ImageHeaderParser>(DefaultImageHeaderParser(), ExifInterfaceImageHeaderParser())
    private val pool = LruArrayPool()

    /** A JPEG whose EXIF block sets orientation 6 (rotate 90). */
    private val jpeg = byteArrayOf(0xFF, 0xD8, 0xFF, 0xE1, 0x00, 0x22, 'E', 'x', 'i', 'f', 0, 0,
        'M', 'M', 0x00, 0x2A, 0x00, 0x00, 0x00, 0x08, 0x00, 0x01,
        0x01, 0x12, 0x00, 0x03, 0x00, 0x00, 0x00, 0x01, 0x00, 0x06, 0x00, 0x00,
        0x00, 0x00, 0x00, 0x00, 0xFF, 0xD9)
    private val png = byteArrayOf(0x89, 'P', 'N', 'G', 0x0D, 0x0A, 0x1A, 0x0A, 0, 0, 0, 0x0D, 'I', 'H', 'D', 'R',
        0, 0, 0, 1, 0, 0, 0, 1, 8, 2, 0, 0, 0, 0x90, 0x77, 0x53, 0xDE)

    private fun byteArrayOf(vararg values: Any) = ByteArray(values.size) {
        when (val v = values[it]) { is Char -> v.code.toByte(); else -> (v as Int).toByte() }
    }

    @Test
    fun imageOrientationAndTypeComeFromTheHeaderParsers() {
        assertEquals(6, a_2.getOrientation(parsers, ByteArrayInputStream(jpeg), pool))
        assertEquals(6, a_2.getOrientation(parsers, ByteBuffer.wrap(jpeg), pool))
        assertEquals(ImageHeaderParser.ImageType.PNG, a_2.getType(parsers, ByteArrayInputStream(png), pool))
        assertEquals(ImageHeaderParser.ImageType.PNG, a_2.getType(parsers, ByteBuffer.wrap(png)))
        val file = File(app.cacheDir, "photo.jpg").apply { writeBytes(jpeg) }
        fun rewinder() = ParcelFileDescriptorRewinder(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY))
        assertEquals(6, a_2.getOrientation(parsers, rewinder(), pool))
        assertEquals(ImageHeaderParser.ImageType.JPEG, a_2.getType(parsers, rewinder(), pool))
        assertEquals(-1, a_2.getOrientation(parsers, null as InputStream?, pool))
        assertEquals(ImageHeaderParser.ImageType.UNKNOWN, a_2.getType(parsers, null as InputStream?, pool))
        assertEquals(ImageHeaderParser.ImageType.UNKNOWN, a_2.getType(parsers, null))
    }

    @Test
    fun theLineHeightOfTheTextAppearanceAppliesWhenTheThemeAllowsIt() {
        val themed = ContextThemeWrapper(app, R.style.TestThemeWithLineHeight)
        val view = LineHeightTextView(themed, null)
        view.setTextAppearance(themed, R.style.TestStyleWithLineHeight)
        assertEquals(200, view.lineHeight)
        val styled = LineHeightTextView(themed, Robolectric.buildAttributeSet().setStyleAttribute("@style/TestStyleWithLineHeightAppearance").build())
        assertEquals(200, styled.lineHeight)

        val disabled = ContextThemeWrapper(app, R.style.TestThemeWithLineHeightDisabled)
        val plain = LineHeightTextView(disabled, null)
        plain.setTextAppearance(disabled, R.style.TestStyleWithLineHeight)
        assertTrue(plain.lineHeight != 200)
    }

    @Test
    fun completedTasksBecomeTaskResultsOrTheirResolution() {
        val contract = SignInContract()
        val success = contract.getSynchronousResult(app, Tasks.forResult("account"))!!.value as TaskResult
        assertEquals("account", success.result)
        assertEquals(Status.RESULT_SUCCESS, success.status)
        val canceled = SignInContract().getSynchronousResult(app, Tasks.forCanceled<String>())!!.value as TaskResult
        assertEquals(16, canceled.status.statusCode)
        assertEquals(Status.RESULT_INTERNAL_ERROR, (SignInContract().getSynchronousResult(app, Tasks.forException<String>(IllegalStateException()))!!.value as TaskResult).status)

        val pending = PendingIntent.getActivity(app, 0, Intent(app, Activity::class.java), PendingIntent.FLAG_IMMUTABLE)
        val resolvable = Tasks.forException<String>(ResolvableApiException(Status(6, "resolution required", pending)))
        val resolving = SignInContract()
        assertNull(resolving.getSynchronousResult(app, resolvable))
        val intent = resolving.createIntent(app, resolvable)
        assertEquals("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST", intent.action)
        @Suppress("DEPRECATION")
        val request = intent.getParcelableExtra<IntentSenderRequest>("androidx.activity.result.contract.extra.INTENT_SENDER_REQUEST")!!
        assertEquals(pending.intentSender, request.intentSender)
        assertEquals("account", (resolving.getSynchronousResult(app, Tasks.forResult("account"))!!.value as TaskResult).result)
    }

    @Test
    fun activityResultsAreParsedAsTheirCodeSays() {
        val contract = SignInContract()
        val account = GoogleSignInAccount.fromAccount(Account("player@example.com", "com.google"))
        val ok = contract.parseResult(Activity.RESULT_OK, Intent().putExtra("googleSignInAccount", account)) as TaskResult
        assertEquals("player@example.com", (ok.result as GoogleSignInAccount).email)
        assertEquals(Status.RESULT_SUCCESS, ok.status)
        assertEquals(Status.RESULT_INTERNAL_ERROR, (contract.parseResult(Activity.RESULT_OK, Intent()) as TaskResult).status)
        assertEquals(Status.RESULT_CANCELED, (contract.parseResult(Activity.RESULT_CANCELED, null) as TaskResult).status)
        assertEquals(Status.RESULT_INTERNAL_ERROR, (contract.parseResult(7, null) as TaskResult).status)
        val signInStatus = Status(12501, "sign in canceled")
        assertEquals(12501, (contract.parseResult(1, Intent().putExtra("googleSignInStatus", signInStatus)) as TaskResult).status.statusCode)
        assertEquals(Status.RESULT_INTERNAL_ERROR, (contract.parseResult(1, Intent()) as TaskResult).status)
    }

    @Test
    fun pushDeliveryEventsAreSentStampedWithTheUserId() {
        val config = ServerConfigStorageProvider("api-key")
        val request = PushDeliverySendRequest(config, "https://push.example/", "user-7", listOf(PushDeliveryEvent("c1", 100), PushDeliveryEvent("c2", 200)))
        val json = request.toJson()!!
        assertEquals("user-7", json.getString("user_id"))
        val events = json.getJSONArray("events")
        assertEquals(listOf("c1", "c2"), (0 until events.length()).map { events.getJSONObject(it).getString("campaign_id") })
        assertTrue((0 until events.length()).all { events.getJSONObject(it).getString("user_id") == "user-7" })
        assertEquals("https://push.example/push/delivery_events", request.url.url)
        assertEquals(false, request.isEventsEmpty())
        val empty = PushDeliverySendRequest(config, "https://push.example/", null, emptyList())
        assertTrue(empty.isEventsEmpty())
        assertTrue(!empty.toJson()!!.has("user_id"))
    }

    @Test
    fun numbersBecomeTextAndADeferredValueRunsItsCallback() {
        assertEquals(listOf("0", "42", "-1250", "9223372036854775807"), listOf(0L, 42L, -1250L, Long.MAX_VALUE).map { LongText.toText(it) })
        var calls = 0
        assertEquals(-1L, DeferredValue("refresh", true) { calls++ }.value)
        assertEquals(1, calls)
    }
}
