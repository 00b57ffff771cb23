package flipboard.cn.privacy

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.test.ext.junit.rules.ActivityScenarioRule
import flipboard.cn.MainActivity
import flipboard.cn.testing.StandInServer
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DeepLinkTest {
    private fun view(link: String) =
        Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClassName("flipboard.cn", "flipboard.cn.MainActivity")

    /** The program started by a link, as the system starts it from a browser or another app. */
    private val compose = AndroidComposeTestRule(ActivityScenarioRule<MainActivity>(view("flipboardcn://open/article?id=a1"))) { rule ->
        var activity: MainActivity? = null
        rule.scenario.onActivity { activity = it }
        activity!!
    }
    @get:Rule val chain: RuleChain = RuleChain.outerRule(StandInServer()).around(compose)

    /** A link arriving while the program runs (singleTask: onNewIntent). */
    private fun deliver(link: String): String? {
        val onNewIntent = Activity::class.java.getDeclaredMethod("onNewIntent", Intent::class.java).apply { isAccessible = true }
        compose.runOnUiThread { onNewIntent.invoke(compose.activity, view(link)) }
        return compose.route()
    }

    @Test
    fun linksOpenTheirScreens() {
        assertEquals("article_detail?id={id}&fallbackUrl={fallbackUrl}", compose.route())
        compose.agreePrivacyIfAsked()
        assertEquals("webview_screen?url={url}", deliver("flipboardcn://open/link?url=https%3A%2F%2Fwww.newsreader.example%2Fhelp"))
        assertEquals("feed/{feedId}", deliver("flipboardcn://open/feed?id=section:tech"))
        assertEquals("vote_detail/{voteId}", deliver("flipboardcn://open/poll?id=p1"))
        compose.waitText("孩子该不该用人工智能写作业？")
        // A profile link only logs, a binding callback needs an open binding screen, an unknown link is logged:
        // none of them moves the user.
        assertEquals("vote_detail/{voteId}", deliver("flipboardcn://open/profile?id=u2"))
        assertEquals("vote_detail/{voteId}", deliver("flipboardcn://callback/social_binding?code=c1&state=flipboard_account_bind_wechat_state"))
        assertEquals("vote_detail/{voteId}", deliver("flipboardcn://open/unknown"))
    }
}
