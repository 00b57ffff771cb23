package flipboard.launch

import android.app.Application
import android.content.Context
import android.net.Uri
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager.widget.ViewPager
import com.sun.net.httpserver.HttpServer
import flipboard.activities.ContentDrawerPhoneActivity
import flipboard.activities.GenericFragmentActivity
import flipboard.activities.LaunchActivity
import flipboard.activities.MainActivity
import flipboard.activities.SectionActivity
import flipboard.cn.R
import flipboard.gui.ContentDrawerView
import flipboard.gui.FLTextIntf
import flipboard.model.AdSplashResult
import flipboard.model.ContentDrawerListItem
import flipboard.model.SplashAd
import flipboard.model.FlipboardAd
import flipboard.json.JsonSerializationWrapper
import flipboard.model.FeedSectionLink
import flipboard.gui.circle.MyCircleFragment
import flipboard.gui.home.HomeFragment
import flipboard.service.DownloadService
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.service.SplashAdManager
import flipboard.service.ad.AdRepository
import flipboard.testing.returningUser
import flipboard.testing.FlapStandIn
import flipboard.testing.assertOnScreen
import flipboard.testing.poll
import flipboard.testing.idle
import flipboard.testing.waitUntil
import flipboard.testing.shownTexts
import flipboard.social.clickText
import flipboard.social.texts
import flipboard.util.ActivityUtil
import flipboard.util.SharePreferencesUtils
import flipboard.event.NotificationNumEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URL
import java.security.MessageDigest
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/** The main shell for a returning user (privacy agreed, onboarded, signed in as linxiao): splash ad, tab pager, content drawer, generic fragment host. */
@RunWith(RobolectricTestRunner::class)
// The boot and update marks the ad query sends come from the app's JNI library, which cannot exist on the JVM
// host: the host treats BootMarkManager as it does framework classes (loadLibrary a no-op, native methods answer null).
// The same for the OAID SDK's native library that the privacy-dependent services load (FlipboardManager).
@Config(instrumentedPackages = ["flipboard.util.BootMarkManager", "flipboard.service.FlipboardManager"])
class MainShellTest {
    @get:Rule val flap = FlapStandIn()
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Before
    fun startsAsReturningUser() = returningUser("1001")

    /**
     * The ad server's answer for this test: one image ad for the splash slot (the stand-in answers none);
     * every other request goes on to the stand-in.
     */
    private fun adServerWithOneAd(imageUrl: String): HttpServer {
        val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        val now = System.currentTimeMillis()
        val ad = """{"success":true,"code":200,"time":0,"ads":[{"actionURL":{"deepLink":"","browserSafeLink":"","thirdDeepLink":""},
            "ad_id":"ad1","ad_slot":"splash","type":"spimage","status":"valid","inlineImage":{"mediumURL":"$imageUrl"},
            "start_date":${now - 3600_000},"end_date":${now + 3600_000},"duration":5000,"percentage":1.0,
            "impression_tracking_urls":[],"click_tracking_urls":[],"ad_go_text":"了解详情"}]}"""
        http.createContext("/") { ex ->
            val bytes = if (ex.requestURI.path.startsWith("/v2/ad/query")) ad.toByteArray() else {
                val query = ex.requestURI.rawQuery?.let { "?$it" } ?: ""
                val conn = URL(flap.server.baseUrl() + ex.requestURI.rawPath + query).openConnection() as HttpURLConnection
                conn.requestMethod = ex.requestMethod
                ex.requestHeaders.forEach { (k, v) -> if (k.equals("Content-Type", true) || k.equals("Content-Encoding", true)) conn.setRequestProperty(k, v.first()) }
                val body = ex.requestBody.readBytes()
                if (body.isNotEmpty()) { conn.doOutput = true; conn.outputStream.use { it.write(body) } }
                (if (conn.responseCode < 400) conn.inputStream else conn.errorStream).use { it.readBytes() }
            }
            ex.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
            ex.responseHeaders.set("X-Flipboard-Server", "stand-in")
            ex.sendResponseHeaders(200, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        http.start()
        return http
    }

    @Test
    fun splashAdShowsAndIsSkippedToTheMainScreen() {
        // The ad image was downloaded on an earlier start (DownloadService keeps it under the ad's file name).
        val imageUrl = "https://ad-assets.example/splash1.jpg"
        SplashAdManager.getAdFile(context, imageUrl).writeBytes(javaClass.getResourceAsStream("/ad.jpg")?.readBytes() ?: ByteArray(16))
        val ads = adServerWithOneAd(imageUrl)
        flap.pointAppAt("http://127.0.0.1:${ads.address.port}")
        try {
            // Started by the launcher: the root of its task.
            val controller = Robolectric.buildActivity(LaunchActivity::class.java, LaunchActivity.createIntent(context))
            shadowOf(controller.get()).setIsTaskRoot(true)
            val launch = controller.setup().get()
            // SplashAdManager asks DownloadService for the chosen ad's file; the host runs the service.
            val app = ApplicationProvider.getApplicationContext<Application>()
            var download: android.content.Intent? = null
            waitUntil("the ad download", status = { "(launch finishing: ${launch.isFinishing}, started: ${shadowOf(launch).peekNextStartedActivity()})" }) {
                generateSequence { shadowOf(app).nextStartedService }.firstOrNull { it.component?.className == DownloadService::class.java.name }?.let { download = it }
                download != null
            }
            Robolectric.buildService(DownloadService::class.java, download).create().startCommand(0, 1)
            waitUntil("the splash ad") { launch.splashAdDialog?.view != null }
            val dialogView = launch.splashAdDialog!!.requireView()
            assertEquals("了解详情 >", dialogView.findViewById<TextView>(R.id.tv_skip_btn).text.toString())
            assertEquals(View.VISIBLE, dialogView.findViewById<View>(R.id.splash_ad_image).visibility)

            dialogView.findViewById<View>(R.id.splash_text_layout).performClick()

            assertEquals(MainActivity::class.java.name, shadowOf(launch).nextStartedActivity.component?.className)
            assertTrue(launch.isFinishing)
        } finally {
            ads.stop(0)
        }
    }

    /** The home shows, after its own 关注 and 推荐, the tabs the user chose in onboarding. */
    @Test
    fun homeShowsTheTabsChosenInOnboarding() {
        flap.get("v1/users/onBoardingUpdateKeywordsV2/1001?sections=flipboard/topic%252Fcity")
        val main = Robolectric.buildActivity(MainActivity::class.java, ActivityUtil.createMainIntent(context, 0)).setup().get()
        val home = main.tabAdapter.getFragment(0) as HomeFragment
        waitUntil("the home's tabs") { home.titles.isNotEmpty() }
        assertEquals(listOf("关注", "推荐", "生活"), home.titles)
    }

    /** A tab ad with a section joins the home's tabs after the user's, also when the user chose only one. */
    @Test
    fun homeTabAdJoinsAShortListOfTabs() {
        flap.get("v1/users/onBoardingUpdateKeywordsV2/1001?sections=flipboard/topic%252Fcity")
        AdRepository.setTabAd(JsonSerializationWrapper.readFromString("""{"ad_id":"tab1","ad_slot":"home_tab","type":"tab",
            "advertiser":"赞助","section_id":"flipboard/topic%2Ftech"}""", FlipboardAd::class.java))
        try {
            val main = Robolectric.buildActivity(MainActivity::class.java, ActivityUtil.createMainIntent(context, 0)).setup().get()
            val home = main.tabAdapter.getFragment(0) as HomeFragment
            waitUntil("the home's tabs") { home.titles.isNotEmpty() }
            assertEquals(listOf("关注", "推荐", "生活", "赞助"), home.titles)
        } finally {
            AdRepository.setTabAd(null)
        }
    }

    /** The home's tab manager, opened by its icon: 管理 shows the user's tabs, 添加主题 the topics to add, each with 添加; 完成 closes it. */
    @Test
    fun homeTabManagerShowsTheTopicsToAddAndClosesOnDone() {
        flap.get("v1/users/onBoardingUpdateKeywordsV2/1001?sections=flipboard/topic%252Fcity")
        val main = Robolectric.buildActivity(MainActivity::class.java, ActivityUtil.createMainIntent(context, 0)).setup().get()
        val home = main.tabAdapter.getFragment(0) as HomeFragment
        val root = home.requireView() as android.view.ViewGroup
        waitUntil("the home's pages") { home.titles.isNotEmpty() && root.findViewById<android.view.ViewGroup>(R.id.homeViewPager).childCount > 0 }
        // the icon the home finds by its id is its own, not one of its pages'
        val icon = root.findViewById<View>(R.id.iv_select_tab)
        assertTrue(icon.parent === root)
        assertOnScreen(icon)
        icon.performClick()
        val panel = poll("the tab manager") { main.bottomSheetLayout.sheetView }
        waitUntil("the user's tabs", status = { texts(panel) }) { "生活" in texts(panel) }
        assertEquals("管理", texts(panel).first())
        assertTrue(!panel.findViewById<View>(R.id.rv_add_tab_list).isShown)
        // the add page shows what the panel's own fetch of the topics brought; it is tapped once they are in
        waitUntil("the topics to add fetched") { !flipboard.app.HomeTabLayoutManager.primaryTabs.isNullOrEmpty() }
        clickText(panel, "添加主题")
        waitUntil("the topics to add", status = { texts(panel) }) { texts(panel).count { it == "添加" } == 2 && texts(panel).count { it == "财经" } == 1 }
        assertEquals("添加主题", texts(panel).first())
        clickText(panel, "完成")
        waitUntil("the panel closed") { !main.bottomSheetLayout.isSheetShowing }
    }

    /** In the tab manager, with every topic of the user's tabs removed, a topic can still be added. */
    @Test
    fun homeTabManagerAddsATopicAfterAllAreRemoved() {
        flap.get("v1/users/onBoardingUpdateKeywordsV2/1001?sections=flipboard/topic%252Fcity")
        val main = Robolectric.buildActivity(MainActivity::class.java, ActivityUtil.createMainIntent(context, 0)).setup().get()
        val home = main.tabAdapter.getFragment(0) as HomeFragment
        val root = home.requireView() as android.view.ViewGroup
        waitUntil("the home's pages") { home.titles.isNotEmpty() && root.findViewById<android.view.ViewGroup>(R.id.homeViewPager).childCount > 0 }
        root.findViewById<View>(R.id.iv_select_tab).performClick()
        val panel = poll("the tab manager") { main.bottomSheetLayout.sheetView }
        val tabs = panel.findViewById<View>(R.id.rv_tab_list)
        fun tap(list: Int, name: String, id: Int) { flipboard.social.rowWith(panel.findViewById(list), name).findViewById<View>(id).performClick(); idle() }
        waitUntil("the user's tabs", status = { texts(tabs) }) { "生活" in texts(tabs) }
        waitUntil("the topics to add fetched") { !flipboard.app.HomeTabLayoutManager.primaryTabs.isNullOrEmpty() }
        tap(R.id.rv_tab_list, "生活", R.id.iv_remove_icon)
        clickText(panel, "添加主题")
        tap(R.id.rv_add_tab_list, "科技", R.id.tv_add)
        panel.findViewById<View>(R.id.iv_head_back).performClick()
        assertEquals(listOf("科技"), texts(tabs).filter { it != "推荐" })
    }

    /** What the launch screen hears of DownloadService: the splash ads whose files are ready. */
    class ReadyAds {
        val results = mutableListOf<AdSplashResult>()
        @Subscribe fun onReady(result: AdSplashResult) { results += result }
    }

    @Test
    fun splashVideoAdIsReportedReadyOnItsFirstDownload() {
        val video = ByteArray(4096) { it.toByte() } // the bytes stand for the video
        val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        http.createContext("/splash1.mp4") { ex -> ex.sendResponseHeaders(200, video.size.toLong()); ex.responseBody.use { it.write(video) } }
        http.start()
        val url = "http://127.0.0.1:${http.address.port}/splash1.mp4"
        val md5 = MessageDigest.getInstance("MD5").digest(video).joinToString("") { "%02x".format(it) }
        val ad = JsonSerializationWrapper.readFromString("""{"actionURL":{"deepLink":"","browserSafeLink":"","thirdDeepLink":""},
            "ad_id":"ad2","ad_slot":"splash","type":"spvideo","status":"valid","video_info":{"url":"$url","md5":"$md5"}}""", SplashAd::class.java)
        val file = SplashAdManager.getAdFile(context, url)
        // Screens an earlier test left open hear of the ad too and play it: the host's player knows the file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.absolutePath), ShadowMediaPlayer.MediaInfo(5000, 0))
        val ready = ReadyAds()
        EventBus.getDefault().register(ready)
        try {
            // the intent SplashAdManager starts for the chosen ad; its video was never downloaded
            Robolectric.buildService(DownloadService::class.java, android.content.Intent(context, DownloadService::class.java)
                .putExtra("extra_notify_result", true).putExtra("extra_ad", ad)).create().startCommand(0, 1)
            val result = poll("the video reported ready") { ready.results.firstOrNull() }
            assertEquals(file.absolutePath, result.filePath.path)
        } finally {
            EventBus.getDefault().unregister(ready)
            http.stop(0)
        }
    }

    @Test
    fun splashWebAdZipIsUnpackedWithItsTopLevelPage() {
        // an H5 ad's zip as agencies send it: the page at the top, its picture in a folder
        val zip = ByteArrayOutputStream().also { bytes ->
            ZipOutputStream(bytes).use { out ->
                out.putNextEntry(ZipEntry("index.html")); out.write("<p>ad</p>".toByteArray())
                out.putNextEntry(ZipEntry("img/a.png")); out.write(byteArrayOf(1, 2, 3))
            }
        }.toByteArray()
        val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        http.createContext("/h5ad.zip") { ex -> ex.sendResponseHeaders(200, zip.size.toLong()); ex.responseBody.use { it.write(zip) } }
        http.start()
        val ad = JsonSerializationWrapper.readFromString("""{"actionURL":{"deepLink":"","browserSafeLink":"","thirdDeepLink":""},
            "ad_id":"ad3","ad_slot":"splash","type":"web","status":"valid","web":{"url":"http://127.0.0.1:${http.address.port}/h5ad.zip"}}""", SplashAd::class.java)
        val ready = ReadyAds()
        EventBus.getDefault().register(ready)
        try {
            Robolectric.buildService(DownloadService::class.java, android.content.Intent(context, DownloadService::class.java)
                .putExtra("extra_notify_result", true).putExtra("extra_ad", ad)).create().startCommand(0, 1)
            val folder = File(poll("the web ad reported ready") { ready.results.firstOrNull() }.filePath.path!!)
            assertEquals("<p>ad</p>", File(folder, "index.html").readText())
            assertEquals(3L, File(folder, "img/a.png").length())
        } finally {
            EventBus.getDefault().unregister(ready)
            http.stop(0)
        }
    }

    @Test
    fun mainTabPagerShowsItsTabsAndSwitchesThem() {
        val main = Robolectric.buildActivity(MainActivity::class.java, ActivityUtil.createMainIntent(context, 0)).setup().get()
        val pager = main.findViewById<ViewPager>(R.id.main_activity_pager)
        assertTrue(main.tabAdapter.getFragment(0) is HomeFragment)
        val tabs = main.slidingTabLayout.getChildAt(0) as android.view.ViewGroup
        assertEquals(3, tabs.childCount)
        assertEquals("来辩", shownTexts(tabs.getChildAt(1)).single())
        val circleTab = tabs.getChildAt(1)
        assertOnScreen(circleTab)

        circleTab.performClick()
        waitUntil("the circle tab") { pager.currentItem == 1 }
        assertTrue(main.tabAdapter.getFragment(1) is MyCircleFragment)
        assertEquals("tab_circle", main.pageName)

        tabs.getChildAt(2).performClick()
        waitUntil("the profile tab") { pager.currentItem == 2 }
        assertEquals("tab_profile", main.pageName)
    }

    @Test
    fun genericFragmentActivityHostsEachFragmentTypeItNames() {
        val types = listOf(2, 3, 4, 5, 10, 11, 12, 13, 15, 17, 18, 19, 20, 21, 22, 23, 24)
        val failures = mutableListOf<String>()
        for (type in types) {
            try {
                val intent = GenericFragmentActivity.createIntent(context, "标题$type", type, "test")
                    .putExtra("extra_section_id", "flipboard/topic%2Ftech")
                    .putExtra("extra_user_id", "1002")
                    .putExtra("extra_help_url", flap.server.baseUrl() + "/help")
                    .putExtra("extra_token_uri", Uri.parse("otpauth://totp/flipboard?secret=ABC"))
                    .putExtra("listType", "FOLLOWERS").putExtra("uid", "1001")
                    .putExtra("type", "likes").putExtra("sid", "flipboard/topic%2Ftech").putExtra("item_id_string", "i1")
                val controller = Robolectric.buildActivity(GenericFragmentActivity::class.java, intent).setup()
                val activity = controller.get()
                val fragment = activity.supportFragmentManager.findFragmentByTag("generic_fragment_type")
                if (fragment == null || !fragment.isAdded || fragment.view == null) failures += "$type: no fragment view"
                else println("GENERIC $type ${fragment.javaClass.simpleName}")
                controller.pause().stop().destroy()
            } catch (e: Throwable) {
                failures += "$type: $e"
                e.printStackTrace()
            }
        }
        assertEquals(emptyList<String>(), failures)

        // 16, a magazine's contributors: a magazine opened by its link fetches its contributors for its cover,
        // whose contributor row then opens the list.
        val link = FeedSectionLink().apply { remoteid = "flipboard/mag%2Fm1"; title = "我的科技收藏"; feedType = "magazine" }
        val magazine = Section(link).also { FlipboardManager.instance.user.addTransientSection(it) }
        magazine.fetchContributors()
        waitUntil("the magazine's contributors") { magazine.contributors != null }
        ActivityUtil.openSectionFragment(context, magazine.remoteId, "magazine_cover")
        val intent = shadowOf(context as Application).nextStartedActivity
        val activity = Robolectric.buildActivity(GenericFragmentActivity::class.java, intent).setup().get()
        val list = activity.supportFragmentManager.findFragmentByTag("generic_fragment_type")!!.requireView().findViewById<ListView>(R.id.magazine_contributors_list)
        val names = (0 until list.adapter.count).mapNotNull { (list.adapter.getView(it, null, list).findViewById<View>(R.id.toptext) as? FLTextIntf)?.text?.toString() }
        assertTrue(names.toString(), "陈默" in names)
    }

    /**
     * The 我的 tab of a signed-in user shows its counters (浏览, 点赞, 引力值 with their values), 排行榜 and 消息 on the
     * screen, and its rows by their titles; with 3 comment and 2 like pushes unread the 消息 badge shows 5 on the screen;
     * 隐私管理 and 关于我们 open their screens, the about screen shows its rows, the user id and version beside their
     * labels, and 返回 closes it.
     */
    @Test
    fun profileTabShowsItsCountersAndRowsAndOpensAbout() {
        flap.signIn()
        val main = Robolectric.buildActivity(MainActivity::class.java, ActivityUtil.createMainIntent(context, 0)).setup().get()
        val pager = main.findViewById<ViewPager>(R.id.main_activity_pager)
        (main.slidingTabLayout.getChildAt(0) as android.view.ViewGroup).getChildAt(2).performClick()
        waitUntil("the profile tab") { pager.currentItem == 2 }
        val profile = main.tabAdapter.getFragment(2).requireView()
        val fscore = profile.findViewById<View>(R.id.ll_fscore)
        waitUntil("the user's f-score", status = { shownTexts(profile) }) { profile.findViewById<TextView>(R.id.tv_fscore_value).text.isNotEmpty() }
        for (id in listOf(R.id.ll_already_read, R.id.ll_like, R.id.ll_fscore, R.id.rl_circle_rank, R.id.rl_notification)) assertOnScreen(profile.findViewById(id))
        assertEquals(listOf("0", "浏览"), shownTexts(profile.findViewById(R.id.ll_already_read)))
        assertEquals(listOf("0", "点赞"), shownTexts(profile.findViewById(R.id.ll_like)))
        assertEquals(listOf("2", "+2", "引力值"), shownTexts(fscore))
        assertEquals(listOf("排行榜"), shownTexts(profile.findViewById(R.id.rl_circle_rank)))
        assertEquals(listOf("消息"), shownTexts(profile.findViewById(R.id.rl_notification)))
        SharePreferencesUtils.putInt(context, "key_push_comment_num", 3)
        SharePreferencesUtils.putInt(context, "key_push_like_num", 2)
        EventBus.getDefault().post(NotificationNumEvent())
        idle()
        assertOnScreen(profile.findViewById(R.id.tv_notification_num))
        assertEquals(listOf("消息", "5"), shownTexts(profile.findViewById(R.id.rl_notification)))
        assertTrue(shownTexts(profile).toString(), shownTexts(profile).containsAll(listOf("设置", "隐私管理", "帮助与反馈", "关于我们")))

        clickText(profile, "隐私管理")
        assertEquals(flipboard.activities.PrivacyManagementActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
        clickText(profile, "关于我们")
        val about = next(main, flipboard.activities.AboutActivity::class.java)
        val screen = about.window.decorView
        assertTrue(texts(screen).toString(), texts(screen).containsAll(listOf("联系我们", "隐私政策", "使用条款", "检查更新")))
        assertEquals(listOf("用户ID", "1001"), shownTexts(about.findViewById(R.id.user_id_container)))
        assertOnScreen(about.findViewById(R.id.device_info))
        assertEquals(listOf("当前版本", flipboard.app.FlipboardApplication.getVersionLabel()), shownTexts(about.findViewById(R.id.version_container)))
        clickText(screen, "返回")
        assertTrue(about.isFinishing)
    }
}
