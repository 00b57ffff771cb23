package flipboard.launch

import android.app.Application
import android.view.View
import androidx.test.core.app.ApplicationProvider
import flipboard.activities.GenericFragmentActivity
import flipboard.activities.TopicMagazinePickerFragment
import flipboard.account.signInWithState
import flipboard.service.FlipboardManager
import flipboard.social.clickText
import flipboard.testing.FlapStandIn
import flipboard.testing.assertOnScreen
import flipboard.testing.idle
import flipboard.testing.shownTexts
import flipboard.testing.waitUntil
import flipboard.util.ActivityUtil
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The in-app topic picker, opened as the contents' "add topics" opens it. */
@RunWith(RobolectricTestRunner::class)
class TopicPickerTest {
    @get:Rule val flap = FlapStandIn()

    /** The bar at the bottom shows its word 完成; a topic picked from the cloud is followed on 完成, and the picker closes. */
    @Test
    fun pickedTopicIsFollowedOnDone() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        ActivityUtil.openInAppPicker(app, true, "toc_topics")
        val picker = Robolectric.buildActivity(GenericFragmentActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val root = picker.window.decorView
        waitUntil("the topics", status = { shownTexts(root) }) { "科技前沿" in shownTexts(root) }
        idle()
        val page = picker.fragment as TopicMagazinePickerFragment
        assertOnScreen(page.bottomTextView)
        assertOnScreen(page.bottomDoneButton.textView)
        assertTrue(shownTexts(root).containsAll(listOf("关注一些话题", "完成")))

        assertFalse(FlipboardManager.instance.user.isSectionFollowed("flipboard/topic%2Ftech"))
        clickText(root, "科技前沿")
        assertTrue(shownTexts(root).toString(), "关注了1个话题" in shownTexts(root))
        // a search opened and closed again keeps the pick
        page.enterSearchMode()
        page.exitSearchButton.performClick()
        clickText(root, "完成")
        waitUntil("the picker to close") { picker.isFinishing }
        assertTrue(FlipboardManager.instance.user.isSectionFollowed("flipboard/topic%2Ftech"))
    }

    /** Signed in, the picker offers the app's own topics (no server ask): the one the user left, not those still followed. */
    @Test
    fun signedInPickerOffersTheTopicsNotFollowed() {
        val user = flap.signInWithState()
        user.unfollowSection(user.findSectionByRemoteId("flipboard/topic%2Ffinance"), false, "toc")
        val app = ApplicationProvider.getApplicationContext<Application>()
        ActivityUtil.openInAppPicker(app, true, "toc_topics")
        val picker = Robolectric.buildActivity(GenericFragmentActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val root = picker.window.decorView
        waitUntil("the topics", status = { shownTexts(root) }) { "财经观察" in shownTexts(root) }
        assertTrue(shownTexts(root).toString(), shownTexts(root).none { it == "科技前沿" || it == "城市生活" })
    }
}
