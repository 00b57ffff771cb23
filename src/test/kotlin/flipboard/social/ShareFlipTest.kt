/*
 * Robolectric tests that drive the share screens, the flip-compose screen and the magazine forms,
 * then check what leaves the app: an intent to Weibo, a WeChat SDK request rebuilt from its intent
 * extras, or data read back from the server through the rule. Most share cases open a circle,
 * click a post's share icon, pick a target in the bottom sheet, then build the started screen from
 * the queued intent. The shadow application's queue of started activities is shared and consumed
 * in order, so each read removes its intent. Clicks and setup leave posted work, so the main
 * looper is idled before anything is asserted.
 */
package flipboard.social

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.ConnectivityManager
import android.content.pm.Signature
import android.graphics.BitmapFactory
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.google.gson.JsonParser
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import flipboard.account.all
import flipboard.account.dialogFragment
import flipboard.account.press
import flipboard.activities.CircleActivity
import flipboard.activities.ComposeActivity
import flipboard.activities.CreateMagazineActivity
import flipboard.activities.FlipboardSettingActivity
import flipboard.activities.MagazinePreferencesActivity
import flipboard.activities.FlipComposeActivity
import flipboard.activities.SectionActivity
import flipboard.activities.ShareActivity
import flipboard.activities.ShareArticlePostActivity
import flipboard.activities.ShareArticlePostData
import flipboard.activities.ShareManufactureActivity
import flipboard.activities.ShareVideoPostActivity
import flipboard.activities.ShareVideoPostData
import flipboard.activities.ShareVotePostActivity
import flipboard.activities.ShareVotePostData
import flipboard.activities.ShareArticleActivity
import flipboard.activities.ShareArticleData
import flipboard.activities.SharePictureActivity
import flipboard.cn.R
import flipboard.gui.dialog.EditTextDialogFragment
import flipboard.model.PostPreview
import flipboard.model.ShareInfo
import flipboard.model.ShareInfoAuthor
import flipboard.model.ShareInfoData
import flipboard.model.Slide
import flipboard.model.Theme
import flipboard.model.VoteOption
import flipboard.json.JsonSerializationWrapper
import flipboard.sections.ShadowBootMarkManager
import flipboard.service.FlipboardManager
import flipboard.testing.FlapStandIn
import flipboard.testing.assertBelow
import flipboard.testing.assertOnScreen
import flipboard.testing.poll
import flipboard.testing.shownTexts
import flipboard.testing.waitUntil
import flipboard.util.ActivityUtil
import flipboard.util.share.SocialHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.fakes.RoboMenuItem
import java.util.Locale

/**
 * Sharing to WeChat and Weibo (an article card, a picture post, a vote post), and flipping a note
 * into the user's own magazine.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [ShadowBootMarkManager::class])
class ShareFlipTest {
    /**
     * Signs the user in as 1001; the server paths read back later (postUserStatus/1001,
     * updateFeed/1001, ownerid=1001, userStatuses/1001) use the same id.
     */
    @get:Rule val flap = FlapStandIn(signedInAs = "1001" to "林晓")

    /**
     * A getter, so the application context is fetched again on each use.
     */
    private val app: Application get() = ApplicationProvider.getApplicationContext()

    /**
     * Runs the tasks already posted to the main looper; sheets, layouts and posted clicks only
     * happen once this runs.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** WeChat and Weibo on the device (WeChat signed as the SDK checks it). */
    private fun installShareApps() {
        // Packages installed through the shadow package manager are what the app sees as installed
        // share targets.
        val pm = shadowOf(app.packageManager)
        // The WeChat package gets a signing certificate as well as a name, so the SDK's installed
        // check has a certificate to compare.
        pm.installPackage(PackageInfo().apply {
            packageName = "com.tencent.mm"
            // The signatures field is deprecated, but it is the field set here for the check to
            // read.
            @Suppress("DEPRECATION")
            signatures = arrayOf(Signature(WECHAT_SIGNATURE))
        })
        // Weibo needs only its package name to count as installed.
        pm.installPackage(PackageInfo().apply { packageName = "com.sina.weibo" })
    }

    /** The next started activity for the package (WeChat's entry, Weibo's share), skipping others. */
    private fun startedIn(pkg: String): Intent {
        // Each nextStartedActivity call removes the head of the queue, so intents for other
        // packages are dropped for good; an empty queue ends the loop with an AssertionError.
        while (true) {
            val intent = shadowOf(app).nextStartedActivity ?: throw AssertionError("nothing started in $pkg")
            // Matches an intent aimed at the package by setPackage as well as one naming a
            // component in it.
            if (intent.`package` == pkg || intent.component?.packageName == pkg) return intent
        }
    }

    /** The request the WeChat SDK handed to WeChat. */
    private fun wechatRequest(): SendMessageToWX.Req =
        SendMessageToWX.Req().apply { fromBundle(startedIn("com.tencent.mm").extras!!) }

    /** The post's share icon in the circle: the share sheet opens; clicks its target. */
    private fun shareFromCircle(circle: CircleActivity, postText: String, target: String) {
        // The share icon is looked up inside the row that shows the post's text, so the click
        // belongs to that post even with several rows in the list.
        rowWith(circle.window.decorView, postText).findViewById<View>(R.id.iv_share).performClick()
        // The sheet is added by posted work, so it only exists after idling.
        idle()
        // The newest sheet is the last child, drawn on top of any earlier one.
        val sheet = circle.bottomSheetLayout.getChildAt(circle.bottomSheetLayout.childCount - 1)
        // clickText clicks the nearest clickable ancestor of the exact label, then idles.
        clickText(sheet, target)
    }

    /**
     * Three share routes in one circle: a link for the vote post, a poster for the picture post
     * and a card for an article.
     */
    @Test
    fun articlePictureAndVoteSharedToWeChatAndWeibo() {
        // Must run before any share click, or the targets have no installed app to start.
        installShareApps()
        // Requests this path for user 1001 with hashtag h2, a comment and a media URL before the
        // circle opens; the second text waited for below is expected in the loaded feed.
        flap.get("v1/social/postUserStatus/1001?hashtags=h2&comments=%E6%B9%96%E8%BE%B9%E7%9A%84%E6%97%A5%E8%90%BD" +
            "&mediaUrls=https://static.example/images/p1.jpg")
        // openCircle only queues an intent; the next line builds the circle from that intent.
        ActivityUtil.openCircle(app, "h2", "test")
        val circle = Robolectric.buildActivity(CircleActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        // The feed loads asynchronously, so both texts are polled for instead of read at once.
        circle.waitForText("做个小调查")
        circle.waitForText("湖边的日落")

        // The vote post: its link to Weibo, then to a WeChat chat.
        shareFromCircle(circle, "做个小调查", "微博")
        // Skips any other activity started by the Weibo click.
        val weibo = startedIn("com.sina.weibo")
        assertEquals(Intent.ACTION_SEND, weibo.action)
        // The full text is the failure message; st2 is the status id expected in the vote post's
        // link.
        assertTrue(weibo.getStringExtra(Intent.EXTRA_TEXT), weibo.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("/statuses/st2"))
        shareFromCircle(circle, "做个小调查", "微信好友")
        // Peeking leaves the intent queued for wechatRequest to consume, and waits until the
        // request has been started.
        waitUntil("the WeChat link") { shadowOf(app).peekNextStartedActivity() != null }
        val link = wechatRequest()
        // WXSceneSession is a chat; WXSceneTimeline, used for the poster, is the timeline.
        assertEquals(SendMessageToWX.Req.WXSceneSession, link.scene)
        // The vote post goes to WeChat as a webpage object whose URL ends in the same status path
        // as the Weibo text.
        assertTrue((link.message.mediaObject as WXWebpageObject).webpageUrl.endsWith("/statuses/st2"))

        // The picture post as a poster: the card picture goes to the WeChat timeline.
        shareFromCircle(circle, "湖边的日落", "生成海报")
        // The poster screen is started for a result, so it sits in the for-result queue, not the
        // plain one.
        val posterIntent = shadowOf(circle).nextStartedActivityForResult.intent
        // visible() attaches and lays out the views, so the card has the real width and height
        // that the sent image is compared against.
        val poster = Robolectric.buildActivity(SharePictureActivity::class.java, posterIntent).setup().visible().get()
        idle()
        targetsOnScreen(poster)
        clickText(poster.window.decorView, "朋友圈")
        val picture = wechatRequest()
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, picture.scene)
        // The card with the QR code is the view the sent picture must match.
        val card = poster.findViewById<View>(R.id.layout_show_card_with_qr)
        val bitmap = (picture.message.mediaObject as WXImageObject).imageData.let { BitmapFactory.decodeByteArray(it, 0, it.size) }
        // Pixel sizes must match exactly; a card drawn at 720×1280 must decode to a 720×1280
        // bitmap.
        assertEquals(card.width to card.height, bitmap.width to bitmap.height)

        // An article from its detail view: the article card goes to a WeChat chat.
        ActivityUtil.startShareArticleForResult(circle, 1, ShareArticleData("https://news.example/articles/i1",
            "新一代电池技术进入量产阶段", "科技日报", "固态电池的能量密度比现有方案高出近一半。", "", "", "i1", "https://news.example/articles/i1"), "item_comment")
        // The article card screen is also started for a result from the circle.
        val article = Robolectric.buildActivity(ShareArticleActivity::class.java,
            shadowOf(circle).nextStartedActivityForResult.intent).setup().visible().get()
        idle()
        // Collects texts inside the card only, so the title must be part of the drawn card, not
        // elsewhere on the screen.
        assertTrue(texts(article.findViewById(R.id.layout_show_card_with_qr)).contains("新一代电池技术进入量产阶段"))
        targetsOnScreen(article)
        clickText(article.window.decorView, "微信好友")
        val articleShare = wechatRequest()
        assertEquals(SendMessageToWX.Req.WXSceneSession, articleShare.scene)
        // Unlike the vote post's link, the article goes as a picture.
        assertTrue(articleShare.message.mediaObject is WXImageObject)
    }

    /** The share-as-image screen's targets show their words on the screen. */
    private fun targetsOnScreen(screen: Activity) {
        // Four target labels the share-as-image screens show.
        for (word in listOf("微信好友", "朋友圈", "保存图片到手机", "更多")) {
            // single fails when no TextView or more than one shows the word; assertOnScreen then
            // checks the one found.
            assertOnScreen(screen.window.decorView.all<TextView>().single { it.text.toString() == word })
        }
    }

    /** A share-card screen started with the intent given: its card with the QR code shows the title and goes to WeChat as that picture. */
    private fun cardSentToWeChat(type: Class<out Activity>, intent: Intent, title: String, target: Int): SendMessageToWX.Req {
        // Built visible so the card is laid out before its size is read.
        val share = Robolectric.buildActivity(type, intent).setup().visible().get()
        idle()
        val card = share.findViewById<View>(R.id.layout_show_card_with_qr)
        // Exact match per TextView: the title must be one whole text, not part of one.
        assertTrue(texts(card).toString(), texts(card).contains(title))
        // Clicks the target by view id, since the screens here differ in which target each test
        // picks.
        share.findViewById<View>(target).performClick()
        val sent = wechatRequest()
        val bitmap = (sent.message.mediaObject as WXImageObject).imageData.let { BitmapFactory.decodeByteArray(it, 0, it.size) }
        // Same size check as the poster: the sent image is the card at its laid-out size.
        assertEquals(card.width to card.height, bitmap.width to bitmap.height)
        return sent
    }

    /**
     * Four card screens (vote, article post, video post, zine), each checked by cardSentToWeChat;
     * the scene is checked for three of them.
     */
    @Test
    fun voteArticleVideoAndZineCardsDrawnAndSentToWeChat() {
        installShareApps()
        // Unlike the first test, no post is added first; only the vote post is shared from the
        // circle.
        ActivityUtil.openCircle(app, "h2", "test")
        val circle = Robolectric.buildActivity(CircleActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        circle.waitForText("做个小调查")
        // The vote post's poster target starts ShareVotePostActivity for a result.
        shareFromCircle(circle, "做个小调查", "生成海报")
        val vote = cardSentToWeChat(ShareVotePostActivity::class.java, shadowOf(circle).nextStartedActivityForResult.intent,
            "你更常读哪种书？", R.id.layout_share_wechat_session)
        assertEquals(SendMessageToWX.Req.WXSceneSession, vote.scene)

        // The article post screen is started directly, with the circle as caller, rather than from
        // a sheet.
        ActivityUtil.startShareArticlePostForResult(circle, 1, ShareArticlePostData("st1", "新一代电池技术进入量产阶段", "林晓",
            "值得一读", "", null, "", "科技前沿编辑部"), "test")
        val article = cardSentToWeChat(ShareArticlePostActivity::class.java, shadowOf(circle).nextStartedActivityForResult.intent,
            "新一代电池技术进入量产阶段", R.id.layout_wechat_timeline)
        // The article post was sent through the timeline target, so its scene is the timeline.
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, article.scene)

        ActivityUtil.startShareVideoPostForResult(circle, 1, ShareVideoPostData("st1", "傍晚散步的小路", "林晓", "湖边走一圈",
            "", "散步", "65.4", null), "test")
        // Only the title and image size are checked for the video card.
        cardSentToWeChat(ShareVideoPostActivity::class.java, shadowOf(circle).nextStartedActivityForResult.intent,
            "傍晚散步的小路", R.id.layout_share_wechat_session)

        // A zine with one slide and a theme; its title is the text expected on the card.
        val zine = ShareInfoData("p1", ShareInfoAuthor("陈默", "", "1002"), "", "", "h2", 1,
            mutableListOf(Slide(title = "今天读完了一本好书", type = "article")), Theme("#FFFFFF", "#333333"), "读书会 第一期", "h2")
        ActivityUtil.startShareManufactureForResult(circle, 1, ShareInfo(title = "读书会 第一期", data = zine), "h2", "test")
        val card = cardSentToWeChat(ShareManufactureActivity::class.java, shadowOf(circle).nextStartedActivityForResult.intent,
            "读书会 第一期", R.id.layout_share_wechat_session)
        assertEquals(SendMessageToWX.Req.WXSceneSession, card.scene)
    }

    /** The card of a two-option vote the user took part in shows its split, also where the locale writes a decimal comma. */
    @Test
    fun votedPollCardShowsItsSplitInACommaLocale() {
        // The default locale is process-wide, so the old one is kept and restored in finally for
        // the tests that follow.
        val locale = Locale.getDefault()
        Locale.setDefault(Locale.GERMANY)
        try {
            // Only the first option is given number = 1 and selected; the card is expected to show
            // a 100% share.
            val options = arrayListOf(VoteOption(id = "v1", number = 1, selected = true, title = "纸质书"), VoteOption(id = "v2", title = "电子书"))
            // A plain activity serves as the caller, so no circle or feed is needed.
            val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
            ActivityUtil.startShareVotePostForResult(caller, 1, ShareVotePostData("st2", "你更常读哪种书？", PostPreview(options = options)), "test")
            val share = Robolectric.buildActivity(ShareVotePostActivity::class.java, shadowOf(caller).nextStartedActivityForResult.intent).setup().visible().get()
            idle()
            // Exact match: a TextView must show exactly "100%" under German decimal rules.
            assertTrue(texts(share.findViewById(R.id.layout_show_card_with_qr)).contains("100%"))
        } finally {
            Locale.setDefault(locale)
        }
    }

    /** A link shared into the app by a signed-in user offers the user's magazines to flip it into. */
    @Test
    fun sharedLinkOffersTheUsersMagazines() {
        // Fetching is asynchronous; the magazine is polled for by its remote id before any screen
        // uses it.
        FlipboardManager.instance.user.fetchMagazines()
        waitUntil("the user's magazines") { FlipboardManager.instance.user.getMagazineByRemoteId("flipboard/mag%2Fm1") != null }
        // The link comes in as shared text, as from another app, with a navigating-from extra.
        val share = Robolectric.buildActivity(ShareActivity::class.java, Intent(app, ShareActivity::class.java)
            .putExtra(Intent.EXTRA_TEXT, "https://news.example/articles/i1").putExtra("flipboard.extra.navigating.from", "detail")).setup().get()
        // poll repeats until the block gives a non-null value; singleOrNull gives null while no
        // grid, or more than one, is present.
        val grid = poll("the magazine grid") { share.window.decorView.all<android.widget.GridView>().singleOrNull() }
        // The status block shows the grid's texts if the wait times out.
        waitUntil("the magazine tiles", status = { shownTexts(grid) }) { shownTexts(grid).contains("我的科技收藏") }
    }

    @Test
    fun noteFlippedIntoOwnMagazineFromItsToolbarIsStoredFirst() {
        val magazine = "flipboard/mag%2Fm1"
        // Sections wait for the system's connectivity broadcast (the rule has awaited the app's config) before loading.
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        // Idling delivers the broadcast before the magazines are fetched and the section is
        // opened.
        idle()
        FlipboardManager.instance.user.fetchMagazines()
        waitUntil("the user's magazines") { FlipboardManager.instance.user.getMagazineByRemoteId(magazine) != null }
        // The section is opened on the user's magazine found above.
        val section = Robolectric.buildActivity(SectionActivity::class.java,
            ActivityUtil.createSectionIntent(app, magazine, "test")).setup().get()
        // Lets the section finish its posted setup before the menu item is chosen.
        idle()
        // The magazine's own compose item in its toolbar.
        section.onOptionsItemSelected(RoboMenuItem(R.id.menu_flip_compose))
        val request = shadowOf(section).nextStartedActivityForResult
        // The compose item must start FlipComposeActivity, not another screen.
        assertEquals(FlipComposeActivity::class.java.name, request.intent.component!!.className)
        // Built visible so assertOnScreen can check the controls' on-screen placement.
        val compose = Robolectric.buildActivity(FlipComposeActivity::class.java, request.intent).setup().visible().get()
        // Its controls to add a picture or a link show on the screen.
        assertOnScreen(compose.findViewById(R.id.linear_photo_layout))
        assertOnScreen(compose.findViewById(R.id.linear_link_layout))
        compose.findViewById<EditText>(R.id.flip_button_edit_text).setText("这本杂志收录的第二篇")
        compose.findViewById<View>(R.id.flip_compose_post_button).performClick()
        // The post is sent asynchronously; the screen finishes once it is done.
        waitUntil("the compose screen closed") { compose.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(compose).resultCode)
        // The magazine's feed now starts with the note, before the article flipped in earlier.
        val feed = flap.get("v1/users/updateFeed/1001?sections=flipboard%2Fmag%252Fm1")
        val note = feed.indexOf("这本杂志收录的第二篇")
        // indexOf gives -1 when a text is missing, so a missing article makes note < -1 false and
        // fails; the feed is the message.
        assertTrue(feed, note >= 0 && note < feed.indexOf("新一代电池技术进入量产阶段"))
    }

    /** A title changed on the magazine's preferences screen is saved on the server (its category kept) and the screen closes. */
    @Test
    fun magazinePreferencesAreSaved() {
        val user = FlipboardManager.instance.user
        user.fetchMagazines()
        waitUntil("the user's magazines") { user.getMagazineByRemoteId("flipboard/mag%2Fm1") != null }
        // The magazine is passed as JSON built from the fetched object, together with its section
        // id.
        val intent = Intent(app, MagazinePreferencesActivity::class.java)
            .putExtra("edit_magazine_object", JsonSerializationWrapper.toJsonString(user.getMagazineByRemoteId("flipboard/mag%2Fm1")))
            .putExtra("edit_magazine_sectionid", "flipboard/mag%2Fm1")
        val preferences = Robolectric.buildActivity(MagazinePreferencesActivity::class.java, intent).setup().get()
        val fragment = preferences.magazineFragment
        // Acts as a click on the title preference, which opens the edit dialog tagged edit_dialog.
        fragment.onPreferenceTreeClick(fragment.preferenceScreen, fragment.titlePreference)
        // The cast fails if the tagged fragment is of another type.
        val edit = preferences.dialogFragment("edit_dialog") as EditTextDialogFragment
        edit.editText!!.setText("我的数码收藏")
        // Confirms the dialog with the new title through press.
        edit.dialog!!.press()
        // The toolbar is checked to sit above the fragment container before saving.
        assertToolbarAbove(preferences)
        clickText(preferences.window.decorView, "保存")
        // The screen finishes only after the save, so this waits for it.
        waitUntil("the saved magazine") { preferences.isFinishing }
        // Reads the first magazine in the owner's list from the server.
        val saved = JsonParser.parseString(flap.get("v1/curator/magazines?ownerid=1001")).asJsonObject.getAsJsonArray("magazines")[0].asJsonObject
        // Checks the new title and the category in one pair, so a failure shows both.
        assertEquals("我的数码收藏" to "科技", saved["title"].asString to saved["magazineCategory"].asString)
    }

    /** The new-magazine form, as the app opens it: its title field shows its hint, and its save creates the magazine on the server. */
    @Test
    fun magazineCreatedFromItsForm() {
        val from = Robolectric.buildActivity(FlipboardSettingActivity::class.java, Intent(app, FlipboardSettingActivity::class.java)).setup().get()
        // Opens the form from a settings screen by a plain start, read from nextStartedActivity.
        ActivityUtil.openCreateMagazine(from, "test", false)
        val form = Robolectric.buildActivity(CreateMagazineActivity::class.java, shadowOf(from).nextStartedActivity).setup().visible().get()
        val title = form.findViewById<EditText>(R.id.magazine_title)
        assertEquals("杂志名称", title.hint.toString())
        // Nothing lies over the title field (a touch at its middle reaches it), and 取消 has room on the screen.
        var touched = false
        // The listener returns false so normal touch handling goes on; it only records that the
        // event reached the field.
        title.setOnTouchListener { _, _ -> touched = true; false }
        // Window coordinates, the same space as the decor view the event is dispatched to.
        val at = IntArray(2).also { title.getLocationInWindow(it) }
        // Aims at the field's centre: a field at (40, 300) of 600×120 is touched at (340, 360).
        form.window.decorView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + title.width / 2f, at[1] + title.height / 2f, 0))
        assertTrue("a touch on the title field reaches it", touched)
        // Shown alone is not enough; a height of 0 would leave 取消 with no room.
        assertTrue("取消 has room", form.findViewById<View>(R.id.magazine_cancel).run { isShown && height > 0 })
        title.setText("周末读书")
        clickText(form.window.decorView, "保存")
        waitUntil("the form closed") { form.isFinishing }
        // The owner's magazines on the server must include the new title.
        assertTrue(flap.get("v1/curator/magazines?ownerid=1001").contains("周末读书"))
    }

    /** A post written on the user's account (SocialHelper's compose screen) is sent by its control and stored on the server. */
    @Test
    fun composePostSentFromItsControlReachesTheServer() {
        val from = Robolectric.buildActivity(FlipboardSettingActivity::class.java, Intent(app, FlipboardSettingActivity::class.java)).setup().get()
        // The flipboard account of the signed-in user; the compose screen is started for a result.
        SocialHelper.composeWithAccountFields(FlipboardManager.instance.user.getAccount("flipboard"), from,
            "人工智能助手走进课堂", null, null, "https://news.example/articles/i2", "test")
        val compose = Robolectric.buildActivity(ComposeActivity::class.java, shadowOf(from).nextStartedActivityForResult.intent).setup().get()
        val message = compose.findViewById<EditText>(R.id.compose_message)
        // The hint confirms the message field is the compose screen's own.
        assertEquals("说说你的看法", message.hint.toString())
        assertToolbarAbove(compose)
        message.setText("老师们都在讨论")
        // Sends through the screen's own control.
        compose.findViewById<View>(R.id.compose_send).performClick()
        waitUntil("the compose screen closed") { compose.isFinishing }
        // The user's statuses on the server must contain the message.
        assertTrue(flap.get("v1/social/userStatuses/1001").contains("老师们都在讨论"))
    }

    /** The screen's toolbar sits above its content. */
    private fun assertToolbarAbove(screen: Activity) =
        assertBelow(screen.findViewById(R.id.toolbar), screen.findViewById(R.id.fragment_container))

    /**
     * Holds the certificate hex string that installShareApps gives the WeChat package.
     */
    companion object {
        /** WeChat's public signing certificate, as the WeChat SDK's installed check compares it. */
        const val WECHAT_SIGNATURE = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a170d3431303131313134333933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e7430819f300d06092a864886f70d010101050003818d0030818902818100c05f34b231b083fb1323670bfbe7bdab40c0c0a6efc87ef2072a1ff0d60cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859e52428a064555d80db448cdcacc1aea2501eba06f8bad12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c373550ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e930203010001300d06092a864886f70d0101050500038181009c8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce545842d5f520aea69550b6bd8bfd94e987b75a3077eb04ad341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9d9cc6f6ace57c746515f71234df3a053e33ba93ece5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b891499"
    }
}
