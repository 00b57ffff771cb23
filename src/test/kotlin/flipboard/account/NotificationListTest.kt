package flipboard.account

import android.app.Application
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.test.core.app.ApplicationProvider
import flipboard.activities.NotificationActivity2
import flipboard.activities.TucaoWebViewActivity
import flipboard.activities.comment.BigVCommentariesDetailActivity
import flipboard.activities.UpdateAccountActivity
import flipboard.gui.notifications.notificationnew.holder.NotificationViewHolder
import flipboard.service.FlapClient
import flipboard.social.clickText
import flipboard.social.rowWith
import flipboard.social.texts
import flipboard.social.waitForText
import flipboard.testing.FlapStandIn
import flipboard.testing.assertOnScreen
import flipboard.testing.poll
import flipboard.testing.shownTexts
import flipboard.testing.waitUntil
import flipboard.util.ActivityUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class NotificationListTest {
    @get:Rule val flap = FlapStandIn()
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun notificationListShowsTheServersItemsAndOpensOne() {
        flap.signIn()
        ActivityUtil.openNotifications(app, "test", NotificationActivity2.PushType.PUSH_ARTICLE)
        val screen = Robolectric.buildActivity(NotificationActivity2::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val text = "欢迎来到这里，去看看今天的封面故事吧"
        waitUntil("the notification row", status = { screen.window.decorView.texts() }) { text in screen.window.decorView.texts() }
        var row: View = screen.window.decorView.all<TextView>().first { it.text.toString() == text }
        while (!row.hasOnClickListeners()) row = row.parent as View
        row.performClick()
        waitUntil("the item to open") { shadowOf(app).peekNextStartedActivity() != null || shadowOf(screen).peekNextStartedActivity() != null }
        assertNotNull(shadowOf(app).nextStartedActivity ?: shadowOf(screen).nextStartedActivity)
        // 删除 empties the list under its empty message; a later notice, pulled in by a refresh, takes its place.
        screen.findViewById<View>(flipboard.cn.R.id.delete).performClick()
        clickText(screen.dialogFragment("delete_confirm").dialog!!.window!!.decorView, "删除")
        val empty = screen.findViewById<View>(flipboard.cn.R.id.empty_text)
        waitUntil("the notices deleted") { empty.isShown && text !in flap.get("/v2/notification/list/1001") }
        flap.get("/v1/social/follow/1002?serviceUserid=1001")
        ReflectionHelpers.getField<SwipeRefreshLayout.OnRefreshListener>(screen.findViewById(flipboard.cn.R.id.swipe_refresh), "mListener").onRefresh()
        waitUntil("the new notice", status = { screen.window.decorView.texts() }) { screen.window.decorView.texts().any { "关注了你" in it } }
        assertFalse(empty.isShown)
        clickText(screen.window.decorView, app.getString(flipboard.cn.R.string.back_button))
        assertTrue(screen.isFinishing)
    }

    /** The system notices end in a link to help and feedback. */
    @Test
    fun systemNoticesOpenHelpAndFeedback() {
        flap.signIn()
        ActivityUtil.openNotifications(app, "test", NotificationActivity2.PushType.PUSH_SYSTEM)
        val screen = Robolectric.buildActivity(NotificationActivity2::class.java, shadowOf(app).nextStartedActivity).setup().get()
        assertOnScreen(screen.findViewById(flipboard.cn.R.id.tv_feedback))
        clickText(screen.window.decorView, "帮助与反馈")
        assertEquals(TucaoWebViewActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }

    /** The comment notifications: the list lies in its pull-to-refresh and shows its row on the screen, under the delete control; the reply box is hidden. */
    @Test
    fun commentNotificationsShowInsideTheirRefreshLayout() {
        flap.signIn()
        ActivityUtil.openNotifications(app, "test", NotificationActivity2.PushType.PUSH_COMMENT)
        val screen = Robolectric.buildActivity(NotificationActivity2::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val list = screen.findViewById<RecyclerView>(flipboard.cn.R.id.rv_comment_support)
        waitUntil("the comment notifications") { (list.adapter?.itemCount ?: 0) > 0 }
        assertEquals(screen.findViewById<View>(flipboard.cn.R.id.refresh_layout), list.parent)
        assertOnScreen(list.getChildAt(0))
        assertTrue("今日封面：城市的夜晚" in shownTexts(list.getChildAt(0)))
        assertOnScreen(screen.findViewById(flipboard.cn.R.id.delete))
        assertFalse("the reply box waits for 回复", screen.findViewById<View>(flipboard.cn.R.id.edt_publish_comment).isShown)
    }

    /** The notifications screen of the type, started as the app starts it. */
    private fun open(type: NotificationActivity2.PushType): NotificationActivity2 {
        ActivityUtil.openNotifications(app, "test", type)
        return Robolectric.buildActivity(NotificationActivity2::class.java, shadowOf(app).nextStartedActivity).setup().get()
    }

    /** With the comment notifications open (and the notices since deleted, as the older screen deletes them), deleting the like notices reloads the comment list. */
    @Test
    fun commentNotificationsReloadWhenTheLikesAreDeleted() {
        flap.signIn()
        val list = open(NotificationActivity2.PushType.PUSH_COMMENT).findViewById<RecyclerView>(flipboard.cn.R.id.rv_comment_support)
        waitUntil("the comment notifications") { "今日封面：城市的夜晚" in texts(list) }
        FlapClient.getNetwork().deleteNotifications().toBlocking().single()
        val likes = open(NotificationActivity2.PushType.PUSH_LIKE)
        likes.findViewById<View>(flipboard.cn.R.id.delete).performClick()
        clickText(likes.dialogFragment("delete_confirm").dialog!!.window!!.decorView, "删除")
        waitUntil("the comment list reloaded", status = { texts(list) }) {
            texts(list) == listOf(app.getString(flipboard.cn.R.string.push_article), "暂无文章推送", "刚刚")
        }
    }

    /** linxiao follows chenmo and replies to chenmo's comment: each of chenmo's lists holds the notices of its kind, and deleting the likes keeps the others. */
    @Test
    fun eachListHoldsTheNoticesOfItsKind() {
        flap.signIn()
        FlapClient.getNetwork().followFlipboard("1002", "flipboard").toBlocking().single()
        FlapClient.getNetwork().replyBigVComment("i1", "同感", "1002", "cm1", "cm1", "", "").toBlocking().single()
        flap.signIn("chenmo", "pass5678")
        fun kind(type: String) = FlapClient.getNetwork().notificationsComment("", type).toBlocking().single().result.map { it.text }
        assertEquals(listOf<String>(), kind("like"))
        FlapClient.getNetwork().deleteNotificationsComment("like").toBlocking().single()
        assertEquals(listOf(listOf("林晓 关注了你"), listOf("续航终于要提升了")), listOf(kind("follow"), kind("comment")))
    }

    /** linxiao follows chenmo, replies 同感 to chenmo's cm1 on i1 and likes cm1; then chenmo signs in. The reply's id. */
    private fun linxiaoFollowsRepliesAndLikes(): String {
        flap.signIn()
        FlapClient.getNetwork().followFlipboard("1002", "flipboard").toBlocking().single()
        val reply = FlapClient.getNetwork().replyBigVComment("i1", "同感", "1002", "cm1", "cm1", "", "").toBlocking().single().result["id"] as String
        FlapClient.getNetwork().likeCommentary("i1", "cm1", "", "", 1, "").toBlocking().single()
        flap.signIn("chenmo", "pass5678")
        return reply
    }

    /** The comment screen the tap on the row opened, at the comment with this id. */
    private fun assertOpensComment(screen: NotificationActivity2, row: View, id: String) {
        row.performClick()
        val opened = poll("the comment screen") { shadowOf(app).nextStartedActivity ?: shadowOf(screen).nextStartedActivity }
        assertEquals(listOf(BigVCommentariesDetailActivity::class.java.name, id),
            listOf(opened.component!!.className, opened.getStringExtra("extra_flip_to_comment_id")))
    }

    /** chenmo's 消息 row shows who replied, the reply and his own comment; a tap opens the reply; 回复 and 发送 answer it. */
    @Test
    fun aReplyNoticeOpensAndAnswersTheReply() {
        val reply = linxiaoFollowsRepliesAndLikes()
        val screen = open(NotificationActivity2.PushType.PUSH_COMMENT)
        val list = screen.findViewById<RecyclerView>(flipboard.cn.R.id.rv_comment_support)
        waitUntil("the reply row", status = { texts(list) }) { texts(list).containsAll(listOf("林晓", "同感", "续航终于要提升了")) }
        assertOpensComment(screen, rowWith(list, "同感"), reply)
        clickText(rowWith(list, "同感"), "回复")
        waitUntil("the reply box") { screen.findViewById<EditText>(flipboard.cn.R.id.edt_publish_comment).hint == "回复 林晓 :" }
        screen.findViewById<EditText>(flipboard.cn.R.id.edt_publish_comment).setText("谢谢")
        screen.findViewById<View>(flipboard.cn.R.id.tv_send_comment).performClick()
        fun thanks() = FlapClient.getNetwork().bigVCommentaryV2("i1", 0, "", 0).toBlocking().single().commentaries!!.filter { it.text == "谢谢" }
        waitUntil("谢谢 in i1's comments") { thanks().isNotEmpty() }
        assertEquals(reply, thanks().single().replyId)
    }

    /** linxiao's like of cm1 shows in chenmo's 点赞通知, and a tap opens the comment screen at cm1. */
    @Test
    fun aLikeNoticeOpensTheLikedComment() {
        linxiaoFollowsRepliesAndLikes()
        val screen = open(NotificationActivity2.PushType.PUSH_LIKE)
        val list = screen.findViewById<RecyclerView>(flipboard.cn.R.id.rv_like_list)
        waitUntil("the like row", status = { texts(list) }) { "林晓" in texts(list) }
        assertOpensComment(screen, rowWith(list, "林晓"), "cm1")
    }

    /** Each new notice raises chenmo's unread count of its kind. */
    @Test
    fun newNoticesRaiseTheirUnreadCounts() {
        linxiaoFollowsRepliesAndLikes()
        val counts = FlapClient.getNetwork().pushNum.toBlocking().single().data
        assertEquals(listOf(1, 1, 1), listOf(counts.follow, counts.comment, counts.like))
    }

    /** linxiao's 系统通知 shows his system notice, and a tap opens what it links to (his profile's edit screen). */
    @Test
    fun systemNoticeShowsAndOpensOnATap() {
        flap.signIn()
        val screen = open(NotificationActivity2.PushType.PUSH_SYSTEM)
        screen.waitForText("完善你的个人资料，让大家更了解你")
        clickText(screen.window.decorView, "完善你的个人资料，让大家更了解你")
        assertEquals(UpdateAccountActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }

    /** linxiao's 系统通知 pulled to refresh while nothing answers: the failed request stops the spinner. */
    @Test
    fun systemNoticesRefreshThatFailsStopsTheSpinner() {
        flap.signIn()
        val screen = open(NotificationActivity2.PushType.PUSH_SYSTEM)
        screen.waitForText("完善你的个人资料，让大家更了解你")
        flap.pointAppAt("http://127.0.0.1:1")
        val refresh = screen.findViewById<SwipeRefreshLayout>(flipboard.app.R.id.refresh_layout)
        refresh.isRefreshing = true
        ReflectionHelpers.getField<SwipeRefreshLayout.OnRefreshListener>(refresh, "mListener").onRefresh()
        waitUntil("the spinner to stop") { !refresh.isRefreshing }
    }

    /**
     * A push of 90 seconds ago reads 1分钟前 on the 文章推送 list's row, which adds 前 to the compact age, as the row
     * formats its time: the list's loader (NotificationDataManager) keeps the first server it met, so only one test here opens it.
     */
    @Test
    fun aPushOfNinetySecondsAgoReadsOneMinuteAgo() {
        assertEquals("1分钟前", NotificationViewHolder(View(app)).formatTime(System.currentTimeMillis() - 90_000))
    }

    /** linxiao's 消息 starts with his newest article push under its heading 文章推送; a tap on it opens the 文章推送 list. */
    @Test
    fun articlePushRowShowsItsHeadingAndOpensTheList() {
        flap.signIn()
        val screen = open(NotificationActivity2.PushType.PUSH_COMMENT)
        val list = screen.findViewById<RecyclerView>(flipboard.cn.R.id.rv_comment_support)
        waitUntil("the 文章推送 row", status = { texts(list) }) { texts(list).take(2) == listOf("文章推送", "今日封面：城市的夜晚") }
        clickText(list, "文章推送")
        val opened = shadowOf(screen).nextStartedActivity
        assertEquals(NotificationActivity2.PushType.PUSH_ARTICLE, opened.getSerializableExtra("intent_push_type"))
    }
}
