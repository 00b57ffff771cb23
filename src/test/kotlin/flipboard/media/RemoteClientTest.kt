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
import flipboard.testing.FlapStandIn
import flipboard.testing.poll
import flipboard.testing.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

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
        val client = Messenger(Handler(Looper.getMainLooper()) { msg -> replies += Bundle(msg.data); true })

        service.send(Message.obtain(null, 1).apply {
            replyTo = client
            data = Bundle().apply { putString("AppPackageName", "com.example.reader"); putString("LibraryVersion", "1.0") }
        })
        // Two update requests in one session: each is answered (the second once the first's update has ended), and no
        // timeout comes after the answers.
        for (request in 1..2) {
            val before = replies.size
            service.send(Message.obtain(null, 3).apply {
                replyTo = client
                data = Bundle().apply {
                    putString("token", "t-$request"); putString("categoryId", "news"); putString("language", "zh")
                    putString("country", "CN"); putString("contentType", "TEXT")
                }
            })
            val reply = poll("the service's reply", 30_000) { replies.getOrNull(before) }
            assertEquals("news_CN_TEXT", reply.getString("responseKey"))
            assertTrue(reply.getString("errorMessage"), reply.getBoolean("result"))
            waitUntil("the feed's update to end") { RemoteServiceUtil.getSectionByRemoteId("flipboard/topic%2Ftech")?.inProgress == false }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(FlipboardManager.instance.configSetting.FeedFetchLibraryTimeoutInterval + 1L))
        assertEquals(listOf<String?>(), replies.mapNotNull { it.getString("errorMessage") })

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
