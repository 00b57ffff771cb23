/*
 * Checks the server-address picker in the settings' tools page. A stored set of addresses is
 * seeded first, the picker is opened from its preference, and one row is selected and confirmed.
 * The test then expects the choice saved in the same preferences and a second dialog to show after
 * the picker.
 */
package flipboard.account

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.afollestad.materialdialogs.MaterialDialog
import flipboard.activities.SettingsActivity
import flipboard.testing.FlapStandIn
import flipboard.testing.waitUntil
import flipboard.util.ActivityUtil
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class DebugToolsTest {
    @get:Rule val flap = FlapStandIn()
    private val app = ApplicationProvider.getApplicationContext<Application>()

    /** The tools screen lists the server addresses entered before; picking one and pressing Done makes it the app's server. */
    @Test
    fun toolsSwitchTheServerBaseUrl() {
        val prefs = app.getSharedPreferences("redboard_settings", Context.MODE_PRIVATE)
        val other = "https://test.acme.example"
        // commit writes synchronously, so the set is stored before the settings screen reads it.
        prefs.edit().putStringSet("server_base_urls", hashSetOf(other)).commit()
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, ActivityUtil.createSettingsIntent(app, 4, null)).setup().get()
        waitUntil("the tools screen") { settings.currentFragment?.findPreference("server_baseurl") != null }
        val tools = settings.currentFragment
        tools.onPreferenceTreeClick(tools.preferenceScreen, tools.findPreference("server_baseurl"))
        val hosts = ShadowDialog.getLatestDialog() as MaterialDialog
        val list = hosts.listView!!
        // The row is found by its text, so the test does not depend on where the address sits in
        // the list.
        val index = (0 until list.adapter.count).first { list.adapter.getItem(it).toString() == other }
        list.performItemClick(list.adapter.getView(index, null, list), index, index.toLong())
        hosts.press()
        assertEquals(other, prefs.getString("server_baseurl", null))
        // !== rules out the picker itself: only a different dialog that is showing ends the wait.
        waitUntil("the restart question") { ShadowDialog.getLatestDialog() !== hosts && ShadowDialog.getLatestDialog().isShowing }
    }
}
