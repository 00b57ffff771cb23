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
import flipboard.gui.OnBoardingSheetView
import flipboard.gui.firstrun.OnBoardingView
import flipboard.model.FirstRunSectionGroup
import flipboard.service.FlipboardManager
import flipboard.stub.server.FlapServer
import flipboard.social.clickText
import flipboard.testing.FlapStandIn
import flipboard.testing.waitUntil
import flipboard.testing.shownTexts
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.FixMethodOrder
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Under NAME_ASCENDING the full-flow test sorts first, because its name begins with "o" and every
 * other test name begins with "p" or "t".
 */
@RunWith(RobolectricTestRunner::class)
// The first start's uid check (asked for while the device has no user id) is the onboarding run's start: it runs first.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class OnboardingTest {
    /**
     * JUnit builds a new test instance for each method, so each test gets its own rule instance.
     * The last test reaches this rule's server field by reflection.
     */
    @get:Rule val flap = FlapStandIn()

    /**
     * Waits until the list has a bound view holder at the position. Rows that are not laid out
     * never get one, so a caller must scroll to a far row first, as the empty-group test does.
     */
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
        // Clicks select_all on every group the adapter reports, and each click waits for that row
        // to exist.
        for (position in 0 until groups.adapter!!.itemCount) groups.row(position).findViewById<View>(R.id.select_all).performClick()
        assertTrue(view.startButton.isEnabled)
        assertEquals("完成！开始阅读", view.startButton.text.toString())
        // A second click on the first group's select_all takes back its picks, so the button must
        // turn off again.
        groups.row(0).findViewById<View>(R.id.select_all).performClick()
        assertFalse(view.startButton.isEnabled)

        // the server out of reach: the progress goes and the failure is told
        groups.row(0).findViewById<View>(R.id.select_all).performClick()
        // The app's requests now go to an address nothing answers on, so the start button's submit
        // fails.
        flap.pointAppAt("http://127.0.0.1:1")
        view.startButton.performClick()
        waitUntil("the failure shown") { firstRun.supportFragmentManager.findFragmentByTag("error") != null }
        // Once the error fragment is shown, the progress fragment must already be removed.
        assertNull(firstRun.supportFragmentManager.findFragmentByTag("progress"))
    }

    /** The interest sheet shown over the first-run screen lets go of the event bus when that screen is destroyed. */
    @Test
    fun theInterestSheetLeavesTheEventBusWithItsScreen() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // The controller is kept rather than the activity so the test can destroy the screen
        // later.
        val screen = Robolectric.buildActivity(ChinaFirstRunActivity::class.java, FlavorModule.provideFirstRunIntent(app)).setup()
        val sheet = OnBoardingSheetView(screen.get())
        screen.get().bottomSheetLayout.showWithSheetView(sheet)
        // Registration on the default bus happens by the time showWithSheetView returns.
        assertTrue(EventBus.getDefault().isRegistered(sheet))
        screen.destroy()
        assertFalse(EventBus.getDefault().isRegistered(sheet))
    }

    /** A topic group that the config lists without sections is still shown, with its title. */
    @Test
    fun topicGroupWithoutSectionsIsShown() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val firstRun = Robolectric.buildActivity(ChinaFirstRunActivity::class.java, FlavorModule.provideFirstRunIntent(app)).setup().get()
        val view = firstRun.window.decorView.all<OnBoardingView>().single()
        // The group is added straight to the live config, and the adapter is told only about the
        // insertion. For example, with 3 groups the new one lands at index 3 and
        // notifyItemInserted(3) is called.
        view.config.sectiongroups.add(FirstRunSectionGroup().apply { title = "空分组"; sections = ArrayList() })
        val last = view.config.sectiongroups.size - 1
        view.recyclerView.adapter!!.notifyItemInserted(last)
        // Scrolling brings the new last row into layout so row can find its holder.
        view.recyclerView.scrollToPosition(last)
        assertEquals("空分组", view.recyclerView.row(last).findViewById<TextView>(R.id.title).text.toString())
    }

    @Test
    fun onboardingRunsGenderInterestsCirclesConfirm_andTheServerStoresTheChoices() {
        // The host runs the uid check the application asked for at its start: the device gets its user id.
        val app = ApplicationProvider.getApplicationContext<Application>()
        // Pulls started services off the queue until the uid check turns up. If the queue runs out
        // first, `first` throws NoSuchElementException.
        val uidCheck = generateSequence { shadowOf(app).nextStartedService }
            .first { it.component?.className == CheckUidService::class.java.name }
        // The test drives only the service's create step, then waits on the user for the uid.
        Robolectric.buildService(CheckUidService::class.java, uidCheck).create()
        // The same user object is read again after the submit for its uid.
        val user = FlipboardManager.instance.user
        waitUntil("a user id") { user.hasUid() }

        val enter = Robolectric.buildActivity(OnboardingEnterActivity::class.java).setup().get()
        assertTrue(shownTexts(enter.window.decorView).containsAll(listOf("开始", "跳过")))
        enter.findViewById<View>(R.id.tv_start).performClick()

        val gender = next(enter, OnboardingSelectGenderActivity::class.java)
        // The gender texts are checked only after the onboarding choices have arrived.
        waitUntil("the onboarding choices") { OnboardingDataManager.onboardingData != null }
        // The list must match exactly, so any other shown text fails the check.
        assertEquals(listOf("女", "男", "保密"), shownTexts(gender.window.decorView))
        clickText(gender.window.decorView, "女")

        val interests = next(gender, OnboardingSelectInterestActivity::class.java)
        val keywords = interests.findViewById<RecyclerView>(R.id.recycler_view)
        val tech = keywords.row(0)
        assertEquals("科技", tech.findViewById<TextView>(R.id.title).text.toString())
        // The click goes to the row's title text, not to the row view itself.
        clickText(tech, "科技")
        clickText(interests.window.decorView, "下一步")

        val confirm = next(interests, OnboardingConfirmActivity::class.java)
        // The shown texts serve as the failure message, so a failed check prints what the screen
        // held.
        assertTrue(shownTexts(confirm.window.decorView).toString(), shownTexts(confirm.window.decorView).contains("科技"))
        // The edit link leads to circle selection, which then returns to a second confirm screen.
        clickText(confirm.window.decorView, "编辑小馆")

        val circles = next(confirm, OnboardingSelectCircleActivity::class.java)
        val circleList = circles.findViewById<RecyclerView>(R.id.recycler_view)
        // The circle is expected at the second row, position 1.
        val photography = circleList.row(1)
        assertEquals("摄影", photography.findViewById<TextView>(R.id.tv_circle_name).text.toString())
        photography.findViewById<View>(R.id.ryt_container).performClick()
        clickText(circles.window.decorView, "下一步")

        val confirmed = next(circles, OnboardingConfirmActivity::class.java)
        assertTrue(shownTexts(confirmed.window.decorView).toString(), shownTexts(confirmed.window.decorView).containsAll(listOf("科技", "摄影")))
        clickText(confirmed.window.decorView, "开始阅读")

        // The submit finishes the confirm screen. Only after that is the next started activity
        // read.
        waitUntil("the launch screen after the submit") { confirmed.isFinishing }
        assertEquals(LaunchActivity::class.java.name, shadowOf(confirmed).nextStartedActivity.component?.className)
        // The server stored the gender, the circle joined and the interest's section as a home tab.
        val uid = user.uid
        // This is a plain substring check, so it needs compact JSON with no space after the colon.
        assertTrue(flap.get("/v1/flipboard/userInfo/$uid").contains("\"gender\":2"))
        val joined = JsonParser.parseString(flap.get("/v1/social/followsHashtag/$uid")).asJsonObject["hashtags"].asJsonArray
        // Exactly one hashtag must be joined: the one chosen on the circle screen.
        assertEquals(listOf("h1"), joined.map { it.asJsonObject["hashtagId"].asString })
        val tabs = JsonParser.parseString(flap.get("/v1/social/customizedHomefeedtabs/$uid")).asJsonObject["tabs"].asJsonArray
        // The section id keeps its slash URL-encoded as %2F, and the cover-stories tab comes
        // first.
        assertEquals(listOf("auth/flipboard/coverstories", "flipboard/topic%2Ftech"), tabs.map { it.asJsonObject["id"].asString })
    }

    /** The first fetch of the onboarding choices brings no interest keywords: the interest screen shows no network error. */
    @Test
    fun theInterestScreenWithNoKeywordsShowsNoNetworkError() {
        // Reflection into the server's private store clears its keyword list, so the next fetch
        // brings no interest keywords.
        val store = FlapServer::class.java.getDeclaredField("store").apply { isAccessible = true }.get(flap.server)
        (store.javaClass.getDeclaredField("keywords").apply { isAccessible = true }.get(store) as MutableList<*>).clear()
        // Passing a null receiver works only because the field is static. Clearing it makes the
        // interest screen fetch the choices itself.
        OnboardingDataManager::class.java.getDeclaredField("onboardingData").apply { isAccessible = true }.set(null, null)
        val interests = Robolectric.buildActivity(OnboardingSelectInterestActivity::class.java).setup().get()
        waitUntil("the onboarding choices") { OnboardingDataManager.onboardingData != null }
        // The message names what failed if the error view is shown.
        assertFalse("the network error view shown", interests.findViewById<View>(R.id.network_error_view).isShown)
    }
}
