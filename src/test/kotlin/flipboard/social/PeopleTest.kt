/*
 * Exercises the profile, follow-list, like-list and recommended-follow screens against the
 * FlapStandIn rule signed in as user 1001, with user 1002 as the other party. Tests seed data
 * through the rule's get calls and start each screen from the intent an ActivityUtil call
 * recorded. They then wait for text and check stored follows through following().
 * chenMoPostsAndHisProfileOpens creates a post by user 1002 from URL-encoded pairs before his
 * profile opens.
 */
package flipboard.social

import android.app.Application
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import flipboard.activities.AllParticipatedStatusActivity
import flipboard.activities.BigVProfileActivity
import flipboard.activities.FollowListActivity
import flipboard.activities.LikeListActivity
import flipboard.activities.MyFollowActivity
import flipboard.cn.R
import flipboard.gui.circle.holder.RecommendFollowAdapter
import flipboard.model.HashtagStatusesResponse
import flipboard.testing.FlapStandIn
import flipboard.testing.assertOnScreen
import flipboard.testing.idle
import flipboard.testing.waitUntil
import flipboard.util.ActivityUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.URLEncoder

@RunWith(RobolectricTestRunner::class)
class PeopleTest {
    @get:Rule val flap = FlapStandIn(signedInAs = "1001" to "林晓")

    private val app: Application get() = ApplicationProvider.getApplicationContext()

    /**
     * Raw JSON text of user 1001's follows; the checks only search it for the display name as a
     * substring.
     */
    private fun following() = flap.get("v1/social/follows/1001?serviceUserid=1001")

    /** Chen Mo posts (in no circle) and his profile is opened. */
    private fun chenMoPostsAndHisProfileOpens(vararg params: Pair<String, String>): BigVProfileActivity {
        // Each pair becomes key=encoded value, joined by &; with no pairs, nothing follows the ?.
        flap.get("v1/social/postUserStatus/1002?" + params.joinToString("&") { (k, v) -> k + "=" + URLEncoder.encode(v, "UTF-8") })
        ActivityUtil.openBigVProfile(app, "1002", "test")
        return Robolectric.buildActivity(BigVProfileActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
    }

    /**
     * Takes the next recorded intent, so this must come right after an ActivityUtil.openFollowList
     * call.
     */
    private fun openFollowList() = Robolectric.buildActivity(FollowListActivity::class.java,
        shadowOf(app).nextStartedActivity).setup().get()

    /** Chen Mo's big-V profile shows his post; following him puts him on the follow lists (and on My follows), unfollowing takes him off. */
    @Test
    fun profileFollowAndUnfollow() {
        ActivityUtil.openBigVProfile(app, "1002", "test")
        val profile = Robolectric.buildActivity(BigVProfileActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        profile.waitForText("陈默")
        profile.waitForText("今天读完了一本好书")
        assertOnScreen(profile.findViewById(R.id.fl_back))

        // The first tap follows, and waitUntil then polls the stored follows rather than the
        // button.
        profile.findViewById<View>(R.id.tv_tool_follow).performClick()
        waitUntil("the follow stored") { following().contains("陈默") }
        ActivityUtil.openFollowList(app, "", "test", 0)
        openFollowList().waitForText("陈默")
        ActivityUtil.openMyFollow(app)
        val follows = Robolectric.buildActivity(MyFollowActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        follows.waitForText("陈默")
        // Clicking the back_button text must finish the screen.
        clickText(follows.window.decorView, app.getString(R.string.back_button))
        assertTrue(follows.isFinishing)

        // The second tap on the same control asks for confirmation. The looper is idled so the
        // dialog exists before its confirm button is clicked.
        profile.findViewById<View>(R.id.tv_tool_follow).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        clickText(latestDialog().window!!.decorView, app.getString(R.string.button_confirm))
        waitUntil("the unfollow stored") { !following().contains("陈默") }
        ActivityUtil.openFollowList(app, "", "test", 0)
        val list = openFollowList()
        // An empty follow list shows the followed_no_data_title text.
        list.waitForText(app.getString(flipboard.cn.R.string.followed_no_data_title))
        assertFalse(list.texts().any { it.contains("陈默") })
        clickText(list.window.decorView, app.getString(R.string.back_button))
        assertTrue(list.isFinishing)
    }

    /** The like list of a status post shows who applauded it. */
    @Test
    fun likeListOfAPost() {
        // User 1003 applauds status st1 through the rule, and the answer must report success
        // before the list opens.
        assertTrue(flap.get("v1/social/likeStatus/1003?statusId=st1").contains("\"success\":true"))
        ActivityUtil.openLikeList(app, "st1", "test")
        val a = Robolectric.buildActivity(LikeListActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        a.waitForText("周小雨")
        clickText(a.window.decorView, app.getString(R.string.back_button))
        assertTrue(a.isFinishing)
    }

    /** A picture post in no circle shows on its author's profile (binding its row read the first of no circles and threw), and opens no dialog. */
    @Test
    fun pictureOutsideACircleOnTheProfile() {
        // The picture URL points at the rule's own server.
        val profile = chenMoPostsAndHisProfileOpens("comments" to "窗外的晚霞", "mediaUrls" to flap.server.baseUrl() + "/pic/sky.jpg")
        profile.waitForText("窗外的晚霞")
        // Idles the main looper so any dialog queued while binding would already be shown.
        idle()
        // No dialog at all may have been opened.
        assertNull(ShadowDialog.getLatestDialog())
    }

    /** A recommended user followed from his card, the card bound again (scrolled off and back), still shows 已关注. */
    @Test
    fun recommendedUserFollowedStaysFollowedWhenHisCardIsBoundAgain() {
        // This activity only supplies a context for the card's parent view.
        val host = Robolectric.buildActivity(AllParticipatedStatusActivity::class.java).setup().get()
        val chen = com.google.gson.Gson().fromJson("""{"userid":"1002","displayName":"陈默","isFollowing":false}""",
            HashtagStatusesResponse.ItemX::class.java)
        // One recommended user, parsed from JSON with isFollowing false.
        val adapter = RecommendFollowAdapter().apply { items.add(chen) }
        // The holder is created on a bare FrameLayout and bound by hand, with no RecyclerView
        // involved.
        val holder = adapter.onCreateViewHolder(FrameLayout(host), 0)
        adapter.onBindViewHolder(holder, 0)
        val button = holder.itemView.findViewById<TextView>(R.id.tv_follow)
        button.performClick()
        waitUntil("the follow stored") { following().contains("陈默") }
        waitUntil("the card shows the follow") { button.isSelected }
        // Binding the same holder again must show the already_followed string, not the unfollowed
        // state from the JSON.
        adapter.onBindViewHolder(holder, 0)
        assertEquals(app.getString(R.string.already_followed), button.text.toString())
    }

    /** A post naming one link twice shows 网页链接 for each (the second replacement rewrote the first's anchors). */
    @Test
    fun linkNamedTwiceOnTheProfile() {
        val profile = chenMoPostsAndHisProfileOpens("comments" to "看 https://example.com/a 和 https://example.com/a")
        profile.waitForText("网页链接")
        // Both occurrences must be replaced, leaving the surrounding words intact.
        assertEquals("看 网页链接 和 网页链接", profile.texts().first { it.startsWith("看") })
    }
}
