package flipboard.media

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import flipboard.activities.DailyVideoActivity
import flipboard.activities.VideoActivity
import flipboard.activities.VideoAdActivity
import flipboard.activities.WebVideoActivity
import flipboard.cn.R
import flipboard.model.Ad
import flipboard.service.FlipboardManager
import flipboard.service.FlipboardUrlHandler
import flipboard.service.Section
import flipboard.social.clickText
import flipboard.testing.FlapStandIn
import flipboard.testing.poll
import flipboard.util.VideoUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

/**
 * Videos: an item's video in the platform player (VideoActivity), a video ad whose quartiles watched reach the ad
 * server (VideoAdActivity), and the daily video page with the video service's videos, one of which plays in the
 * web player (WebVideoActivity). The host decodes no media: the tests play the player's part through the
 * listeners the screens give it.
 */
@RunWith(RobolectricTestRunner::class)
class VideoTest {
    @get:Rule val flap = FlapStandIn(extraData = "/flipboard/media/media-data.json")

    private val app = ApplicationProvider.getApplicationContext<Application>()

    private fun caller(): Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun videoItemOfASectionPlaysInThePlayer_untilItEnds() {
        val section = Section("flipboard/topic%2Fmedia", "影音", "flipboard", null, false)
        section.fetchNew(true)
        val item = poll("the section's video item") { section.items?.firstOrNull { it.isVideo } }
        // a tap on a video item of a section (SectionViewFragment.onClick) opens it through VideoUtil
        val from = caller()
        VideoUtil.openVideo(from, item, section.sectionId, true)
        val video = Robolectric.buildActivity(VideoActivity::class.java, shadowOf(from).nextStartedActivityForResult.intent).setup().get()
        val view = video.videoView
        assertEquals("https://media.example/videos/v1.mp4", shadowOf(view).videoURIString)

        // the player prepares the stream, then learns its size
        val player = MediaPlayer()
        shadowOf(view).onPreparedListener.onPrepared(player)
        video.onVideoSizeChanged(player, 1280, 720)
        assertTrue(view.isPlaying)

        shadowOf(view).setDuration(20_000)
        // the person drags the player's progress bar to its end; the host's bar passes the drag to its listener
        val bar = video.mediaController.findViewById<SeekBar>(app.resources.getIdentifier("mediacontroller_progress", "id", "android"))
        val drag = shadowOf(bar).onSeekBarChangeListener
        drag.onStartTrackingTouch(bar)
        drag.onProgressChanged(bar, bar.max, true)
        drag.onStopTrackingTouch(bar)
        assertEquals(20_000, view.currentPosition)

        // at its end the screen closes and tells the section how long it was watched
        shadowOf(view).onCompletionListener.onCompletion(player)
        assertTrue(video.isFinishing)
        assertEquals(3, shadowOf(video).resultCode)
        assertTrue(shadowOf(video).resultIntent.hasExtra("extra_result_active_time"))
    }

    @Test
    fun videoAdTellsTheAdServerEachQuartileWatched() {
        // an ad's video as the ad server describes it, opened as the ad's item view opens it
        val info = Ad.VideoInfo().apply {
            url = "https://media.example/ads/ad1.mp4"
            metric_values = Ad.MetricValues().apply {
                impressions = listOf("ad1-q0", "ad1-q25", "ad1-q50", "ad1-q75", "ad1-q100")
                playback_duration = "ad1-watched"
            }
        }
        val from = caller()
        VideoUtil.startVideoAdActivity(from, info)
        val ad = Robolectric.buildActivity(VideoAdActivity::class.java, shadowOf(from).nextStartedActivity).setup().get()
        val view = ad.videoView
        assertEquals(info.url, shadowOf(view).videoURIString)

        // the player prepares the 20 s video and plays it; half-way through, the screen's progress check reports
        shadowOf(view).setDuration(20_000)
        val player = MediaPlayer()
        shadowOf(view).onPreparedListener.onPrepared(player)
        view.seekTo(10_500)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        poll("the first half's quartiles") { impressions().takeIf { it == setOf("ad1-q0", "ad1-q25", "ad1-q50") } }

        // the end reports the rest and the time watched
        shadowOf(view).onCompletionListener.onCompletion(player)
        assertTrue(ad.isFinishing)
        poll("every quartile") { impressions().takeIf { it.size == 5 } }
        poll("the time watched") { flap.server.adReports().firstOrNull { it.startsWith("metric ad1-watched ") } }
        assertEquals(setOf("ad1-q0", "ad1-q25", "ad1-q50", "ad1-q75", "ad1-q100"), impressions())
    }

    /** The impression values the ad server was told of, as impressions. */
    private fun impressions() = flap.server.adReports().filter { it.startsWith("impression ") }
        .map { it.split(" ") }.onEach { assertEquals("impression", it[2]) }.map { it[1] }.toSet()

    @Test
    fun dailyVideoLinkListsTheServersVideos_andATapPlaysOneInTheWebPlayer_whoseLikeTheServerKeeps() {
        Robolectric.buildActivity(FlipboardUrlHandler::class.java,
            Intent(Intent.ACTION_VIEW, Uri.parse("flipboardcn://open/section?remoteid=default_recvideo"))).setup()
        val opened = poll("the daily video page") { shadowOf(app).nextStartedActivity }
        assertEquals(DailyVideoActivity::class.java.name, opened.component?.className)
        val page = Robolectric.buildActivity(DailyVideoActivity::class.java, opened).setup().get()
        val list = page.findViewById<RecyclerView>(R.id.recycler_view)
        poll("the videos") { list.adapter?.itemCount?.takeIf { it == 3 } }
        // the list is laid out open, every row shown
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        list.layout(0, 0, list.measuredWidth, list.measuredHeight)
        val first = list.getChildAt(0)
        assertEquals("三分钟看懂固态电池", first.findViewById<TextView>(R.id.title).text.toString())
        assertEquals("科技前沿", first.findViewById<TextView>(R.id.publisher_name).text.toString())
        assertEquals("03:12", first.findViewById<TextView>(R.id.duration).text.toString())
        assertEquals("老街区里的咖啡馆", list.getChildAt(1).findViewById<TextView>(R.id.title).text.toString())

        first.performClick()
        val web = Robolectric.buildActivity(WebVideoActivity::class.java, shadowOf(page).nextStartedActivity).setup().get()
        assertEquals("https://media.example/daily/dv1.html", shadowOf(web.findViewById<WebView>(R.id.video_webview)).lastLoadedUrl)
        assertEquals("三分钟看懂固态电池", web.findViewById<TextView>(R.id.title).text.toString())

        web.findViewById<View>(R.id.like).performClick()
        poll("the like kept by the video service") { videoService("likestatus", "dv1").takeIf { it.contains("\"liked\":true") } }
        // the player's 返回 closes it
        clickText(web.window.decorView, "返回")
        assertTrue(web.isFinishing)
    }

    /** Asks the video service (the stand-in) as the app's user. */
    private fun videoService(action: String, vid: String): String {
        val connection = URL("${flap.server.baseUrl()}/$action?vid=$vid").openConnection() as HttpURLConnection
        connection.setRequestProperty("x-flvideo-auth", FlipboardManager.instance.user.uid ?: "")
        return connection.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
    }
}
