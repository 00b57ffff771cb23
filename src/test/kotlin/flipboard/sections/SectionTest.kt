package flipboard.sections

import android.app.Application
import android.content.Context
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import flipboard.activities.DetailActivity
import flipboard.activities.MainActivity
import flipboard.activities.SectionActivity
import flipboard.app.flipping.FlipTransitionViews
import flipboard.cn.R
import flipboard.gui.actionbar.FLToolbar
import flipboard.gui.home.HomeFragment
import flipboard.gui.section.SectionFragment
import flipboard.gui.section.item.AudioView
import flipboard.gui.section.item.ImageItemViewPhone
import flipboard.gui.section.item.RoundUpItemView
import flipboard.gui.section.itemview.HalfAndFullInformationFlowView
import flipboard.model.FeedItem
import flipboard.service.FlipboardManager
import flipboard.service.audio.MediaPlayerService
import flipboard.social.clickText
import flipboard.testing.returningUser
import flipboard.testing.FlapStandIn
import flipboard.testing.idle
import flipboard.testing.assertOnScreen
import flipboard.testing.shownTexts
import flipboard.testing.waitUntil
import flipboard.util.ActivityUtil
import java.net.URLEncoder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/**
 * Opens a section the way ActivityUtil does and pages through it; each page shows its items. Flipping
 * turns pages through the flip engine's own calls; its GL renderer, which animates a flip and then
 * swaps the shown views on its frames, never draws on this host, so a turned page stays "settling".
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowBootMarkManager::class])
class SectionTest {
    @get:Rule val flap = FlapStandIn("/flipboard/sections/flap-extra.json")
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun sectionOpensFromItsIdShowsItsItemsAsPagesAndAnItemTapAsksForItsDetailView() {
        val travel = "flipboard/topic%2Ftravel"
        val activity = openSection(travel)
        val fragment = activity.pageFragment as SectionFragment
        val pages = fragment.flipViews
        // The first page: the newest item, in the layout its type (post) gets, under the topic header.
        val first = shownTexts(pages.currentView)
        assertTrue(first.toString(), "山间小镇的慢生活" in first && "旅行" in first)
        assertTrue(views<HalfAndFullInformationFlowView>(pages.currentView).isNotEmpty())

        // The rest of the items wait on the following pages, up to the section's last (flipping to them runs
        // on the GL flip renderer, which the host does not drive).
        assertEquals(listOf("t1"), fragment.groups[0].items.map { it.id })
        assertEquals((1..8).map { "t$it" }, fragment.groups.flatMap { g -> g.items.map { it.id } })

        // A tap on the item asks for its detail view: DetailActivity on this item of this section.
        views<HalfAndFullInformationFlowView>(pages.currentView).first().performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(DetailActivity::class.java.name, started.component?.className)
        assertEquals("t1", started.getStringExtra("extra_current_item"))
        assertEquals(travel, started.getStringExtra("sid"))
    }

    @Test
    fun aSectionWithoutItemsShowsItsEmptyStateAtItsEnd() {
        val fragment = openSection("flipboard/topic%2Fnowhere").pageFragment as SectionFragment
        val shown = shownTexts(fragment.flipViews.currentView)
        assertTrue(shown.toString(), "这里还没有内容" in shown)
    }

    /** A section another app opens (as a Samsung "my magazine" link does) offers no back arrow on its page. */
    @Test
    fun aSectionAnotherAppOpensShowsNoBackArrow() {
        val intent = ActivityUtil.createSectionIntent(context, "flipboard/topic%2Ftravel", "test").putExtra("extra_launched_from_samsung", true)
        val fragment = Robolectric.buildActivity(SectionActivity::class.java, intent).setup().get().pageFragment as SectionFragment
        waitUntil("pages") { fragment.flipViews != null && fragment.flipViews.containerCount > 0 }
        assertNull(views<FLToolbar>(fragment.flipViews.currentView).single().navigationIcon)
    }

    @Test
    fun flippingGoesToTheNextPageAndBack() {
        val fragment = openSection("flipboard/topic%2Ftravel").pageFragment as SectionFragment
        val pages = fragment.flipViews
        val first = pages.currentView
        // Forward: the flip keys' call (SectionFragment.handleVolumeKey -> tryFlipNext). The flip turns the
        // page at once; the GL renderer would then animate it and swap the shown views on its frames,
        // which the host never draws, so the turned page is still settling.
        assertTrue(fragment.handleVolumeKey(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, pages.currentViewIndex)
        assertSame(pages.getContainer(1), pages.currentView)

        // Back: a finger grabs the page and drags it back along the flip axis.
        drag(pages, 0.1f, 0.9f)
        assertEquals(0, pages.currentViewIndex)
        assertSame(first, pages.currentView)
        assertTrue("山间小镇的慢生活" in shownTexts(pages.currentView))
    }

    @Test
    fun pullingTheFirstPageDownLoadsTheNewItems() {
        val fragment = openSection("flipboard/mag%2Fm2").pageFragment as SectionFragment
        val pages = fragment.flipViews
        assertTrue("古城夜市美食清单" in shownTexts(pages.currentView))
        // Meanwhile the magazine's owner flips another travel story into it.
        assertTrue(flap.get("/v1/social/shareWithComment/1001?target=m2&oid=t2").contains("\"success\":true"))

        // Pulling the first page down past the refresh page's threshold refreshes the section.
        drag(pages, 0.1f, 0.9f)
        waitUntil("the new item", status = { "${shownTexts(pages.currentView)} items=${fragment.section.items?.map { it.id }}" }) { "海边骑行一日游" in shownTexts(pages.currentView) }
        assertEquals(setOf("t2", "t3", "t4", "t5", "i2"), fragment.groups.flatMap { g -> g.items.map { it.id } }.toSet())
    }

    @Test
    fun anItemOpensItsDetailViewWithTheArticleItsCommentCountLikeAndShare() {
        // Another reader commented on the story.
        flap.get("/v2/article/comments/1002?articleID=t1&comments=" + URLEncoder.encode("想去", "UTF-8"))
        val travel = "flipboard/topic%2Ftravel"
        val section = openSection(travel)
        val fragment = section.pageFragment as SectionFragment
        flap.signIn()
        allViews(fragment.flipViews.currentView).first { (it.tag as? FeedItem)?.id == "t1" && it.hasOnClickListeners() }.performClick()
        val detail = Robolectric.buildActivity(DetailActivity::class.java, shadowOf(section).nextStartedActivity).setup().get()

        // The web view loads the article's page, which the server's config names.
        val article = flap.server.baseUrl() + "/article/" + Uri.encode("https://news.example/articles/t1")
        waitUntil("the article page", status = { "${detail.webDetailView} ${detail.webDetailView?.webView?.let { shadowOf(it).lastLoadedUrl }} finishing=${detail.isFinishing}" }) { shadowOf(detail.webDetailView.webView).lastLoadedUrl == article }
        assertTrue(flap.get("/article/" + Uri.encode("https://news.example/articles/t1")).contains("山间小镇的慢生活"))

        // The comment count comes from the server.
        waitUntil("comment count", status = { detail.commentTextView!!.text }) { detail.commentTextView!!.text.toString() == "1" }

        // Like, tapped by its word: the server stores it and the count shows it.
        clickText(detail.window.decorView, "赞")
        waitUntil("like stored") { flap.get("/v1/social/likes?oid=t1").contains("linxiao") }
        waitUntil("like count", status = { detail.likeTextView!!.text }) { detail.likeTextView!!.text.toString() == "1" }

        // Share, tapped by its word: the share sheet offers the article to the share targets and to the topics.
        clickText(detail.window.decorView, "分享")
        waitUntil("the share sheet", status = { shownTexts(detail.window.decorView) }) { "微信好友" in shownTexts(detail.window.decorView) }
        val sheet = shownTexts(detail.window.decorView)
        assertTrue(sheet.toString(), sheet.containsAll(listOf("微信好友", "朋友圈", "微博", "QQ好友", "QQ空间", "更多小馆")))
    }

    /** A finger drag along the flip axis, from one fraction of the pages' length to another. */
    @Test
    fun anImageItemAndAnAudioItemShowInTheirOwnItemViews() {
        // Two magazines that begin with an image item and an audio item.
        val photo = openSection("flipboard/mag%2Fphoto").pageFragment as SectionFragment
        val image = views<ImageItemViewPhone>(photo.flipViews.currentView).single()
        assertTrue(shownTexts(image).toString(), "雪山日出" in shownTexts(image))
        // Narrower than 300dp, the card shows its compact attribution in place of the header and action bar.
        val narrow = (280 * image.resources.displayMetrics.density).toInt()
        image.measure(View.MeasureSpec.makeMeasureSpec(narrow, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(image.height, View.MeasureSpec.EXACTLY))
        image.layout(0, 0, narrow, image.measuredHeight)
        assertTrue("compact attribution ${image.attributionSmall.height}", image.attributionSmall.isShown && image.attributionSmall.height > 0)
        // Wider than its image, the card lays gradients over it; then taller, the image sits between header and footer without them.
        val w = 2 * narrow
        for (h in listOf(w / 2, w * 2)) image.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY))
        assertTrue("wide ${image.wideImage}, gradients ${image.topGradient.visibility} ${image.bottomGradient.visibility}", !image.wideImage && !image.topGradient.isShown && !image.bottomGradient.isShown)

        val radio = openSection("flipboard/mag%2Fradio").pageFragment as SectionFragment
        val audio = views<AudioView>(radio.flipViews.currentView).single()
        assertTrue(shownTexts(audio).toString(), "旅途电台" in shownTexts(audio))
    }

    /** A round-up item's view bound again (its page's items applied once more) keeps one spacing between its similar items. */
    @Test
    fun aRoundUpBoundAgainKeepsItsSpacing() {
        val activity = openSection("flipboard/topic%2Ftravel")
        val section = (activity.pageFragment as SectionFragment).section
        val item = section.items[0].apply { similarItems = listOf(section.items[1]) }
        val roundUp = RoundUpItemView(activity)
        roundUp.bind(section, item)
        roundUp.bind(section, item)
        assertEquals(1, roundUp.recyclerView.itemDecorationCount)
    }

    /** An audio item that played and was then paused from elsewhere (its notification, a headset) plays again from its own button. */
    @Test
    fun anAudioItemPausedElsewherePlaysAgainFromItsButton() {
        val radio = openSection("flipboard/mag%2Fradio").pageFragment as SectionFragment
        val audio = views<AudioView>(radio.flipViews.currentView).single()
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.item.audioURL), ShadowMediaPlayer.MediaInfo(180_000, 0))
        val service = Robolectric.buildService(MediaPlayerService::class.java).create().get()
        shadowOf(context as Application).setComponentNameAndServiceForBindService(ComponentName(context, MediaPlayerService::class.java),
            service.onBind(Intent(context, MediaPlayerService::class.java)))
        val player = FlipboardManager.instance.getAudioManager()
        audio.playOverlay.performClick()
        waitUntil("the item playing") { player.isPlaying }
        player.pause("test")
        idle()
        audio.playOverlay.performClick()
        waitUntil("the item playing again") { player.isPlaying }
    }

    @Test
    fun anItemsCaretOpensItsTuningMenu() {
        val photo = openSection("flipboard/mag%2Fphoto").pageFragment as SectionFragment
        val image = views<ImageItemViewPhone>(photo.flipViews.currentView).single()
        image.findViewById<View>(R.id.caret_wrapper).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val menu = shadowOf(ApplicationProvider.getApplicationContext<Application>()).latestPopupWindow.contentView
        assertTrue(shownTexts(menu).toString(), shownTexts(menu).containsAll(listOf("减少此类内容", "更多此类内容")))
    }

    private fun drag(pages: FlipTransitionViews, from: Float, to: Float) {
        val length = (if (pages.isVertical) pages.height else pages.width).toFloat()
        val across = (if (pages.isVertical) pages.width else pages.height) / 2f
        val down = SystemClock.uptimeMillis()
        fun event(action: Int, at: Float, time: Long): MotionEvent =
            if (pages.isVertical) MotionEvent.obtain(down, time, action, across, at, 0) else MotionEvent.obtain(down, time, action, at, across, 0)
        pages.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, length * from, down))
        val steps = 20
        for (i in 1..steps) pages.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, length * (from + (to - from) * i / steps), down + i * 10L))
        pages.dispatchTouchEvent(event(MotionEvent.ACTION_UP, length * to, down + (steps + 1) * 10L))
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun openSection(id: String): SectionActivity {
        val intent = ActivityUtil.createSectionIntent(context, id, "test")
        val activity = Robolectric.buildActivity(SectionActivity::class.java, intent).setup().get()
        val fragment = activity.pageFragment as SectionFragment
        waitUntil("pages", status = { "pages=${fragment.flipViews?.containerCount} items=${fragment.section?.items?.size}" }) { fragment.flipViews != null && fragment.flipViews.containerCount > 0 && shownTexts(fragment.flipViews.currentView).isNotEmpty() }
        return activity
    }

    /**
     * The home, started as the app starts it for a returning user who chose 旅行 in onboarding: its 旅行 page's
     * story shows its time and source, and the line of counts under them and its tuning control keep their place on the screen.
     */
    @Test
    @Config(instrumentedPackages = ["flipboard.util.BootMarkManager", "flipboard.service.FlipboardManager"])
    fun theHomesStoryShowsItsTimeAndSource() {
        returningUser("1001")
        flap.get("v1/users/onBoardingUpdateKeywordsV2/1001?sections=flipboard/topic%252Ftravel")
        val main = Robolectric.buildActivity(MainActivity::class.java, ActivityUtil.createMainIntent(context, 0)).setup().get()
        val home = main.tabAdapter.getFragment(0) as HomeFragment
        waitUntil("the home's tabs", status = { home.titles }) { "旅行" in home.titles }
        clickText(home.requireView(), "旅行")
        waitUntil("the 旅行 page", status = { home.getSectionFragment()?.flipViews?.currentView?.let { shownTexts(it) } }) {
            home.getSectionFragment()?.flipViews?.currentView?.let { views<HalfAndFullInformationFlowView>(it).isNotEmpty() } == true
        }
        val story = views<HalfAndFullInformationFlowView>(home.getSectionFragment()!!.flipViews.currentView).first()
        assertEquals("山间小镇的慢生活", story.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals("旅行", story.findViewById<TextView>(R.id.tv_source).text.toString())
        assertTrue(story.findViewById<TextView>(R.id.tv_time).text.isNotBlank())
        assertOnScreen(story.findViewById(R.id.tv_time))
        assertOnScreen(story.findViewById(R.id.tv_source))
        assertOnScreen(story.findViewById(R.id.tv_share_comment_num))
        assertOnScreen(story.findViewById(R.id.iv_feed_tuning))
    }
}

/** The views of the type under the view. */
inline fun <reified T : View> views(v: View?): List<T> = allViews(v).filterIsInstance<T>()

fun allViews(v: View?): List<View> = when (v) {
    null -> emptyList()
    is ViewGroup -> listOf(v) + (0 until v.childCount).flatMap { allViews(v.getChildAt(it)) }
    else -> listOf(v)
}
