package flipboard.launch

import android.app.Application
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.google.gson.JsonParser
import flipboard.FlavorModule
import flipboard.account.all
import flipboard.activities.ChinaFirstRunActivity
import flipboard.activities.LaunchActivity
import flipboard.activities.OnboardingConfirmActivity
import flipboard.activities.OnboardingEnterActivity
import flipboard.activities.OnboardingSelectCircleActivity
import flipboard.activities.OnboardingSelectGenderActivity
import flipboard.activities.OnboardingSelectInterestActivity
import flipboard.app.CheckUidService
import flipboard.app.OnboardingDataManager
import flipboard.cn.R
import flipboard.gui.firstrun.OnBoardingView
import flipboard.service.FlipboardManager
import flipboard.testing.FlapStandIn
import flipboard.testing.waitUntil
import flipboard.testing.shownTexts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.FixMethodOrder
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
// The first start's uid check (asked for while the device has no user id) is the onboarding run's start: it runs first.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class OnboardingTest {
    @get:Rule val flap = FlapStandIn()

    private fun RecyclerView.row(position: Int): View {
        waitUntil("row $position") { findViewHolderForAdapterPosition(position) != null }
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** The first run's topic groups offer the five picks its button asks for: choosing all of each group enables it. */
    @Test
    fun pickedTopicsEnableTheFirstRunButton() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val firstRun = Robolectric.buildActivity(ChinaFirstRunActivity::class.java, FlavorModule.provideFirstRunIntent(app)).setup().get()
        val view = firstRun.window.decorView.all<OnBoardingView>().single()
        val groups = view.recyclerView
        for (position in 0 until groups.adapter!!.itemCount) groups.row(position).findViewById<View>(R.id.select_all).performClick()
        assertTrue(view.startButton.isEnabled)
        assertEquals("完成！开始阅读", view.startButton.text.toString())
        groups.row(0).findViewById<View>(R.id.select_all).performClick()
        assertFalse(view.startButton.isEnabled)
    }

    @Test
    fun onboardingRunsGenderInterestsCirclesConfirm_andTheServerStoresTheChoices() {
        // The host runs the uid check the application asked for at its start: the device gets its user id.
        val app = ApplicationProvider.getApplicationContext<Application>()
        val uidCheck = generateSequence { shadowOf(app).nextStartedService }
            .first { it.component?.className == CheckUidService::class.java.name }
        Robolectric.buildService(CheckUidService::class.java, uidCheck).create()
        val user = FlipboardManager.instance.user
        waitUntil("a user id") { user.hasUid() }

        val enter = Robolectric.buildActivity(OnboardingEnterActivity::class.java).setup().get()
        assertTrue(shownTexts(enter.window.decorView).containsAll(listOf("开始", "跳过")))
        enter.findViewById<View>(R.id.tv_start).performClick()

        val gender = next(enter, OnboardingSelectGenderActivity::class.java)
        waitUntil("the onboarding choices") { OnboardingDataManager.onboardingData != null }
        gender.findViewById<View>(R.id.tv_female).performClick()

        val interests = next(gender, OnboardingSelectInterestActivity::class.java)
        val keywords = interests.findViewById<RecyclerView>(R.id.recycler_view)
        val tech = keywords.row(0)
        assertEquals("科技", tech.findViewById<TextView>(R.id.title).text.toString())
        tech.findViewById<View>(R.id.container).performClick()
        interests.findViewById<View>(R.id.confirm_button).performClick()

        val confirm = next(interests, OnboardingConfirmActivity::class.java)
        assertTrue(shownTexts(confirm.window.decorView).toString(), shownTexts(confirm.window.decorView).contains("科技"))
        confirm.findViewById<View>(R.id.tv_circle_edit).performClick()

        val circles = next(confirm, OnboardingSelectCircleActivity::class.java)
        val circleList = circles.findViewById<RecyclerView>(R.id.recycler_view)
        val photography = circleList.row(1)
        assertEquals("摄影", photography.findViewById<TextView>(R.id.tv_circle_name).text.toString())
        photography.findViewById<View>(R.id.ryt_container).performClick()
        circles.findViewById<View>(R.id.tv_next).performClick()

        val confirmed = next(circles, OnboardingConfirmActivity::class.java)
        assertTrue(shownTexts(confirmed.window.decorView).toString(), shownTexts(confirmed.window.decorView).containsAll(listOf("科技", "摄影")))
        confirmed.findViewById<View>(R.id.tv_confirm).performClick()

        waitUntil("the launch screen after the submit") { confirmed.isFinishing }
        assertEquals(LaunchActivity::class.java.name, shadowOf(confirmed).nextStartedActivity.component?.className)
        // The server stored the gender, the circle joined and the interest's section as a home tab.
        val uid = user.uid
        assertTrue(flap.get("/v1/flipboard/userInfo/$uid").contains("\"gender\":2"))
        val joined = JsonParser.parseString(flap.get("/v1/social/followsHashtag/$uid")).asJsonObject["hashtags"].asJsonArray
        assertEquals(listOf("h1"), joined.map { it.asJsonObject["hashtagId"].asString })
        val tabs = JsonParser.parseString(flap.get("/v1/social/customizedHomefeedtabs/$uid")).asJsonObject["tabs"].asJsonArray
        assertEquals(listOf("auth/flipboard/coverstories", "flipboard/topic%2Ftech"), tabs.map { it.asJsonObject["id"].asString })
    }
}
