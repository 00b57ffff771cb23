/*
 * Drives the comment screens under Robolectric against the FlapStandIn rule, which is signed in as
 * user 1001. Each test seeds or reads data through the rule's get calls and starts a screen from
 * the intent an ActivityUtil call recorded. It then waits for fixture text, acts on views, and
 * checks what the rule stored. The helpers stored and storedText parse the commentaries JSON for
 * article i1. sheetAction opens a row's 更多 sheet and taps one of its entries, and post waits out
 * the send throttle before typing and sending. Three tests write the share_date convention-dialog
 * preference before opening their screen.
 */
package flipboard.social

import android.app.Application
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import flipboard.activities.CommentsActivity
import flipboard.activities.comment.ArticleCommentActivity
import flipboard.activities.comment.ArticleCommentaryClassification
import flipboard.activities.comment.BaseCommentariesActivity
import flipboard.activities.comment.BigVCommentariesDetailActivity
import flipboard.cn.R
import flipboard.gui.BottomView
import flipboard.gui.CommentsView
import flipboard.model.CommentariesItem
import flipboard.service.FlipboardManager
import flipboard.service.Section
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

/**
 * Stored-data checks are wrapped in waitUntil polls rather than read once after a click, and
 * screen checks go through waitForText.
 */
@RunWith(RobolectricTestRunner::class)
class CommentsTest {
    /**
     * User id 1001 is the id that stored() queries with and the userid the posted comment must
     * carry.
     */
    @get:Rule val flap = FlapStandIn(signedInAs = "1001" to "林晓")

    /**
     * This is read on each access, so every use asks ApplicationProvider for the current test's
     * application.
     */
    private val app: Application get() = ApplicationProvider.getApplicationContext()
    /**
     * stored() passes this article URL raw as articleID, and commentsScreenListsTheItemsComments
     * uses it to seed a comment.
     */
    private val url = "https://news.example/articles/i1"

    /** The comments the stand-in keeps on article i1, as the signed-in user sees them. */
    private fun stored(): List<JsonObject> =
        JsonParser.parseString(flap.get("v2/article/commentaries/1001?articleID=$url")).asJsonObject
            .getAsJsonArray("commentaries").map { it.asJsonObject }

    /**
     * Returns the first stored comment whose text matches exactly, or null. A deleted comment
     * therefore reads as null, which the delete check waits for.
     */
    private fun storedText(text: String) = stored().firstOrNull { it.get("text").asString == text }

    /** The comment sheet of a row: its 更多 opens the sheet; a click on one of its rows. */
    private fun sheetAction(a: ArticleCommentActivity, rowText: String, action: String) {
        // Finds the row holding rowText under the decor view and taps its 更多 text, which puts the
        // sheet into the activity's bottomSheetLayout.
        clickText(rowWith(a.window.decorView, rowText), "更多")
        // The newest child of bottomSheetLayout is taken as the sheet, so this must run right
        // after the tap that added it.
        val sheet = a.bottomSheetLayout.getChildAt(a.bottomSheetLayout.childCount - 1)
        // The message carries the view that was found, so a failure shows what sat on top instead.
        assertTrue("the sheet is a BottomView: $sheet", sheet is BottomView)
        clickText(sheet, action)
    }

    private fun post(a: BaseCommentariesActivity, text: String) {
        // The send button takes one click in 2 s (throttleFirst on real time).
        Thread.sleep(2100)
        // The same two view ids serve every BaseCommentariesActivity this is called with: the
        // article comment list and the big-V detail.
        a.findViewById<EditText>(R.id.edt_publish_comment).setText(text)
        a.findViewById<View>(R.id.tv_publish).performClick()
    }

    /** Read i1's comments, post one, reply to one, applaud one, delete the own comment. */
    @Test
    fun readPostReplyLikeAndDeleteOwn() {
        // Marks the community-convention dialog as already shown in the private share_date
        // preferences. commit writes synchronously, so the activity built next reads the flag.
        app.getSharedPreferences("share_date", 0).edit()
            .putBoolean("key_is_already_show_community_convention_dialog", true).commit()
        ActivityUtil.openArticleCommentsByUrl(app, url, "test")
        // Robolectric's shadow application records the intent the ActivityUtil call started
        // instead of running it. The test fetches that intent here and builds the activity from
        // it.
        val intent = shadowOf(app).nextStartedActivity
        // setup() drives create, start, post-create, resume and visible, so the list loads as it
        // would on a device.
        val a = Robolectric.buildActivity(ArticleCommentActivity::class.java, intent).setup().get()
        a.waitForText("续航终于要提升了")
        a.waitForText("陈默")
        // The clap icon of that row must be laid out within the screen, not merely present.
        assertOnScreen(rowWith(a.window.decorView, "续航终于要提升了").findViewById(R.id.iv_clap))

        post(a, "什么时候能买到？")
        a.waitForText("什么时候能买到？")
        // The stored copy must carry the signed-in id 1001.
        assertEquals("1001", storedText("什么时候能买到？")!!.get("userid").asString)

        // 回复 in the row's sheet targets that comment, so the next post is sent as a reply to it.
        sheetAction(a, "续航终于要提升了", "回复")
        post(a, "我也这么觉得")
        waitUntil("the reply stored") { storedText("我也这么觉得") != null }
        // A reply to the fixture comment 续航终于要提升了 must record cm1 as its rootId.
        assertEquals("cm1", storedText("我也这么觉得")!!.get("rootId").asString)
        a.waitForText("我也这么觉得")

        // Taps the same row's clap icon; that comment's stored is_liked flag must then turn true.
        rowWith(a.window.decorView, "续航终于要提升了").findViewById<View>(R.id.iv_clap).performClick()
        waitUntil("the applause stored") { storedText("续航终于要提升了")!!.get("is_liked").asBoolean }

        // Deletes the comment posted earlier in this test, which belongs to user 1001, through its
        // row's sheet.
        sheetAction(a, "什么时候能买到？", "删除")
        // The sheet's 删除 opens a confirming dialog with its own 删除, which is tapped here.
        clickText(latestDialog().window!!.decorView, "删除")
        waitUntil("the own comment deleted") { storedText("什么时候能买到？") == null }
        // Stored deletion alone does not prove the list updated, so the screen's texts are polled
        // too, matched by substring.
        waitUntil("the list without it") { a.texts().none { it.contains("什么时候能买到？") } }
    }

    /** Replies whose root comment is gone are shown under one stand-in root among the top comments. */
    @Test
    fun repliesWhoseRootIsGoneShareOneTopLevelStandIn() {
        // Both replies hang under a root id that no comment carries: r1 answers the missing root
        // and r2 answers r1. They have 3 and 4 likes.
        val replies = arrayListOf(
            CommentariesItem(id = "r1", rootId = "gone", replyId = "gone", like_count = 3, dateCreated = 1),
            CommentariesItem(id = "r2", rootId = "gone", replyId = "r1", like_count = 4, dateCreated = 2))
        // Only the replies are classified; no top-level comment is passed in.
        val top = ArticleCommentaryClassification.getCommentaryClassification(replies).topLevelComments
        // Exactly one top-level entry must result, holding both replies in input order r1, r2.
        assertEquals(listOf(listOf("r1", "r2")), top.map { root -> root.replyComments.map { it.id } })
        // single() fails on more than one entry, and the entry's like total sums its replies: 3 +
        // 4 = 7.
        assertEquals(7, top.single().allCommentLikeCount)
    }

    /** An article's comments open with the all-replies panel closed, and one Back leaves them. */
    @Test
    fun commentsOpenWithTheRepliesPanelClosedAndOneBackLeaves() {
        app.getSharedPreferences("share_date", 0).edit()
            .putBoolean("key_is_already_show_community_convention_dialog", true).commit()
        ActivityUtil.openArticleCommentsByUrl(app, url, "test")
        val a = Robolectric.buildActivity(ArticleCommentActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        a.waitForText("续航终于要提升了")
        // Each of the four panel views (container, close icon, list and mask) must be hidden once
        // the first comment shows.
        for (id in listOf(R.id.ryt_all_reply_comment, R.id.iv_close_all_reply, R.id.rcy_all_reply, R.id.view_mask_background))
            assertFalse(a.findViewById<View>(id).isShown)
        // With the panel closed, one onBackPressed must finish the activity.
        a.onBackPressed()
        assertTrue(a.isFinishing)
    }

    /** A picture post of Chen Mo's in its big-V commentary detail: the post, then a comment on it; both dated today. */
    @Test
    fun bigVCommentaryDetail() {
        app.getSharedPreferences("share_date", 0).edit()
            .putBoolean("key_is_already_show_community_convention_dialog", true).commit()
        // Has user 1002 post a status with hashtag h1, a percent-encoded comment and one media
        // URL, and keeps the statusId the rule answers.
        val statusId = JsonParser.parseString(flap.get("v1/social/postUserStatus/1002?hashtags=h1" +
            "&comments=%E6%B9%96%E8%BE%B9%E7%9A%84%E6%97%A5%E8%90%BD&mediaUrls=https://static.example/images/p1.jpg"))
            .asJsonObject.get("statusId").asString
        // The detail is addressed only by statusId and the type status; the first argument is
        // empty and the fifth is null.
        ActivityUtil.openBigVCommentariesDetail(app, "", "test", statusId, null, "status")
        val a = Robolectric.buildActivity(BigVCommentariesDetailActivity::class.java,
            shadowOf(app).nextStartedActivity).setup().get()
        a.waitForText("湖边的日落")
        assertOnScreen(a.findViewById(R.id.fl_back))
        // fl_back must show exactly one text, 返回.
        assertEquals(listOf("返回"), shownTexts(a.findViewById(R.id.fl_back)))
        post(a, "在哪儿拍的？")
        a.waitForText("在哪儿拍的？")
        // The pattern ends in a space, so only texts that begin with a date in this form are
        // counted.
        val today = java.text.SimpleDateFormat("yy-MM-dd ").format(java.util.Date())
        // Exactly two on-screen texts must start with today's date. On failure, the message dumps
        // all the texts.
        assertEquals(a.texts().toString(), 2, a.texts().count { it.startsWith(today) })
        // Stored comments are read with the statusId given both as articleID and as statusId; only
        // the comment posted here may be there.
        val stored = JsonParser.parseString(flap.get("v2/article/commentaries/1001?articleID=$statusId&statusId=$statusId"))
            .asJsonObject.getAsJsonArray("commentaries").map { it.asJsonObject.get("text").asString }
        assertEquals(listOf("在哪儿拍的？"), stored)
        // Scrolled past the first row and laid out again, the list tells how far it is scrolled.
        val list = a.findViewById<RecyclerView>(R.id.rv_commentaries_detail)
        // Heights of the rows now attached to the list, in child order.
        val rows = (0 until list.childCount).map { list.getChildAt(it).height }
        // Forces a fresh measure and layout at width 1080 and the given exact height.
        fun layOut(height: Int) {
            list.requestLayout()
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1080, height)
        }
        // The height is 10 px short of all rows but the first, so the list can scroll past row 0.
        // With rows 300, 200 and 200, the height is 390 against 700 of content, leaving a range of
        // 310.
        layOut(rows.sum() - rows[0] - 10)
        // Scrolls 5 px beyond the first row, which is 305 in the example above.
        list.scrollBy(0, rows[0] + 5)
        // Laying out again after the scroll is the case under test.
        layOut(rows.sum() - rows[0] - 10)
        // The offset must still equal exactly rows[0] + 5; the row heights are the failure
        // message.
        assertEquals(rows.toString(), rows[0] + 5, list.computeVerticalScrollOffset())
    }

    /** A picture post in no circle: a comment with a link and a reply with a link show their links in its big-V detail. */
    @Test
    fun linksInCommentsOfAPostInNoCircle() {
        // A status by user 1002 with no hashtag, carrying only text and one media URL.
        val statusId = JsonParser.parseString(flap.get("v1/social/postUserStatus/1002?comments=sunset" +
            "&mediaUrls=https://static.example/images/p1.jpg")).asJsonObject.get("statusId").asString
        // Posts a comment as uid and returns its id. The text is URL-encoded for the query, and
        // the default empty replyTo sends both replyId and rootId empty.
        fun comment(uid: String, text: String, replyTo: String = "") = JsonParser.parseString(flap.get("v2/article/comments/$uid?" +
            "statusId=$statusId&replyId=$replyTo&rootId=$replyTo&comments=" + java.net.URLEncoder.encode(text, "UTF-8")))
            .asJsonObject.getAsJsonObject("result").get("id").asString
        // The inner call runs first: user 1001's linked comment is created, and its id becomes
        // both replyId and rootId of user 1002's reply.
        comment("1002", "see https://news.example/y", comment("1001", "look https://news.example/x"))
        ActivityUtil.openBigVCommentariesDetail(app, "", "test", statusId, null, "status")
        val a = Robolectric.buildActivity(BigVCommentariesDetailActivity::class.java,
            shadowOf(app).nextStartedActivity).setup().get()
        // Each URL must be shown as 网页链接 in its place, in both the comment and the reply.
        a.waitForText("look 网页链接")
        a.waitForText("see 网页链接")
    }

    /**
     * The comments screen of an item of a section lists the item's comments, its input under them;
     * served a page at a time, the rest come with a tap on the load-more row.
     */
    @Test
    fun commentsScreenListsTheItemsComments() {
        // Seeds a comment by user 1002 on the article URL; the test expects page 0 to show it.
        flap.get("v2/article/comments/1002?articleID=$url&comments=" + java.net.URLEncoder.encode("等降价再说", "UTF-8"))
        // The stand-in answers every comment at once: here the newest comes as page 0, the rest as page 1.
        val pages = java.util.concurrent.CopyOnWriteArrayList<String>()
        // Reshapes the answers for comment pages and passes every other response through
        // unchanged.
        flap.changeClient {
            addInterceptor { chain ->
                val response = chain.proceed(chain.request())
                val page = chain.request().url.queryParameter("pageID")
                // Requests outside /v2/article/commentaries, or without pageID, keep their
                // response and are not recorded.
                if (!chain.request().url.encodedPath.startsWith("/v2/article/commentaries") || page == null) return@addInterceptor response
                pages.add(page)
                // string() consumes the body, so the replacement body is built from the parsed
                // JSON and keeps the original content type.
                val o = JsonParser.parseString(response.body!!.string()).asJsonObject
                val all = o.getAsJsonArray("commentaries")
                // Page 0 keeps only the first comment, and any other page keeps all the rest. For
                // example, three stored comments give one on page 0, then two.
                o.add("commentaries", JsonArray().apply { if (page == "0") add(all[0]) else all.drop(1).forEach { add(it) } })
                // Only page 0 says more can be loaded.
                o.addProperty("can_load_more", page == "0")
                response.newBuilder().body(o.toString().toResponseBody(response.body!!.contentType())).build()
            }
        }
        // The section is added to the user and fetched so that item i1 exists for the comments
        // screen.
        val tech = Section("flipboard/topic%2Ftech", "科技前沿", "flipboard", null, false)
        FlipboardManager.instance.user.addSection(tech)
        tech.fetchNew(true, null, null)
        // fetchNew is not awaited, so the test polls until i1 is in the section.
        waitUntil("the section's items") { tech.findItemById("i1") != null }
        // This activity is built from the intent createIntent returns, not from a recorded start.
        val a = Robolectric.buildActivity(CommentsActivity::class.java,
            CommentsActivity.createIntent(app, tech, tech.findItemById("i1"), "test")).setup().get()
        a.waitForText("等降价再说")
        assertOnScreen(a.findViewById(R.id.comments_input))
        assertBelow(a.findViewById(R.id.comments_list), a.findViewById(R.id.comments_input))
        a.texts() // lays the list out
        // Adapter position 2 must hold the load-more holder; the texts() call above laid the list
        // out so the holder can be found.
        val more = a.findViewById<RecyclerView>(R.id.comments_list).findViewHolderForAdapterPosition(2)
        assertTrue("the load-more row: $more", more is CommentsView.LoadMoreHolder)
        // The tap must bring the fixture comment 续航终于要提升了 from page 1.
        more!!.itemView.performClick()
        a.waitForText("续航终于要提升了")
        // Exactly two page requests must have been made, 0 and then 1.
        assertEquals(listOf("0", "1"), pages)
        // After page 1 arrives, the page-0 comment must appear once, not twice.
        assertEquals(1, a.texts().count { it == "等降价再说" })
    }
}
