package flipboard.sections

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.test.core.app.ApplicationProvider
import flipboard.activities.DetailActivity
import flipboard.activities.SectionActivity
import flipboard.gui.section.SectionFragment
import flipboard.gui.section.itemview.HalfAndFullInformationFlowView
import flipboard.testing.FlapStandIn
import flipboard.testing.waitUntil
import flipboard.testing.shownTexts
import flipboard.util.ActivityUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Opens a section the way ActivityUtil does and pages through it; each page shows its items. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowBootMarkManager::class])
class SectionTest {
    @get:Rule val flap = FlapStandIn("/flipboard/sections/flap-extra.json")
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun sectionOpensFromItsIdShowsItsItemsAsPagesAndAnItemTapAsksForItsDetailView() {
        val travel = "flipboard/topic%2Ftravel"
        val activity = openSection(travel)
        val fragment = activity.pageFragment as SectionFragment
        val pages = fragment.flipViews
        // The first page: the newest item, in the layout its type (post) gets, under the topic header.
        val first = shownTexts(pages.currentView)
        assertTrue(first.toString(), "山间小镇的慢生活" in first && "旅行" in first)
        assertTrue(views<HalfAndFullInformationFlowView>(pages.currentView).isNotEmpty())

        // The rest of the items wait on the following pages (flipping to them runs on the GL flip renderer,
        // which the host does not drive).
        assertEquals(listOf(listOf("t1"), listOf("t2", "t3", "t4", "t5")), fragment.groups.map { g -> g.items.map { it.id } })

        // A tap on the item asks for its detail view: DetailActivity on this item of this section.
        views<HalfAndFullInformationFlowView>(pages.currentView).first().performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(DetailActivity::class.java.name, started.component?.className)
        assertEquals("t1", started.getStringExtra("extra_current_item"))
        assertEquals(travel, started.getStringExtra("sid"))
    }

    private fun openSection(id: String): SectionActivity {
        val intent = ActivityUtil.createSectionIntent(context, id, "test")
        val activity = Robolectric.buildActivity(SectionActivity::class.java, intent).setup().get()
        val fragment = activity.pageFragment as SectionFragment
        waitUntil("pages") { fragment.flipViews != null && fragment.flipViews.containerCount > 0 && shownTexts(fragment.flipViews.currentView).isNotEmpty() }
        return activity
    }
}

/** The views of the type under the view. */
inline fun <reified T : View> views(v: View?): List<T> = allViews(v).filterIsInstance<T>()

fun allViews(v: View?): List<View> = when (v) {
    null -> emptyList()
    is ViewGroup -> listOf(v) + (0 until v.childCount).flatMap { allViews(v.getChildAt(it)) }
    else -> listOf(v)
}
