package flipboard.social

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import flipboard.account.all
import flipboard.account.latestToast
import flipboard.activities.AddArticleUrlActivity
import flipboard.activities.CircleActivity
import flipboard.activities.ListHashTagActivity
import flipboard.activities.PublishDynamicsInnerAricleData
import flipboard.activities.PublishingDynamicsActivity
import flipboard.activities.PublishingDynamicsInnerActivity
import flipboard.activities.PublishingPictureActivity
import flipboard.activities.PublishingVideoActivity
import flipboard.activities.SearchTagActivity
import flipboard.activities.ShareVideoPostActivity
import flipboard.activities.SharpTagsDetailActivity
import flipboard.cn.R
import flipboard.gui.dialog.FLDialogAdapter
import flipboard.gui.dialog.FLDialogFragment
import flipboard.libraries.DeviceMedia
import flipboard.model.Hashtag
import flipboard.app.UserInfoManager
import flipboard.testing.FlapStandIn
import flipboard.testing.assertOnScreen
import flipboard.testing.shownTexts
import flipboard.testing.waitUntil
import flipboard.util.ActivityUtil
import flipboard.util.PermissionManager
import matisse.MyMatisseActivity
import matisse.MyMatisseVideoActivity
import matisse.model.mymatisse.view.CheckNumView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * Posting into a circle from its publish menu: a text-and-picture post (the picture chosen through
 * the picker from the device's media, a tag and the original switch's words) and a video post; each is stored and shown
 * in the circle.
 * An article shared into a circle from its publish screen.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PostTest {
    @get:Rule val folder = TemporaryFolder()
    @get:Rule val flap = FlapStandIn(signedInAs = "1001" to "林晓")

    private val app: Application get() = ApplicationProvider.getApplicationContext()
    private lateinit var picture: String
    private lateinit var video: String

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun <T : Activity> started(type: Class<T>): T {
        var intent: Intent? = shadowOf(app).nextStartedActivity
        while (intent != null && intent.component?.className != type.name) intent = shadowOf(app).nextStartedActivity
        return Robolectric.buildActivity(type, intent ?: throw AssertionError("${type.simpleName} not started")).setup().get()
    }

    /** The circle's stored posts (h2), newest first. */
    private fun circlePosts(): List<JsonObject> =
        JsonParser.parseString(flap.get("v1/social/hashtagStatuses/1001?hashtagId=h2")).asJsonObject
            .getAsJsonArray("items").map { it.asJsonObject }

    private fun permissionsLoaded() {
        PermissionManager.refresh(null)
        waitUntil("permissions") { PermissionManager.permissionData.loaded }
    }

    /** Taps the word after checking that it lies on the screen, the page laid out at the window's size. */
    private fun tapOnScreen(page: Activity, word: String) {
        val root = page.window.decorView
        val (w, h) = page.resources.displayMetrics.run { widthPixels to heightPixels }
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, w, h)
        val at = root.all<TextView>().filter { it.isShown && it.text.toString() == word }.map { v -> Rect().also { v.getGlobalVisibleRect(it) } }
        assertTrue("$word on the ${w}x$h screen: $at", at.any { !it.isEmpty && Rect(0, 0, w, h).contains(it) })
        clickText(root, word)
    }

    /**
     * The reading circle with the device's media in place and the permissions in; its publish menu
     * opened and the entry [word] tapped: the circle and the publishing screen it started.
     */
    private fun <T : Activity> publishFromCircle(word: String, screen: Class<T>): Pair<CircleActivity, T> {
        val dir = folder.newFolder("DCIM")
        picture = DeviceMedia.jpeg(dir, "lake.jpg", 1200, 900)
        video = DeviceMedia.video(dir, "walk.mp4")
        DeviceMedia.install(listOf(DeviceMedia.Row(1, "image/jpeg", picture, 1000, "Camera"),
            DeviceMedia.Row(2, "video/mp4", video, 990, "Camera")))
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        permissionsLoaded()

        ActivityUtil.openCircle(app, "h2", "test")
        val circle = started(CircleActivity::class.java)
        circle.waitForText("读书会")
        tapOnScreen(circle, "发布")
        tapOnScreen(circle, word)
        val publish = started(screen)
        idle()
        return circle to publish
    }

    /** Starts the picker the publishing screen asked for and returns its answer to the screen. */
    private fun <T : Activity> pick(publish: Activity, picker: Class<T>, choose: (T) -> Unit) {
        val request = shadowOf(publish).nextStartedActivityForResult
        assertEquals(picker.name, request.intent.component!!.className)
        val p = Robolectric.buildActivity(picker, request.intent).setup().get()
        idle()
        choose(p)
        idle()
        shadowOf(publish).receiveResult(request.intent, shadowOf(p).resultCode, shadowOf(p).resultIntent)
        idle()
    }

    /** Waits for the circle's post with the text to be stored; its first preview. */
    private fun storedPreview(text: String): JsonObject {
        waitUntil("the post stored") { circlePosts().any { it.get("displayText").asString == text } }
        return circlePosts().first { it.get("displayText").asString == text }.getAsJsonArray("previews")[0].asJsonObject
    }

    private fun cell(picker: Activity, position: Int) =
        picker.findViewById<RecyclerView>(R.id.recyclerview).findViewHolderForAdapterPosition(position)!!.itemView

    @Test
    fun pictureFromThePickerPostedAndShownInTheCircle() {
        // The main screen asks for the user's info on its start: the original switch takes its words from it.
        UserInfoManager.requestUserInfo()
        waitUntil("the user's info") { UserInfoManager.userToken == "token-1001" }
        val (circle, publish) = publishFromCircle("图片", PublishingPictureActivity::class.java)
        pick(publish, MyMatisseActivity::class.java) { p ->
            cell(p, 0).findViewById<CheckNumView>(R.id.cnv_check).performClick()
            idle()
            p.findViewById<TextView>(R.id.tv_complete).performClick()
        }
        assertEquals(listOf("声明原创"), shownTexts(publish.findViewById(R.id.switch_original)))
        // With no tag its tag choice 添加标签 opens the tag search; the tag picked there is shown on the screen.
        tapOnScreen(publish, "添加标签")
        pick(publish, SearchTagActivity::class.java) { s ->
            s.waitForText("数码")
            clickText(s.window.decorView, "数码")
        }
        publish.waitForText("数码")
        // Its remove control takes the tag off and offers 添加标签 again.
        publish.findViewById<View>(R.id.iv_remove_tag).also { assertOnScreen(it) }.performClick()
        publish.waitForText("添加标签")
        publish.findViewById<EditText>(R.id.et_comments).apply { assertEquals("说说你的看法", hint.toString()) }.setText("湖边读完了最后一章")
        clickText(publish.window.decorView, "发布")

        val image = storedPreview("湖边读完了最后一章")
        assertEquals("image", image.get("type").asString)
        // The picture went up through the upload route: the post carries the URL it answered.
        assertTrue(image.get("image").asString, image.get("image").asString.startsWith("https://static.example/uploads/"))
        waitUntil("the publishing screen closed") { publish.isFinishing }
        circle.waitForText("湖边读完了最后一章")
    }

    /** The picture post's 添加文章链接 opens the link input; 确定 shows the link's card with its title, its delete hides the card, and a link can be added again. */
    @Test
    fun pictureLinkCardShownAndDeleted() {
        val (_, publish) = publishFromCircle("图片", PublishingPictureActivity::class.java)
        tapOnScreen(publish, "添加文章链接")
        publish.findViewById<EditText>(R.id.edt_link).also { assertOnScreen(it) }.setText("https://news.example/articles/i1")
        tapOnScreen(publish, "确定")
        publish.waitForText("新一代电池技术进入量产阶段")
        publish.window.decorView.requestLayout() // laid out at the screen's size again, not the open height waitForText reads at
        publish.findViewById<View>(R.id.iv_delete_link).also { assertOnScreen(it) }.performClick()
        idle()
        assertFalse(publish.texts().toString(), "新一代电池技术进入量产阶段" in publish.texts())
        tapOnScreen(publish, "添加文章链接")
        assertNotEquals("只能添加一个链接哦~", latestToast())
        assertOnScreen(publish.findViewById(R.id.edt_link))
    }

    /** The dynamic post's article card shows the picked article's title and delete; its delete takes the card's picture, title and delete off the screen. */
    @Test
    fun dynamicArticleCardShownAndDeleted() {
        val (_, publish) = publishFromCircle("文章", PublishingDynamicsActivity::class.java)
        pick(publish, AddArticleUrlActivity::class.java) { p ->
            p.window.decorView.all<EditText>().single().setText("https://news.example/articles/i3")
            clickText(p.window.decorView, "确定")
            waitUntil("the link's preview") { p.isFinishing }
        }
        publish.waitForText("老街区的咖啡馆地图")
        publish.window.decorView.requestLayout()
        val card = listOf(R.id.iv_dynamic_pic, R.id.tv_link_title, R.id.tv_link_delete).map { publish.findViewById<View>(it) }
        assertOnScreen(card[1])
        card[2].also { assertOnScreen(it) }.performClick()
        idle()
        assertFalse(card.filter { it.isShown }.toString(), card.any { it.isShown })
    }

    @Test
    fun videoFromThePickerPostedAndShownInTheCircle() {
        val (circle, publish) = publishFromCircle("视频", PublishingVideoActivity::class.java)
        pick(publish, MyMatisseVideoActivity::class.java) { p -> cell(p, 0).performClick() }
        // Off Wi-Fi the screen asks first; going on uploads the video.
        (publish.supportFragmentManager.findFragmentByTag("wifi_hint") as FLDialogFragment?)?.let {
            (it.response as FLDialogAdapter).onPositiveClick(it)
        }
        waitUntil("the video uploaded") { publish.findViewById<TextView>(R.id.tv_upload_status).text.toString() == "上传完成" }
        publish.findViewById<EditText>(R.id.et_comments).apply { assertEquals("说说你的看法", hint.toString()) }.setText("傍晚散步的小路")
        // Its tag choice 添加标签 opens the tag search; the tag picked there is shown on the screen.
        tapOnScreen(publish, "添加标签")
        pick(publish, SearchTagActivity::class.java) { s ->
            s.waitForText("数码")
            clickText(s.window.decorView, "数码")
        }
        publish.waitForText("数码")
        clickText(publish.window.decorView, "发布")

        val preview = storedPreview("傍晚散步的小路")
        assertEquals("video", preview.get("type").asString)
        assertTrue(preview.get("videoId").asString.isNotEmpty())
        circle.waitForText("傍晚散步的小路")

        // Its share control offers 生成海报: the poster screen draws the post and its length.
        rowWith(circle.window.decorView, "傍晚散步的小路").findViewById<View>(R.id.iv_share).performClick()
        idle()
        clickText(circle.window.decorView, "生成海报")
        val poster = started(ShareVideoPostActivity::class.java).findViewById<View>(R.id.layout_show_card)
        assertTrue(texts(poster).toString(), texts(poster).containsAll(listOf("傍晚散步的小路", "00:00")))
    }

    /** The article page's publish screen (its data: the article) shares it into a circle; the post keeps the article. */
    @Test
    fun articleSharedIntoACircleKeepsItsArticle() {
        flap.signIn() // the account with its picture, which the publish screen asks for
        ActivityUtil.openPublishingDynamicsInner(app, Hashtag(hashtagId = "h2", displayName = "读书会"),
            PublishDynamicsInnerAricleData("https://news.example/articles/i1", "新一代电池技术进入量产阶段", "", "科技前沿编辑部"),
            "detail", false, "item_comment")
        val publish = started(PublishingDynamicsInnerActivity::class.java)
        // The circle shown (its name) is the control that changes it: it opens the circle list.
        tapOnScreen(publish, "读书会")
        assertEquals(ListHashTagActivity::class.java.name, shadowOf(publish).nextStartedActivityForResult.intent.component!!.className)
        publish.findViewById<EditText>(R.id.et_comments).setText("电池这篇值得一读")
        publish.findViewById<View>(R.id.tv_publish).performClick()

        val article = storedPreview("电池这篇值得一读")
        assertEquals("article", article.get("type").asString)
        assertEquals("https://news.example/articles/i1", article.get("url").asString)
        ActivityUtil.openCircle(app, "h2", "test")
        started(CircleActivity::class.java).waitForText("新一代电池技术进入量产阶段")
    }

    /** A dynamic post from a sharp tag's page (发布, then 文章): the article link is added, a comment written, and the post sent into the circle. */
    @Test
    fun articleDynamicWrittenAndSentIntoTheCircle() {
        permissionsLoaded()
        ActivityUtil.openSharpTagDetail(app, "读书会", "test")
        val sharpTag = started(SharpTagsDetailActivity::class.java)
        sharpTag.waitForText("聊聊最近读的书")
        // the menu closes by its word, and opens again
        tapOnScreen(sharpTag, "发布")
        tapOnScreen(sharpTag, "关闭")
        tapOnScreen(sharpTag, "发布")
        tapOnScreen(sharpTag, "文章")
        val publish = started(PublishingDynamicsActivity::class.java)
        // With no article yet the screen asks for its link first.
        pick(publish, AddArticleUrlActivity::class.java) { p ->
            p.window.decorView.all<EditText>().single().setText("https://news.example/articles/i1")
            p.window.decorView.all<android.widget.Button>().single().performClick()
            waitUntil("the link's preview") { p.isFinishing }
        }
        waitUntil("the article shown") { publish.findViewById<TextView>(R.id.tv_link_title).text.isNotEmpty() }
        // the sharp tag is the post's tag, shown in its tag list
        waitUntil("the tag shown") { "读书会" in shownTexts(publish.findViewById(R.id.fl_tag_list)) }
        publish.findViewById<EditText>(R.id.et_comments).setText("量产之后价格会降吗")
        publish.findViewById<View>(R.id.tv_publish).performClick()
        waitUntil("the post stored") { circlePosts().any { it.get("displayText").asString == "量产之后价格会降吗" } }
        waitUntil("the publishing screen closed") { publish.isFinishing }
    }

    /** A sharp tag's page whose detail fails to load (nothing answers): a tap on its share icon opens nothing. */
    @Test
    fun sharpTagsShareTapWithoutItsDetailOpensNothing() {
        flap.pointAppAt("http://127.0.0.1:1")
        ActivityUtil.openSharpTagDetail(app, "读书会", "test")
        val sharpTag = started(SharpTagsDetailActivity::class.java)
        idle()
        sharpTag.findViewById<View>(R.id.iv_share).performClick()
        idle()
        assertFalse(shownTexts(sharpTag.window.decorView).toString(), "微信好友" in shownTexts(sharpTag.window.decorView))
    }
}
