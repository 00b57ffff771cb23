package flipboard.media

import android.app.Application
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Messenger
import androidx.test.core.app.ApplicationProvider
import flipboard.remoteservice.MessengerService
import flipboard.remoteservice.RemoteServiceUtil
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.testing.FlapStandIn
import flipboard.testing.idle
import flipboard.testing.waitUntil
import flipboard.toolbox.Observer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.concurrent.atomic.AtomicBoolean

/**
 * A client app of the older app's remote services: it asks MessengerService to update a library feed (the
 * server's externalLibraryFeeds.json names the section), reads the items through FLFeedItemContentProvider,
 * and reads the signed-in user through UserContentProvider.
 */
@RunWith(RobolectricTestRunner::class)
class RemoteClientTest {
    @get:Rule val flap = FlapStandIn(staticFiles = mapOf("externalLibraryFeeds.json" to """{"news_cn_text": "flipboard/topic%2Ftech"}"""))

    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun clientUpdatesALibraryFeedThroughTheMessenger_thenReadsItsItems() {
        val service = Messenger(Robolectric.buildService(MessengerService::class.java).create().get().onBind(android.content.Intent()))
        val replies = mutableListOf<Bundle>()
        lateinit var client: Messenger
        fun update(token: String) = service.send(Message.obtain(null, 3).apply {
            replyTo = client
            data = Bundle().apply {
                putString("token", token); putString("categoryId", "news"); putString("language", "zh")
                putString("country", "CN"); putString("contentType", "TEXT")
            }
        })
        // The client asks again as soon as the first answer arrives, as a reader app refreshing its feed would.
        client = Messenger(Handler(Looper.getMainLooper()) { msg -> replies += Bundle(msg.data); if (replies.size == 1) update("t-2"); true })

        service.send(Message.obtain(null, 1).apply {
            replyTo = client
            data = Bundle().apply { putString("AppPackageName", "com.example.reader"); putString("LibraryVersion", "1.0") }
        })
        // (once the feed list the service fetches when bound is in: a request while it downloads starts a second download)
        waitUntil("the feed list the service fetches when bound") { FlipboardManager.instance.getWatchedFile("externalLibraryFeeds.json").isReady }
        // The first update's worker is held before it clears the section's in-progress mark, which it does after it has
        // announced the end of the update: a client's second request may come in that moment.
        val ended = AtomicBoolean()
        synchronized(FlipboardManager.instance.flap.pendingUpdateRequests) {
            update("t-1")
            idle()
            RemoteServiceUtil.getSectionByRemoteId("flipboard/topic%2Ftech").addObserver(object : Observer<Section, Section.Message, Any> {
                override fun onChanged(target: Section, message: Section.Message, data: Any?) { if (message == Section.Message.END_UPDATE) ended.set(true) }
            })
            waitUntil("the update to announce its end") { ended.get() }
            idle()
        }
        // Each request is answered once with success, and no timeout comes after the answers.
        waitUntil("the second answer") { replies.size >= 2 }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(FlipboardManager.instance.configSetting.FeedFetchLibraryTimeoutInterval + 1L))
        assertEquals(listOf("news_CN_TEXT:true:null", "news_CN_TEXT:true:null"),
            replies.map { "${it.getString("responseKey")}:${it.getBoolean("result")}:${it.getString("errorMessage")}" })

        val titles = mutableListOf<String>()
        app.contentResolver.query(Uri.parse("content://flipboard.remoteservice.feeds/feeditems"), null, null,
            arrayOf("news", "zh", "CN", "TEXT"), null)!!.use { c ->
            while (c.moveToNext()) {
                titles += c.getString(c.getColumnIndexOrThrow("title"))
                assertEquals("TEXT", c.getString(c.getColumnIndexOrThrow("type")))
            }
        }
        assertEquals(listOf("新一代电池技术进入量产阶段", "人工智能助手走进课堂", "手机影像的下一步"), titles)
    }

    @Test
    fun clientReadsTheSignedInUser() {
        flap.signIn("linxiao", "pass1234")

        app.contentResolver.query(Uri.parse("content://flipboard.auth/user"), null, null, null, null)!!.use { c ->
            assertTrue("one row for the user", c.moveToFirst())
            assertEquals("linxiao", c.getString(c.getColumnIndexOrThrow("username")))
            assertEquals("林晓", c.getString(c.getColumnIndexOrThrow("displayName")))
            assertEquals("1001", c.getString(c.getColumnIndexOrThrow("uid")))
        }
    }
}
