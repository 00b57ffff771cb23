/*
 * Drives the debug screens under Robolectric. Most tests sign in through the FlapStandIn rule,
 * load a followed section's items, then open a screen from an explicit intent, click list rows and
 * follow the activity each click starts, checking titles, JSON dumps and shown fragments.
 * techWithItems supplies the section whose first item the menu and explorer tests expect to find.
 * startNext turns the last started intent into a running activity after checking which class it
 * targets. Each test gets its own rule instance, so no test relies on another having run first.
 */
package flipboard.account

import android.app.Application
import android.content.Intent
import android.preference.Preference
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import flipboard.activities.DebugLayoutActivity
import flipboard.activities.DebugMenuActivity
import flipboard.activities.FlipboardSettingActivity
import flipboard.activities.JsonExplorerActivity
import flipboard.activities.SettingsActivity
import flipboard.activities.TestSettingActivity
import flipboard.app.FlipboardApplication
import flipboard.cn.R
import flipboard.service.Section
import flipboard.settings.SimpleSwichPreferenceView
import flipboard.social.clickText
import flipboard.test.FlipboardDebugActivity
import flipboard.testing.FlapStandIn
import flipboard.testing.idle
import flipboard.testing.shownTexts
import flipboard.testing.waitUntil
import flipboard.util.ActivityUtil
import flipboard.util.SharePreferencesUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DebugScreensTest {
    @get:Rule val flap = FlapStandIn()
    private val app = ApplicationProvider.getApplicationContext<Application>()

    /** Signs in and loads the followed tech topic's items from the server. */
    private fun techWithItems(): Section {
        // signInWithState waits until the server's sections are in the user's list, so the
        // followed topic can be looked up; without that wait getSectionById could return null and
        // the !! would throw.
        val user = flap.signInWithState()
        val tech = user.getSectionById("flipboard/topic%2Ftech")!!
        // The items arrive later, so the next line polls; a null item list counts as not loaded
        // yet, the same as an empty one.
        tech.fetchNew(true, null, null)
        waitUntil("the section's items") { tech.items?.isNotEmpty() == true }
        return tech
    }

    /**
     * performItemClick needs a row view, so one is built fresh from the adapter with no view to
     * recycle; the position doubles as the id, so click(2) passes position 2 and id 2L.
     */
    private fun ListView.click(position: Int) = performItemClick(adapter.getView(position, null, this), position, position.toLong())

    /**
     * nextStartedActivity takes the intent off Robolectric's queue, so each call reads the next
     * screen started. A component of any other class fails the test before the activity is built,
     * and setup runs it up to resumed.
     */
    private fun <T : android.app.Activity> startNext(from: android.app.Activity, screen: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(screen.name, intent.component!!.className)
        return Robolectric.buildActivity(screen, intent).setup().get()
    }

    /** From the menu: all sections, then one section's items, then one item's JSON. */
    @Test
    fun debugMenuWalksFromAllSectionsToAnItemsJson() {
        val tech = techWithItems()
        val menu = Robolectric.buildActivity(DebugMenuActivity::class.java, Intent(app, DebugMenuActivity::class.java)).setup().get()
        val list = menu.findViewById<ListView>(R.id.debug_list)
        // The menu lists Item JSON, Section and All Sections in that order, so position 2 is the
        // all-sections entry clicked next.
        assertEquals(listOf("Item JSON", "Section", "All Sections"), (0 until list.adapter.count).map { list.adapter.getItem(it).toString() })
        list.click(2)

        val all = startNext(menu, DebugMenuActivity::class.java)
        val sections = all.findViewById<ListView>(R.id.debug_list)
        // first throws if no row carries the section's title, which fails the test there.
        sections.click((0 until sections.adapter.count).first { sections.adapter.getItem(it) == "科技前沿" })

        val section = startNext(all, DebugMenuActivity::class.java)
        val items = section.findViewById<ListView>(R.id.debug_list)
        // position 0 is the dump header; the items follow
        assertEquals(tech.items!![0].title, items.adapter.getItem(1))
        // Position 1 is the first item, the same one whose title was checked just above.
        items.click(1)

        val item = startNext(section, DebugMenuActivity::class.java)
        assertEquals(tech.items!![0].title, item.findViewById<TextView>(R.id.debug_title).text.toString())
        // The dump is checked for the item's id written as a JSON field, not just for the id's
        // text anywhere.
        assertTrue(item.findViewById<TextView>(R.id.debug_text).text.contains("\"id\":\"${tech.items!![0].id}\""))
    }

    /** The explorer opened on an item (as the section's debug sheet opens it) lists it first and shows its JSON. */
    @Test
    fun jsonExplorerShowsTheItemItWasHanded() {
        val tech = techWithItems()
        val first = tech.items!![0]
        // The item and section are passed by id extras, and the explorer looks them up itself.
        val intent = Intent(app, JsonExplorerActivity::class.java).putExtra("feedItemId", first.id).putExtra("sectionId", tech.sectionId)
        val top = Robolectric.buildActivity(JsonExplorerActivity::class.java, intent).setup().get()
        // ITEM comes first when an item is handed in, so click(0) opens that item's view.
        assertEquals(listOf(JsonExplorerActivity.DisplayType.ITEM, JsonExplorerActivity.DisplayType.SECTION, JsonExplorerActivity.DisplayType.ALL_SECTIONS),
            (0 until top.listView.adapter.count).map { top.listView.adapter.getItem(it) })
        top.listView.click(0)

        val item = startNext(top, JsonExplorerActivity::class.java)
        // The JSON is loaded off the main thread; the loading indicator turning GONE marks it as
        // done.
        waitUntil("the item's JSON") { item.loadingIndicator.visibility == View.GONE }
        assertTrue(item.json.text.toString(), item.json.text.contains(first.title))
        assertTrue(item.json.text.contains("\"id\":\"${first.id}\""))
    }

    /** A tap on a layout template (the section's debug option opens the list) shows the template's JSON over the list. */
    @Test
    fun layoutTemplateTapShowsItsJson() {
        val layouts = Robolectric.buildActivity(DebugLayoutActivity::class.java, Intent(app, DebugLayoutActivity::class.java)).setup().get()
        // Lets the posted layout passes run, so the rows have measured sizes before they are read.
        idle()
        // A row's landscape preview is wider than tall, as a landscape page is.
        val preview = layouts.findViewById<ListView>(R.id.settings_listview).getChildAt(0).all<DebugLayoutActivity.DebugTemplateView>().single()
        // On failure the message shows the measured size, such as 0x0 when layout has not run.
        assertTrue("${preview.width}x${preview.height}", preview.landscape && preview.width > preview.height)
        // Position 1 is the second template, the one matched below against matchingLayouts[1].
        layouts.findViewById<ListView>(R.id.settings_listview).click(1)
        idle()
        // single() fails unless exactly one fragment is attached, the one showing the template's
        // JSON.
        val shown = layouts.supportFragmentManager.fragments.single().view!!
        assertTrue(shown.isShown)
        assertTrue(shownTexts(shown).single().contains(FlipboardApplication.instance.matchingLayouts[1].name))
    }

    /** The settings rows show their labels; the test entry opens the test screen: its switch is stored, and clearing the shown history asks the server. */
    @Test
    fun testSettingsAndTheTestLabOpenFromSettings() {
        flap.signIn()
        val settings = Robolectric.buildActivity(FlipboardSettingActivity::class.java, Intent(app, FlipboardSettingActivity::class.java)).setup().get()
        val rows = listOf("深色模式", "退出登录", "编辑资料", "账号设置", "屏蔽设置", "清除缓存", "推送通知设置")
        // containsAll ignores row order and extra rows; on failure the message lists every text
        // that was shown.
        assertTrue(shownTexts(settings.window.decorView).toString(), shownTexts(settings.window.decorView).containsAll(rows))
        settings.findViewById<View>(flipboard.app.R.id.test_setting).performClick()
        val test = startNext(settings, TestSettingActivity::class.java)
        test.findViewById<SimpleSwichPreferenceView>(flipboard.app.R.id.switch_ui_controller).performClick()
        // Read right after the click with no wait, so the switch must store its value before the
        // click returns.
        assertTrue(SharePreferencesUtils.getBoolean(app, "key_ui_controller", false))
        clickText(test.window.decorView, "清除已展示记录")
        // The toast comes only after the server answers, so this polls rather than checking once.
        waitUntil("the server's answer", status = { latestToast() }) { latestToast() == "清除记录成功" }
        clickText(test.window.decorView, "设置")
        startNext(test, SettingsActivity::class.java)

        // The labs page of the settings points its test-lab entry at the debug screen.
        val labs = Robolectric.buildActivity(SettingsActivity::class.java, ActivityUtil.createSettingsIntent(app, 5, null)).setup().get()
        // The page's fragment is attached after setup returns; until then currentFragment is null,
        // and the safe call keeps polling.
        waitUntil("the labs page") { labs.currentFragment?.findPreference("pref_key_test_activity_lab") != null }
        val lab: Preference = labs.currentFragment.findPreference("pref_key_test_activity_lab")
        val debug = Robolectric.buildActivity(FlipboardDebugActivity::class.java, lab.intent).setup().get()
        debug.debugSplash.performClick()
        // The dialog is found by its fragment tag "ad" once it is added.
        waitUntil("the splash ad dialog") { debug.supportFragmentManager.findFragmentByTag("ad") != null }
    }
}
