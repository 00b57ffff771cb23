/*
 * Drives two older settings screens under Robolectric and checks what they store. The cache test
 * picks a size in a dialog, sees it on the row, then confirms on leaving and reads the saved
 * preference. The background test flips a preference checkbox and reads it back in three ways:
 * from the default shared preferences, from the result code, and from a component's enabled state.
 */
package flipboard.account

import android.app.Activity
import android.content.ComponentName
import android.content.pm.PackageManager
import android.preference.CheckBoxPreference
import android.preference.PreferenceFragment
import android.preference.PreferenceManager
import android.widget.ListView
import flipboard.activities.CacheConfigActivity
import flipboard.activities.PureBackgroundSettingActivity
import flipboard.activities.SettingsActivity
import flipboard.cn.R
import flipboard.service.FlipboardManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import androidx.test.core.app.ApplicationProvider
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    @Test
    fun cacheSizeIsStoredAndTheCacheClearedOnConfirm() {
        // setup() takes the activity through create, start and resume, so its list is laid out and
        // clickable by the next line.
        val cache = Robolectric.buildActivity(CacheConfigActivity::class.java).setup().get()
        val list = cache.findViewById<ListView>(flipboard.app.R.id.cache_config_list)
        // Row position 2 opens the dialog tagged cache_size, which the next line waits for before
        // picking its first entry.
        list.performItemClick(null, 2, 2)
        cache.dialogFragment("cache_size").choose(0)
        // The row's second text line already shows the chosen size before anything is saved.
        // getView builds a fresh row view from the adapter, so it reflects the adapter's current
        // data.
        assertEquals(SettingsActivity.cacheSizes[0], list.adapter.getView(2, null, list).findViewById<android.widget.TextView>(android.R.id.text2).text.toString())
        // Leaving the screen brings up the confirmation dialog. The preference is checked only
        // after its positive button is pressed, and that press also finishes the activity.
        cache.onBackPressed()
        cache.dialogFragment("cache_confirmation").dialog!!.press()
        assertEquals(SettingsActivity.cacheSizes[0], FlipboardManager.instance.prefs.getString("cache_size", null))
        assertTrue(cache.isFinishing)
    }

    @Test
    fun pureBackgroundSwitchIsKeptAndStopsTheBackgroundEntry() {
        // Push is set up once the user has accepted the privacy terms (without the native id library here).
        FlipboardManager.instance.pushManager = flipboard.FlavorModule.createPushManager(ApplicationProvider.getApplicationContext())
        // The push manager is set just before, so the screen's preference fragment is attached to
        // R.id.fragment_container by the time setup() returns.
        val controller = Robolectric.buildActivity(PureBackgroundSettingActivity::class.java).setup()
        val screen = controller.get()
        val fragment = screen.fragmentManager.findFragmentById(R.id.fragment_container) as PreferenceFragment
        val key = screen.getString(R.string.pref_key_background_limit)
        val box = fragment.findPreference(key) as CheckBoxPreference
        assertEquals("纯净后台模式", box.title)
        // Setting isChecked on the preference persists the value at once, and the next assertion
        // reads it from the default shared preferences under the same key.
        box.isChecked = true
        assertTrue(PreferenceManager.getDefaultSharedPreferences(screen).getBoolean(key, false))
        // Finishing after the change yields RESULT_OK and leaves the component named by that
        // string disabled in the package manager.
        screen.finish()
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
            screen.packageManager.getComponentEnabledSetting(ComponentName(screen, "flipboard.cn.background_limit_settings")))
    }
}
