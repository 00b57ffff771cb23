package flipboard.account

import android.app.Application
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import flipboard.activities.NotificationActivity2
import flipboard.activities.TucaoWebViewActivity
import flipboard.service.FlapClient
import flipboard.social.clickText
import flipboard.social.texts
import flipboard.testing.FlapStandIn
import flipboard.testing.assertOnScreen
import flipboard.testing.shownTexts
import flipboard.testing.waitUntil
import flipboard.util.ActivityUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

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

    /** The comment notifications: the list lies in its pull-to-refresh and shows its row on the screen, under the delete control. */
    @Test
    fun commentNotificationsShowInsideTheirRefreshLayout() {
        flap.signIn()
        ActivityUtil.openNotifications(app, "test", NotificationActivity2.PushType.PUSH_COMMENT)
        val screen = Robolectric.buildActivity(NotificationActivity2::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val list = screen.findViewById<RecyclerView>(flipboard.cn.R.id.rv_comment_support)
        waitUntil("the comment notifications") { (list.adapter?.itemCount ?: 0) > 0 }
        assertEquals(screen.findViewById<View>(flipboard.cn.R.id.refresh_layout), list.parent)
        assertOnScreen(list.getChildAt(0))
        assertTrue("欢迎" in shownTexts(list.getChildAt(0)))
        assertOnScreen(screen.findViewById(flipboard.cn.R.id.delete))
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
        waitUntil("the comment notifications") { "欢迎" in texts(list) }
        FlapClient.getNetwork().deleteNotifications().toBlocking().single()
        val likes = open(NotificationActivity2.PushType.PUSH_LIKE)
        likes.findViewById<View>(flipboard.cn.R.id.delete).performClick()
        clickText(likes.dialogFragment("delete_confirm").dialog!!.window!!.decorView, "删除")
        waitUntil("the comment list reloaded", status = { texts(list) }) {
            texts(list) == listOf(app.getString(flipboard.cn.R.string.push_article), "刚刚")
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
        assertEquals(listOf(listOf("林晓 关注了你"), listOf("林晓 回复了你：同感")), listOf(kind("follow"), kind("comment")))
    }
}
