/*
 * Drives two settings screens through their list dialogs and checks that each choice persists. A
 * pick in the widget configuration dialog sets FlipboardWidgetManager's update interval, schedules
 * one repeating alarm and returns RESULT_OK with the widget id; a second configuration screen then
 * checks the same row. The daydream settings dialog saves its update type, which a new settings
 * screen shows in its row footer.
 */
package flipboard.media

import android.app.Activity
import android.app.AlarmManager
import android.app.Application
import android.app.Dialog
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import androidx.fragment.app.DialogFragment
import androidx.test.core.app.ApplicationProvider
import flipboard.activities.FlipboardDreamSettings
import flipboard.activities.WidgetConfigActivity
import flipboard.cn.R
import flipboard.gui.FLTextIntf
import flipboard.testing.idle
import flipboard.widget.FlipboardWidgetManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The widget's update interval and the daydream's fetch setting keep the choice made on their screens. */
@RunWith(RobolectricTestRunner::class)
class WidgetAndDreamSettingsTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    /**
     * Depth-first search of a view tree: returns the first ListView met, visiting children in
     * index order, or null when the tree holds none.
     */
    private fun listIn(view: View): ListView? = when (view) {
        is ListView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { listIn(view.getChildAt(it)) }
        else -> null
    }

    private fun choices(dialog: Dialog): ListView = listIn(dialog.window!!.decorView)!!

    private fun pick(dialog: Dialog, position: Int) {
        val list = choices(dialog)
        // The row view comes from the adapter, and position is passed as the row id as well.
        list.performItemClick(list.adapter.getView(position, null, list), position, position.toLong())
        // idle runs the work the click posted before the caller checks its effects.
        idle()
    }

    @Test
    fun widgetIntervalPickedInTheDialogIsKeptAndScheduled() {
        // The widget host starts the configuration screen for a new widget and keeps the widget on RESULT_OK with its id.
        val configure = Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7)
        val first = Robolectric.buildActivity(WidgetConfigActivity::class.java, configure).setup().get()
        // Row 1 is the half-hour choice, as the interval assertions below show.
        pick(ShadowDialog.getLatestDialog(), 1)
        assertTrue("the screen closes with its dialog", first.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(first).resultCode)
        assertEquals(7, shadowOf(first).resultIntent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0))
        assertEquals(AlarmManager.INTERVAL_HALF_HOUR, FlipboardWidgetManager.getInstance().updateInterval)
        // single fails unless exactly one alarm is scheduled, so the pick must leave no second
        // alarm behind.
        val alarm = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager).scheduledAlarms.single()
        assertEquals(AlarmManager.INTERVAL_HALF_HOUR, alarm.interval)
        assertEquals("widget_alarm_update", shadowOf(alarm.operation).savedIntent.action)

        // A configuration screen started with no widget id still opens the dialog, with the kept
        // interval's row 1 checked.
        Robolectric.buildActivity(WidgetConfigActivity::class.java).setup()
        assertEquals(1, choices(ShadowDialog.getLatestDialog()).checkedItemPosition)
    }

    @Test
    fun dreamFetchChoiceIsKeptAndShownAgain() {
        val settings = Robolectric.buildActivity(FlipboardDreamSettings::class.java).setup().get()
        val rows = settings.findViewById<ListView>(R.id.settings_listview)
        // Row 1 of the settings list opens the update dialog under the fragment tag
        // daydream_update.
        rows.performItemClick(rows.adapter.getView(1, null, rows), 1, 1)
        idle()
        val dialog = settings.supportFragmentManager.findFragmentByTag("daydream_update") as DialogFragment
        pick(dialog.dialog!!, 1)
        // Row 1 of that dialog is saved as ALWAYS.
        assertEquals(FlipboardDreamSettings.UpdateType.ALWAYS, FlipboardDreamSettings.getSavedUpdateType())

        val again = Robolectric.buildActivity(FlipboardDreamSettings::class.java).setup().get()
        val list = again.findViewById<ListView>(R.id.settings_listview)
        val row = list.adapter.getView(1, null, list)
        // The update row shows its value as footer text rather than a check box; the footer is
        // read through FLTextIntf.
        assertTrue("the row shows no check box", row.findViewById<View>(R.id.settings_click_row_checkbox).visibility != View.VISIBLE)
        assertEquals(again.getString(R.string.settings_daydream_auto_update_always),
            (row.findViewById<View>(R.id.settings_click_row_footer) as FLTextIntf).text.toString())
    }
}
