package flipboard.launch

import android.app.Application
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.HorizontalScrollView
import android.widget.ScrollView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager.widget.ViewPager
import flipboard.activities.CircleActivity
import flipboard.activities.FlipboardSettingActivity
import flipboard.activities.LaunchActivity
import flipboard.activities.MainActivity
import flipboard.activities.OnboardingConfirmActivity
import flipboard.activities.OnboardingEnterActivity
import flipboard.activities.OnboardingSelectGenderActivity
import flipboard.activities.OnboardingSelectInterestActivity
import flipboard.app.CheckUidService
import flipboard.app.OnboardingDataManager
import flipboard.service.FlipboardManager
import flipboard.cn.R
import flipboard.testing.FlapStandIn
import flipboard.account.allOf
import flipboard.testing.idle
import flipboard.testing.poll
import flipboard.testing.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.time.Duration

/**
 * The older app on a phone of 360 by 740 dp, walked by touch from its first screen. On each screen on the way every
 * shown control has a size, lies on the screen (or in a list that scrolls) and is the view a touch at its centre
 * presses; each step is a real touch on the control that leads on.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h740dp-xhdpi", instrumentedPackages = ["flipboard.util.BootMarkManager", "flipboard.service.FlipboardManager"])
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhoneWalkTest {
    @get:Rule val flap = FlapStandIn()
    private val context = ApplicationProvider.getApplicationContext<android.content.Context>()

    private fun name(v: View) = if (v.id == View.NO_ID) v.javaClass.simpleName else v.resources.getResourceEntryName(v.id)

    private fun ancestors(v: View) = generateSequence(v.parent as? View) { it.parent as? View }

    /** In a list or scroll view (or, with pages, in a pager's page). */
    private fun inList(v: View, pages: Boolean = false): Boolean = ancestors(v)
        .any { it is AbsListView || it is RecyclerView || it is ScrollView || it is NestedScrollView || it is HorizontalScrollView || pages && it is ViewPager }

    private fun touchAt(v: View, action: Int, down: Long) {
        val at = IntArray(2).also { v.getLocationInWindow(it) }
        v.rootView.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, at[0] + v.width / 2f, at[1] + v.height / 2f, 0))
    }

    /** Why the control cannot be used by touch, or null: no size, off the screen, or another view takes its touch. */
    private fun fault(v: View, screen: String): String? {
        val at = IntArray(2).also { v.getLocationInWindow(it) }
        val where = "$screen: ${name(v)} at ${at[0]},${at[1]} ${v.width}x${v.height}"
        val root = v.rootView
        val centreX = at[0] + v.width / 2; val centreY = at[1] + v.height / 2
        // a row or page scrolled out of the screen (a pager's other pages) is not on the way
        if (centreX !in 0 until root.width || centreY !in 0 until root.height) return if (inList(v, pages = true)) null else "$where is off the screen"
        if (v.width == 0 || v.height == 0) return "$where has no size"
        // a floating control may lie over a row of a list, which the list scrolls out from under it
        if (!v.isEnabled || inList(v)) return null
        val down = SystemClock.uptimeMillis()
        touchAt(v, MotionEvent.ACTION_DOWN, down)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getTapTimeout() + 10L))
        fun pressed(x: View): View? = if (x.isPressed) x else (x as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { pressed(g.getChildAt(it)) } }
        val got = pressed(root)
        touchAt(v, MotionEvent.ACTION_CANCEL, down)
        idle()
        return if (got != null && (got === v || ancestors(got).any { it === v })) null
        else "$where: a touch at its centre presses ${got?.let(::name) ?: "nothing"}"
    }

    /** Every shown, clickable view with an id under the root can be used by touch. */
    private fun assertUsable(screen: String, root: View) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        val faults = mutableListOf<String>()
        fun walk(v: View) {
            // a pager's page that is not on the screen
            if (v.visibility != View.VISIBLE || v.parent is ViewPager && !v.getGlobalVisibleRect(android.graphics.Rect())) return
            if (v.isClickable && v.id != View.NO_ID) fault(v, screen)?.let { faults += it }
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        assertTrue(faults.joinToString("\n"), faults.isEmpty())
    }

    /** A real touch on the control, which first must be usable. */
    private fun tap(v: View, screen: String) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        fault(v, screen)?.let { throw AssertionError(it) }
        val down = SystemClock.uptimeMillis()
        touchAt(v, MotionEvent.ACTION_DOWN, down)
        touchAt(v, MotionEvent.ACTION_UP, down)
        idle()
    }

    /** The pager scrolls to the page frame by frame (the host draws no frames: each runs the pager's scroll step). */
    private fun settle(pager: ViewPager, page: Int) = waitUntil("page $page") {
        pager.computeScroll()
        pager.currentItem == page && pager.scrollX == page * pager.width
    }

    @Test
    fun eachWayInFromTheStartIsUsableByTouch() {
        // The first start: the privacy protocol, agreed, leads into onboarding.
        val launch = Robolectric.buildActivity(LaunchActivity::class.java, LaunchActivity.createIntent(context)).setup().get()
        val privacy = launch.bottomSheetLayout.sheetView!!
        assertUsable("privacy", privacy)
        tap(privacy.findViewById(R.id.tv_agree), "privacy")
        val app = context as Application
        generateSequence { shadowOf(app).nextStartedService }.firstOrNull { it.component?.className == CheckUidService::class.java.name }
            ?.let { Robolectric.buildService(CheckUidService::class.java, it).create() }
        waitUntil("a user id") { FlipboardManager.instance.user.hasUid() }
        val enter = next(launch, OnboardingEnterActivity::class.java)
        assertUsable("onboarding", enter.window.decorView)
        tap(enter.findViewById(R.id.tv_start), "onboarding")
        val gender = next(enter, OnboardingSelectGenderActivity::class.java)
        waitUntil("the onboarding choices") { OnboardingDataManager.onboardingData != null }
        assertUsable("gender", gender.window.decorView)
        tap(gender.findViewById(R.id.tv_female), "gender")
        val interests = next(gender, OnboardingSelectInterestActivity::class.java)
        val keywords = interests.findViewById<RecyclerView>(R.id.recycler_view)
        waitUntil("the interests") { keywords.findViewHolderForAdapterPosition(0) != null }
        assertUsable("interests", interests.window.decorView)
        tap(keywords.findViewHolderForAdapterPosition(0)!!.itemView, "interests")
        tap(interests.findViewById(R.id.confirm_button), "interests")
        val confirm = next(interests, OnboardingConfirmActivity::class.java)
        assertUsable("confirm", confirm.window.decorView)

        // Skipped onboarding, signed in: the main screen's tabs.
        flap.signIn()
        tap(enter.findViewById(R.id.tv_skip), "onboarding")
        val main = next(enter, MainActivity::class.java)
        val pager = main.findViewById<ViewPager>(R.id.main_activity_pager)
        val tabs = main.slidingTabLayout.getChildAt(0) as ViewGroup
        assertUsable("home", main.window.decorView)
        tap(tabs.getChildAt(1), "home")
        settle(pager, 1)
        assertUsable("circle", main.window.decorView)
        val circleName = main.tabAdapter.getFragment(1).requireView().allOf(android.widget.TextView::class.java).first { it.id == R.id.tv_name && it.isShown && it.hasOnClickListeners() }
        tap(circleName, "circle")
        assertEquals(CircleActivity::class.java.name, poll("the circle's page") { shadowOf(main).nextStartedActivity }.component?.className)
        tap(tabs.getChildAt(2), "circle")
        settle(pager, 2)
        assertUsable("profile", main.window.decorView)
        tap(main.findViewById(R.id.pref_settings), "profile")
        assertUsable("settings", next(main, FlipboardSettingActivity::class.java).window.decorView)
    }
}
