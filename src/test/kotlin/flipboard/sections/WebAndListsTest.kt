package flipboard.sections

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.net.Uri
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.bm.library.PhotoView
import com.flipboard.bottomsheet.BottomSheetLayout
import com.github.lzyzsd.jsbridge.BridgeWebView
import flipboard.activities.AgentWebViewActivity
import flipboard.activities.DetailActivityStayOnRotation
import flipboard.activities.ImagePopupActivity
import flipboard.activities.JsWebViewActivity
import flipboard.activities.MuteActivity
import flipboard.activities.MySubscriptionActivity
import flipboard.activities.OftenMediaActivity
import flipboard.activities.PhotoBrowserActivity
import flipboard.activities.SectionActivity
import flipboard.activities.ThemesAndMediaActivity
import flipboard.activities.WebUrlActivity
import flipboard.activities.X5WebViewActivity
import flipboard.activities.WebViewActivity
import flipboard.activities.WorldhotActivity
import flipboard.app.DeepLinkRouter
import flipboard.cn.R
import flipboard.gui.FeedTuningView
import flipboard.gui.category.CategoryActivity
import flipboard.gui.dialog.FLAlertDialogFragment
import flipboard.gui.section.SectionFragment
import flipboard.launch.viewDescribed
import flipboard.model.ActionURL
import flipboard.service.FlipboardManager
import flipboard.social.clickText
import flipboard.testing.FlapStandIn
import flipboard.testing.assertBelow
import flipboard.testing.assertOnScreen
import flipboard.testing.shownTexts
import flipboard.testing.waitUntil
import flipboard.util.ActivityUtil
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

/**
 * The in-app web pages, the full-screen image and gallery, the lists that open sections and the mute
 * list, each started the way the app starts it, on the FlapServer stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowBootMarkManager::class])
class WebAndListsTest {
    @get:Rule val flap = FlapStandIn("/flipboard/sections/flap-extra.json")
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun aWebLinkOpensInTheInAppWebPagesAndThePageScriptReachesTheApp() {
        flap.signIn()
        // The plain URL page loads the URL it is given; links are followed from the screen in front.
        val url = launch<WebUrlActivity>(Intent(app, WebUrlActivity::class.java).putExtra("detail_open_url", "https://news.example/articles/i1"))
        assertEquals("https://news.example/articles/i1", shadowOf(views<WebView>(url.window.decorView).single()).lastLoadedUrl)

        // A link that asks for the JS web view (flipboardcn://open/link?useJsWebView=true), as pages and pushes send it.
        val page = "https://activity.example/h5/vote"
        route("flipboardcn://open/link?useJsWebView=true&title=" + Uri.encode("投票活动") + "&url=" + Uri.encode(page))
        val js = launch<JsWebViewActivity>(nextStarted(JsWebViewActivity::class.java))
        val web = views<BridgeWebView>(js.window.decorView).single()
        assertEquals(page, shadowOf(web).lastLoadedUrl)
        assertEquals("投票活动", js.findViewById<TextView>(R.id.tvTitle).text.toString())

        // The page's script calls the app through the bridge object the web view was given.
        val bridge = shadowOf(web).getJavascriptInterface("__jsbridge")!!
        fun callFromPage(handler: String, data: String, callbackId: String = "") {
            val call = bridge.javaClass.getMethod("call", String::class.java, String::class.java, String::class.java)
            call.isAccessible = true
            // WebView calls its JavaScript interfaces on its own thread, not the main one.
            Thread { call.invoke(bridge, handler, data, callbackId) }.apply { start(); join() }
            waitUntil(handler) { true }
        }
        callFromPage("fl_setTitle", """{"title":"本周投票"}""")
        assertEquals("本周投票", js.findViewById<TextView>(R.id.tvTitle).text.toString())
        // fl_getInfo answers the page's callback with the app, device and signed-in user, once the config lets
        // the page's domain see the user (this server's config names none).
        callFromPage("fl_getInfo", "", "cb_1")
        assertEquals(page, shadowOf(web).lastLoadedUrl)
        FlipboardManager.instance.getConfigSetting().DomainsToExposeUid = listOf("activity.example")
        callFromPage("fl_getInfo", "", "cb_1")
        val answer = shadowOf(web).lastLoadedUrl
        assertTrue(answer, answer.startsWith("javascript:WebViewJavascriptBridge._callback(\"cb_1\"") && "1001" in answer && "flipboard" in answer)
        // A deep link from the page opens the section it names.
        callFromPage("fl_handleDeepLink", """{"deepLink":"flipboardcn://open/section?remoteid=${Uri.encode("flipboard/topic%2Ftech")}","navFrom":"h5"}""")
        assertEquals("flipboard/topic%2Ftech", nextStarted(SectionActivity::class.java).getStringExtra("sid"))
        // The page's back arrow, in its back control, closes it.
        val back = viewDescribed(js.window.decorView, "返回")!!
        assertOnScreen(back)
        (back.parent as View).performClick()
        assertTrue(js.isFinishing)

        // An ordinary web link (useWebView) opens in the AgentWeb page, titled by the link.
        route("flipboardcn://open/link?useWebView=true&title=" + Uri.encode("服务条款") + "&url=" + Uri.encode("https://www.news-app.example/terms"))
        val agent = launch<AgentWebViewActivity>(nextStarted(AgentWebViewActivity::class.java))
        assertEquals("https://www.news-app.example/terms", shadowOf(views<WebView>(agent.window.decorView).single()).lastLoadedUrl)
        assertTrue(shownTexts(agent.window.decorView).toString(), "服务条款" in shownTexts(agent.window.decorView))

        // A plain web link opens in the X5 page, titled by the link.
        route("flipboardcn://open/link?title=" + Uri.encode("活动说明") + "&url=" + Uri.encode("https://www.news-app.example/about"))
        val x5 = launch<X5WebViewActivity>(nextStarted(X5WebViewActivity::class.java))
        assertEquals("https://www.news-app.example/about", shadowOf(views<WebView>(x5.window.decorView).single()).lastLoadedUrl)
        assertTrue(shownTexts(x5.window.decorView).toString(), "活动说明" in shownTexts(x5.window.decorView))
    }

    @Test
    fun aTypedWebAddressLoadsAndIsPostedIntoTheMagazine() {
        flap.signIn()
        val magazine = "flipboard/mag%2Fm1"
        // The app fetches the signed-in user's magazines when it comes to the front.
        FlipboardManager.instance.user.fetchMagazines()
        waitUntil("magazines") { FlipboardManager.instance.user.getMagazineByRemoteId(magazine) != null }
        // FlipComposeActivity opens the web page for the magazine it composes into.
        val activity = launch<WebViewActivity>(Intent(app, WebViewActivity::class.java).putExtra("remoteId", magazine))
        assertEquals("输入网址" to "说点什么…", activity.urlText.hint.toString() to activity.captionText.hint.toString())
        activity.urlText.setText("news.example/articles/new")
        activity.urlText.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        assertEquals("http://news.example/articles/new", shadowOf(activity.webView).lastLoadedUrl)
        activity.captionText.setText("值得一读")
        clickText(activity.window.decorView, "发布")
        waitUntil("posted") { activity.isFinishing }
        val feed = flap.get("/v1/users/updateFeed/1001?sections=" + Uri.encode(magazine) + "&limit=20")
        assertTrue(feed, "http://news.example/articles/new" in feed && "值得一读" in feed)
    }

    @Test
    fun anImageOpensFullScreenAndPagesThroughAGallery() {
        val images = (1..3).map { picture("photo$it.png", 40 * it, 30) }
        // An article image tapped in the detail view pops up from where it was shown.
        val popup = launch<ImagePopupActivity>(Intent(app, ImagePopupActivity::class.java)
            .putExtra("extra_image_url", images[0])
            .putExtra("extra_source_url", "https://news.example/articles/i1")
            .putExtra("extra_image_rect", Rect(10, 40, 110, 115))
            .putExtra("extra_background_color", Color.WHITE))
        waitUntil("popup open") { popup.isOpen }
        val shown = views<flipboard.gui.FLMediaView>(popup.popupRoot).single()
        assertEquals(View.VISIBLE, shown.visibility)
        // Over it, its control to save the picture shows its word on the screen.
        assertOnScreen(views<TextView>(popup.window.decorView).single { it.text.toString() == "保存图片到手机" })

        // An article's pictures open in the photo browser at the one tapped, and page on.
        ActivityUtil.openPhotoBrowser(app, images[1], images.toTypedArray())
        val browser = launch<PhotoBrowserActivity>(nextStarted(PhotoBrowserActivity::class.java))
        assertEquals("2/3", browser.orderText.text.toString())
        waitUntil("second picture") { (browser.currentView as? PhotoView)?.drawable != null }
        browser.pager.setCurrentItem(2, false)
        waitUntil("third picture") { browser.orderText.text.toString() == "3/3" && (browser.currentView as? PhotoView)?.drawable != null }
        assertEquals(120, (browser.currentView as PhotoView).drawable.intrinsicWidth)
    }

    @Test
    fun theListsOpenTheirSections() {
        flap.signIn()
        // Themes and media: the followed sections by category; the plus opens every category's sections.
        ActivityUtil.openThemesAndMedia(app)
        val themes = launch<ThemesAndMediaActivity>(nextStarted(ThemesAndMediaActivity::class.java))
        waitUntil("followed sections", status = { shownTexts(themes.window.decorView) }) { rowTitled(themes, "城市生活") != null }
        rowTitled(themes, "城市生活")!!.performClick()
        assertEquals("flipboard/topic%2Fcity", nextStarted(SectionActivity::class.java).getStringExtra("sid"))
        clickText(themes.window.decorView, app.getString(R.string.add_button))
        val categories = launch<CategoryActivity>(nextStarted(CategoryActivity::class.java))
        waitUntil("categories", status = { shownTexts(categories.window.decorView) }) { rowTitled(categories, "科技前沿") != null }
        // The category tabs stand beside the pages, in rows of their own height.
        val tabs = categories.findViewById<View>(R.id.tab_layout_vertical)
        assertTrue("tabs ${tabs.width}x${tabs.height}", tabs.height > 0 && tabs.width < categories.window.decorView.width)
        rowTitled(categories, "科技前沿")!!.performClick()
        assertEquals("flipboard/topic%2Ftech", nextStarted(SectionActivity::class.java).getStringExtra("sid"))

        // Often visited: the recommended media open their sections.
        ActivityUtil.openOftenMedia(app)
        val often = launch<OftenMediaActivity>(nextStarted(OftenMediaActivity::class.java))
        waitUntil("recommended media", status = { shownTexts(often.window.decorView) }) { rowTitled(often, "财经观察") != null }
        rowTitled(often, "财经观察")!!.performClick()
        assertEquals("flipboard/topic%2Ffinance", nextStarted(SectionActivity::class.java).getStringExtra("sid"))
        clickText(often.window.decorView, app.getString(R.string.back_button))
        assertTrue(often.isFinishing)

        // World hot: the most read items, from the column host; an item opens its article.
        FlipboardManager.instance.configSetting.HomeColumnDomainName = flap.server.baseUrl().removePrefix("http://")
        flap.get("/v1/social/viewed/1001?oid=i3") // a reader has read i3
        route("flipboardcn://open/section?remoteid=default_worldhot")
        val hot = launch<WorldhotActivity>(nextStarted(WorldhotActivity::class.java))
        waitUntil("world hot", status = { shownTexts(hot.window.decorView) }) { hot.adapter != null }
        hot.worldhotList.measure(0, 0); hot.worldhotList.layout(0, 0, 320, 2000)
        val first = shownTexts(hot.worldhotList.getChildAt(0))
        assertTrue(first.toString(), "Top 1" in first && "老街区的咖啡馆地图" in first)
        views<View>(hot.worldhotList.getChildAt(0)).first { it.id == R.id.worldhot_title }.performClick()
        val article = nextStarted(DetailActivityStayOnRotation::class.java)
        assertEquals("i3", article.getStringExtra("extra_current_item"))
        assertEquals("default_worldhot", article.getStringExtra("sid"))
    }

    /** Themes and media with the followed sections answered null: the empty follow row and the recommendations still show. */
    @Test
    fun themesAndMediaShowWhenTheFollowedSectionsComeBackNull() {
        flap.signIn()
        flap.changeClient {
            addInterceptor { chain ->
                val reply = chain.proceed(chain.request())
                if ("sections/profile" !in chain.request().url.encodedPath) reply
                else reply.also { it.close() }.newBuilder().body("null".toResponseBody()).build()
            }
        }
        val themes = launch<ThemesAndMediaActivity>(Intent(app, ThemesAndMediaActivity::class.java))
        val list = themes.findViewById<RecyclerView>(R.id.rv_followings)
        waitUntil("the empty row and the recommendations") { list.adapter?.itemCount == 2 }
    }

    /** Often visited: a tap on the title of the recommended block opens nothing. */
    @Test
    fun theOftenVisitedTitlesOpenNothing() {
        flap.signIn()
        val often = launch<OftenMediaActivity>(Intent(app, OftenMediaActivity::class.java))
        waitUntil("recommended media", status = { shownTexts(often.window.decorView) }) { rowTitled(often, "财经观察") != null }
        val list = views<RecyclerView>(often.window.decorView).single()
        (0 until list.childCount).map { list.getChildAt(it) }.first { "推荐媒体" in shownTexts(it) }.performClick()
        flipboard.testing.idle()
        assertEquals(null, shadowOf(app).nextStartedActivity)
    }

    /** A link that adds a section without a title still follows it. */
    @Test
    fun anAddSectionLinkWithoutATitleFollowsTheSection() {
        flap.signIn()
        val user = FlipboardManager.instance.user
        // a topic outside the new user's sections (the stand-in's state holds all of its data file's)
        assertFalse(user.isSectionFollowed("flipboard/topic%2Fdesign"))
        route("flipboardcn://add/section?remoteid=" + Uri.encode("flipboard/topic%2Fdesign"))
        waitUntil("design followed") { user.isSectionFollowed("flipboard/topic%2Fdesign") }
    }

    @Test
    fun theWorldHotListShowsItsFailureAndLoadsAgainOnATap() {
        // The column host does not answer.
        FlipboardManager.instance.configSetting.HomeColumnDomainName = "127.0.0.1:1"
        val hot = launch<WorldhotActivity>(WorldhotActivity.newIntent(app, "全球热读榜", flipboard.model.Image(), "", "test"))
        waitUntil("failure shown") { hot.loadFailTextView.visibility == View.VISIBLE }
        assertEquals(null, hot.adapter)
        FlipboardManager.instance.configSetting.HomeColumnDomainName = flap.server.baseUrl().removePrefix("http://")
        hot.loadFailTextView.performClick()
        waitUntil("loaded") { (hot.adapter?.itemCount ?: 0) > 0 && hot.loadFailTextView.visibility == View.GONE }
    }

    @Test
    fun mySubscriptionsShowTheFollowedSectionsItemsAndThePlusOpensTheCategories() {
        flap.signIn()
        val subs = launch<MySubscriptionActivity>(Intent(app, MySubscriptionActivity::class.java))
        val fragment = subs.supportFragmentManager.findFragmentById(R.id.fragment_container) as SectionFragment
        waitUntil("subscription feed", status = { shownTexts(subs.window.decorView) }) {
            fragment.flipViews != null && fragment.flipViews.containerCount > 0 && shownTexts(fragment.flipViews.currentView).isNotEmpty()
        }
        // The feed holds the newest items of the followed sections.
        assertTrue(shownTexts(fragment.flipViews.currentView).toString(), "新一代电池技术进入量产阶段" in shownTexts(fragment.flipViews.currentView))
        subs.findViewById<View>(R.id.view_them_media_more).performClick()
        assertEquals("toc_plus", nextStarted(CategoryActivity::class.java).getStringExtra("source"))
    }

    @Test
    fun theMuteListShowsAMutedSourceAndRestoresIt() {
        flap.signIn()
        // The user mutes an item's source in the item's feed-tuning sheet: its media row.
        val section = launch<SectionActivity>(ActivityUtil.createSectionIntent(app, "flipboard/topic%2Ftravel", "test"))
        val fragment = section.pageFragment as SectionFragment
        waitUntil("the item", status = { shownTexts(section.window.decorView) }) { "山间小镇的慢生活" in shownTexts(fragment.flipViews?.currentView) }
        allViews(fragment.flipViews.currentView).first { it.id == flipboard.app.R.id.iv_feed_tuning }.performClick()
        val sheet = views<FeedTuningView>(section.bottomSheet).single()
        waitUntil("the sheet up", status = { section.bottomSheet.state }) { section.bottomSheet.state == BottomSheetLayout.State.EXPANDED || section.bottomSheet.state == BottomSheetLayout.State.PEEKED }
        val rows = sheet.findViewById<RecyclerView>(R.id.tuning_list)
        waitUntil("the media row", status = { shownTexts(sheet) }) { "旅行" in shownTexts(rows) }
        val media = (0 until rows.childCount).map { rows.getChildAt(it) }.first { "旅行" in shownTexts(it) }
        media.findViewById<TextView>(R.id.tuner_button).performClick()
        // The sheet's owner confirms the choice when the sheet is dismissed.
        sheet.confirmTuning()
        waitUntil("muted on the server") { "flipboard/topic%2Ftravel" in flap.get("/v1/flipboard/showLessList/1001?type=all") }
        val mute = launch<MuteActivity>(Intent(app, MuteActivity::class.java))
        waitUntil("muted source", status = { shownTexts(mute.window.decorView) }) { "旅行" in shownTexts(mute.muteList) }
        assertBelow(mute.toolbar, mute.muteList)
        mute.muteList.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.unmute_button).performClick()
        waitUntil("restore question") { (mute.supportFragmentManager.findFragmentByTag("tips") as? FLAlertDialogFragment)?.dialog?.isShowing == true }
        val confirm = mute.supportFragmentManager.findFragmentByTag("tips") as FLAlertDialogFragment
        (confirm.dialog as com.afollestad.materialdialogs.MaterialDialog)
            .getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE).performClick()
        waitUntil("restored", status = { listOf(mute.isFinishing, mute.infoView.text, mute.infoView.visibility, mute.muteList.adapter?.itemCount, shownTexts(mute.window.decorView)) }) { "没有数据" in shownTexts(mute.window.decorView) }
        waitUntil("restored on the server") { "flipboard/topic%2Ftravel" !in flap.get("/v1/flipboard/showLessList/1001?type=all") }
    }

    // ---- steps ----

    private fun route(deepLink: String) = DeepLinkRouter.routeDeepLink(ActionURL(deepLink, "", ""), "test", null)

    private fun nextStarted(type: Class<*>): Intent {
        var intent: Intent? = null
        waitUntil("${type.simpleName} started") {
            intent = shadowOf(app).nextStartedActivity
            intent != null
        }
        assertEquals(type.name, intent!!.component!!.className)
        return intent!!
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T : Activity> launch(intent: Intent): T {
        val type = Class.forName(intent.component!!.className) as Class<T>
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** The shown row (a list item) whose title is the text. */
    private fun rowTitled(activity: Activity, title: String): View? =
        views<RecyclerView>(activity.window.decorView).flatMap { list -> (0 until list.childCount).map { list.getChildAt(it) } }
            .firstOrNull { row -> views<TextView>(row).any { it.text.toString() == title } && row.hasOnClickListeners() }

    private fun picture(name: String, width: Int, height: Int): String {
        val file = File(app.cacheDir, name)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file.absolutePath
    }
}
