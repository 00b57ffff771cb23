package flipboard.launch

import android.view.View
import flipboard.activities.FirstLaunchCoverActivity
import flipboard.cn.R
import flipboard.gui.PanningImageView
import flipboard.testing.FlapStandIn
import flipboard.testing.shownTexts
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The first-launch cover, on its own: OnboardingTest's first start must come first in its class. */
@RunWith(RobolectricTestRunner::class)
class FirstLaunchCoverTest {
    @get:Rule val flap = FlapStandIn()

    /** The cover pans its art under its sign-in and start controls; start goes on to the next step. */
    @Test
    fun coverPansItsArtAndStartsTheSetUp() {
        val cover = Robolectric.buildActivity(FirstLaunchCoverActivity::class.java).setup().get()
        val art = cover.findViewById<PanningImageView>(R.id.first_launch_cover_image).imageView
        assertTrue("scale ${art.scaleX}", art.scaleX.isFinite() && art.scaleX > 0f && art.drawable != null)
        assertTrue(shownTexts(cover.window.decorView).containsAll(listOf("登录", "开始")))
        cover.findViewById<View>(R.id.first_launch_cover_continue).performClick()
        assertTrue(shadowOf(cover).nextStartedActivity != null)
    }
}
