package flipboard.launch

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ListView
import androidx.test.core.app.ApplicationProvider
import flipboard.activities.ContentDrawerPhoneActivity
import flipboard.activities.ContentDrawerTabletActivity
import flipboard.activities.SectionActivity
import flipboard.activities.ServiceListActivity
import flipboard.gui.ContentDrawerView
import flipboard.model.ContentDrawerListItem
import flipboard.service.ContentDrawerHandler
import flipboard.service.FlipboardManager
import flipboard.testing.FlapStandIn
import flipboard.testing.assertBelow
import flipboard.testing.shownTexts
import flipboard.testing.waitUntil
import flipboard.toolbox.Observer
import flipboard.util.ActivityUtil
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The content drawer as the discovery brick opens it (MainActivity.onBrickClicked), for a returning user; its own class: the drawer loads through the network manager, which resumes when the app first comes to the foreground. */
@RunWith(RobolectricTestRunner::class)
class ContentDrawerTest {
    @get:Rule val flap = FlapStandIn()
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Before
    fun returningUser() {
        FlipboardManager.instance.settingsPrefs.edit().putBoolean("do_first_launch", false).commit()
        FlipboardManager.instance.user.setUid("1001")
    }

    @Test
    fun contentDrawerListsCategoriesAndOpensASection() {
        val intent = Intent(context, ContentDrawerPhoneActivity::class.java).putExtra("opened_from_discovery", true)
        val drawer = Robolectric.buildActivity(ContentDrawerPhoneActivity::class.java, intent).setup().get()
        val handler = FlipboardManager.instance.getContentDrawerHandler()
        waitUntil("the categories", status = { "(loaded ${handler.loaded}, items ${handler.items?.map { it.title }}, network ${flipboard.io.NetworkManager.instance.canUseNetwork()} paused ${flipboard.io.NetworkManager.instance.isPaused()}, file ready ${FlipboardManager.instance.getWatchedFile("contentGuide.json")?.ready})" }) { titles(drawer.menuView).containsAll(listOf("新闻资讯", "生活方式")) }
        assertBelowToolbar(drawer.menuView, drawer.menuView.listView)

        clickRow(drawer.menuView.listView, "新闻资讯")
        val folder = drawer.drillDownFlipper.currentView as ContentDrawerView
        assertEquals(listOf("科技前沿", "财经观察"), titles(folder))
        clickRow(folder.listView, "科技前沿")

        val section = shadowOf(drawer).nextStartedActivity
        assertEquals(SectionActivity::class.java.name, section.component?.className)
        assertEquals("flipboard/topic%2Ftech", FlipboardManager.instance.user.findSection("flipboard/topic%2Ftech")?.remoteId)
    }

    /** Fetched again (FlipboardManager.invalidateContentGuide), the content guide replaces the drawer's categories: each is listed once. */
    @Test
    fun reloadedContentGuideListsEachCategoryOnce() {
        val intent = Intent(context, ContentDrawerPhoneActivity::class.java).putExtra("opened_from_discovery", true)
        val drawer = Robolectric.buildActivity(ContentDrawerPhoneActivity::class.java, intent).setup().get()
        val handler = FlipboardManager.instance.getContentDrawerHandler()
        waitUntil("the content guide", status = { handler.items?.map { it.title } }) { handler.loaded }
        FlipboardManager.instance.invalidateContentGuide()
        waitUntil("the categories", status = { titles(drawer.menuView) }) { titles(drawer.menuView).contains("新闻资讯") }
        assertEquals(titles(drawer.menuView).toString(), 1, titles(drawer.menuView).count { it == "新闻资讯" })
    }

    /** While the server is down for maintenance (418 with its reason), the content guide fetched again tells the drawer's watchers so, with the reason. */
    @Test
    fun contentGuideDuringMaintenanceTellsTheReason() {
        Robolectric.buildActivity(ContentDrawerPhoneActivity::class.java, Intent(context, ContentDrawerPhoneActivity::class.java).putExtra("opened_from_discovery", true)).setup()
        val handler = FlipboardManager.instance.getContentDrawerHandler()
        waitUntil("the content guide") { handler.loaded }
        var failure: Any? = null
        val watcher = object : Observer<ContentDrawerHandler, ContentDrawerHandler.ContentDrawerHandlerMessage, Any> {
            override fun onChanged(target: ContentDrawerHandler?, message: ContentDrawerHandler.ContentDrawerHandlerMessage?, data: Any?) {
                if (message == ContentDrawerHandler.ContentDrawerHandlerMessage.FAIL_FETCH_SECTIONS) failure = data
            }
        }
        handler.addObserver(watcher)
        flap.changeClient {
            addInterceptor { chain ->
                if (!chain.request().url.encodedPath.endsWith("/contentGuide.json")) chain.proceed(chain.request())
                else Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(418).message("Maintenance")
                    .header("X-Flipboard-Server", "flap").header("X-Flipboard-Reason", "scheduled upgrade").body("".toResponseBody()).build()
            }
        }
        FlipboardManager.instance.getWatchedFile("contentGuide.json").apply { markForceRefresh() }.forceFetch()
        waitUntil("the maintenance notice", status = { failure }) { failure == "scheduled upgrade" }
    }

    /** A service's section list opens in its own screen: the list page sits in the screen's container under its title. */
    @Test
    fun serviceListOpensInItsContainer() {
        ActivityUtil.openServiceList(context, FlipboardManager.instance.getConfigService("flipboard"), "", "我的订阅")
        val screen = Robolectric.buildActivity(ServiceListActivity::class.java, shadowOf(context as android.app.Application).nextStartedActivity).setup().get()
        val page = screen.supportFragmentManager.findFragmentByTag("SERVICE_LIST")!!.requireView() as ContentDrawerView
        assertEquals(screen.fragmentContainer, page.parent)
        // The stand-in has no section list for the service: the page says so under its title.
        waitUntil("the list", status = { shownTexts(page) }) { shownTexts(page).containsAll(listOf("我的订阅", context.getString(flipboard.cn.R.string.no_items))) }
        assertBelowToolbar(page, page.findViewById(flipboard.cn.R.id.empty_text))
    }

    /** The tablet drawer lists the categories, also when opened again on the content guide loaded before (the handler then answers at once). */
    @Test
    fun tabletContentDrawerListsCategories() {
        fun open() = Robolectric.buildActivity(ContentDrawerTabletActivity::class.java, Intent(context, ContentDrawerTabletActivity::class.java)).setup().get()
        fun categories(drawer: ContentDrawerTabletActivity) = drawer.categoriesAdapter.items.map { it.title }
        val first = open()
        waitUntil("the categories") { categories(first).isNotEmpty() }
        first.finish()
        val again = open()
        waitUntil("the categories again") { categories(again).isNotEmpty() }
        assertTrue(categories(again).toString(), categories(again).containsAll(listOf("新闻资讯", "生活方式")))
    }

    /** The view lies under the page's toolbar, which covers none of it. */
    private fun assertBelowToolbar(page: ContentDrawerView, view: View) {
        waitUntil("the page laid out") { page.toolbar.height > 0 && view.height > 0 }
        assertBelow(page.toolbar, view)
    }

    /** The titles of the rows the drawer page lists. */
    private fun titles(page: ContentDrawerView) = page.adapter.items.orEmpty().map { it.title }

    /** Taps the list row whose item has the title, as the user does. */
    private fun clickRow(list: ListView, title: String) {
        val position = (0 until list.adapter.count).first { (list.adapter.getItem(it) as? ContentDrawerListItem)?.title == title }
        list.performItemClick(list.getChildAt(position - list.firstVisiblePosition), position, list.adapter.getItemId(position))
    }

}
