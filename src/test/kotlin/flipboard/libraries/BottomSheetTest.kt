/*
 * Drives the app's bottom sheet inside Robolectric activities: an item's options menu and the
 * share intent picker its share row opens, the dismissal listener of a sheet replaced by another,
 * and the text-size sheet of an article's detail screen. Each test triggers a change and then
 * calls settle before it asserts, so the sheet's posted work has run. The share test first
 * registers one outside activity with the package manager so the picker has a known target. The
 * text-size test puts the item in FeedItemShelter and its section on the user, so the detail
 * screen can open the item by id.
 */
package flipboard.libraries

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import android.widget.ListView
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.flipboard.bottomsheet.BottomSheetLayout
import com.flipboard.bottomsheet.OnSheetDismissedListener
import com.flipboard.bottomsheet.commons.IntentPickerSheetView
import com.flipboard.bottomsheet.commons.MenuSheetView
import com.flipboard.bottomsheet.commons.SetTextSizeBottomSheetView
import com.flipboard.bottomsheet.commons.SetTextSizeView
import flipboard.activities.DetailActivity
import flipboard.activities.ItemOptionsSheet
import flipboard.gui.actionbar.FLToolbar
import flipboard.model.FeedItem
import flipboard.service.FeedItemShelter
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.test.bottomsheet.BottomSheetTestActivity
import flipboard.util.ActivityUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The bottom sheet every older screen hosts: an item's options menu, the share intent picker it
 * leads to, and the article's text-size sheet.
 */
@RunWith(RobolectricTestRunner::class)
class BottomSheetTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    /** An article of the tech section, as the stand-in server lists it. */
    private fun article() = FeedItem("post").apply {
        id = "i1"
        title = "新一代电池技术进入量产阶段"
        sourceURL = "https://news.example/articles/i1"
        canShareLink = true
    }

    /**
     * Advances the main looper's clock by one second and runs every task due by then, so sheet
     * transitions finish before the state is read.
     */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    /**
     * Reads only direct TextView children, skipping any other view and any null text, so nested
     * lists must be passed in themselves.
     */
    private fun texts(group: ViewGroup) = (0 until group.childCount).mapNotNull { (group.getChildAt(it) as? TextView)?.text?.toString() }

    @Test
    fun optionsMenuOpensShareIntentPickerAndDismisses() {
        // Another app on the device takes shared text.
        val notes = ComponentName("com.example.notes", "com.example.notes.ShareActivity")
        shadowOf(app.packageManager).addActivityIfNotPresent(notes).nonLocalizedLabel = "Notes"
        // An ACTION_SEND filter with the default category and text/plain, so an implicit text
        // share resolves to the Notes activity added above.
        shadowOf(app.packageManager).addIntentFilterForActivity(notes, IntentFilter(Intent.ACTION_SEND).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataType("text/plain")
        })

        val activity = Robolectric.buildActivity(BottomSheetTestActivity::class.java).setup().get()
        val sheet: BottomSheetLayout = activity.bottomSheetLayout
        val section = Section("flipboard/topic%2Ftech", "科技", "flipboard", null, false)

        // A long press on an item opens its options (SectionFragment.onLongClick).
        ItemOptionsSheet.showOptionsSheet(activity, section, article(), "layout", null, null)
        settle()
        assertEquals(BottomSheetLayout.State.EXPANDED, sheet.state)
        val menu = sheet.sheetView as MenuSheetView
        // The menu's rows sit in its second child, after the title that texts(menu).take(1) reads.
        val list = menu.getChildAt(1) as ListView
        assertEquals(listOf("选项"), texts(menu).take(1))
        assertEquals(listOf("添加", "分享", "在网页中查看", "举报"), texts(list))

        // "Share" closes the menu and opens the intent picker with the apps that take text.
        list.performItemClick(list.getChildAt(1), 1, list.adapter.getItemId(1))
        settle()
        // Choosing row 1, which is 分享 in the order asserted above, replaces the menu with the
        // intent picker as the layout's sheet view.
        val picker = sheet.sheetView as IntentPickerSheetView
        assertTrue(sheet.isSheetShowing)
        assertEquals(listOf("分享"), texts(picker).take(1))
        assertEquals(listOf("Notes"), texts(picker.getChildAt(1) as GridView))

        // Back dismisses it and leaves the screen as it was.
        activity.onBackPressed()
        settle()
        assertEquals(BottomSheetLayout.State.HIDDEN, sheet.state)
        // Once hidden, the layout keeps no sheet view, and the back press went to the sheet, so
        // the activity itself is not finishing.
        assertNull(sheet.sheetView)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun sheetReplacedByAnotherTellsItsOwnListenerOnce() {
        val activity = Robolectric.buildActivity(BottomSheetTestActivity::class.java).setup().get()
        val sheet: BottomSheetLayout = activity.bottomSheetLayout
        // Counts how many times the first sheet's listener is called.
        var told = 0
        sheet.showWithSheetView(TextView(activity).apply { text = "第一个" }, null, OnSheetDismissedListener { told++ })
        settle()
        sheet.showWithSheetView(TextView(activity).apply { text = "第二个" })
        settle()
        // Showing the second sheet dismisses the first, which calls its listener once.
        assertEquals(1, told)
        sheet.dismissSheet()
        settle()
        // The second sheet was shown with no listener, so dismissing it leaves the count at 1.
        assertEquals(1, told)
    }

    @Test
    fun textSizeSheetChangesArticleTextSize() {
        val section = Section("flipboard/topic%2Ftech", "科技", "flipboard", null, false)
        FlipboardManager.instance.user.addTransientSection(section)
        // A WeChat article: the detail screen loads its page as it is.
        val item = article().apply { sourceURL = "https://mp.weixin.qq.com/s/i1" }
        FeedItemShelter.put(item)
        val intent = ActivityUtil.createItemIntent(app, item.id, section.remoteId, false, true, "layout")
        val detail = Robolectric.buildActivity(DetailActivity::class.java, intent).setup().get()
        settle()
        val webSettings = detail.webDetailView.webView!!.settings
        // The expected zoom scales the percentage by this integer with integer division: with a
        // scale of 120, 150 * 120 / 100 gives 180.
        val scale = detail.resources.getInteger(flipboard.cn.R.integer.rss_text_scale)

        // The article toolbar's text-size action opens the sheet at the stored size (100 %).
        val toolbar = detail.webDetailView.findViewById<FLToolbar>(flipboard.cn.R.id.toolbar)
        assertTrue(toolbar.menu.performIdentifierAction(flipboard.cn.R.id.menu_text_size, 0))
        settle()
        val sheet = detail.bottomSheetLayout
        assertTrue(sheet.sheetView is SetTextSizeBottomSheetView)
        val slider = (sheet.sheetView as ViewGroup).findViewById<SetTextSizeView>(flipboard.cn.R.id.e)
        // The slider has four stops, and the stored size selects the second one.
        assertEquals(1, slider.selectedIndex)
        assertEquals(4, slider.points.size)

        // A tap on the largest stop makes the article's text 150 % and remembers it.
        val stop = slider.points[3]
        // A down and an up at the same stop, 50 ms apart, form the tap the slider reads, aimed at
        // the coordinates of stop 3.
        val now = SystemClock.uptimeMillis()
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, stop.x.toFloat(), stop.y.toFloat(), 0))
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, stop.x.toFloat(), stop.y.toFloat(), 0))
        settle()
        assertEquals(3, slider.selectedIndex)
        assertEquals(150 * scale / 100, webSettings.textZoom)
        // The chosen size is saved as the string 150 under pref_font_size.
        assertEquals("150", FlipboardManager.instance.settingsPrefs.getString("pref_font_size", null))

        // The sheet goes away with back; the size stays.
        detail.onBackPressed()
        settle()
        assertFalse(sheet.isSheetShowing)
        // Closing the sheet changes neither the applied zoom nor the detail view's visibility.
        assertEquals(150 * scale / 100, webSettings.textZoom)
        assertEquals(View.VISIBLE, detail.webDetailView.visibility)
    }
}
