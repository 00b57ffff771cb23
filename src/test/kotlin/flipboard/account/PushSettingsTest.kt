/*
 * Covers three push settings: a group switch on the push notification screen, the kinds listed on
 * the notification settings screen, and the hashtag push screen when its request fails. openSwitch
 * opens the screen through ActivityUtil, builds it from the intent that was started, and waits for
 * the named switch because the rows arrive after creation. The switch test opens the screen twice
 * to show that a changed setting is kept from one screen to the next.
 */
package flipboard.account

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import flipboard.activities.HashtagsPushManagerActivity
import flipboard.activities.NotificationSettingsActivity
import flipboard.activities.PushNotificationSettingActivity
import flipboard.settings.SimpleSwichPreferenceView
import flipboard.testing.FlapStandIn
import flipboard.testing.waitUntil
import flipboard.util.ActivityUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushSettingsTest {
    @get:Rule val flap = FlapStandIn()
    private val app = ApplicationProvider.getApplicationContext<Application>()

    private fun openSwitch(title: String): SimpleSwichPreferenceView {
        ActivityUtil.openPushNotificationSettings(app)
        val screen = Robolectric.buildActivity(PushNotificationSettingActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        // The texts on screen are the status, so a timeout shows which rows did appear.
        waitUntil("the $title switch", status = { screen.window.decorView.texts() }) { screen.window.decorView.all<SimpleSwichPreferenceView>().any { title in it.texts() } }
        return screen.window.decorView.all<SimpleSwichPreferenceView>().first { title in it.texts() }
    }

    @Test
    fun pushGroupSwitchIsTurnedOffAndStaysOff() {
        val like = openSwitch("赞")
        assertTrue(like.isChecked())
        like.performClick()
        // The switch is polled, not checked once, because the change can land after performClick
        // returns.
        waitUntil("the switch to go off") { !like.isChecked() }
        val again = openSwitch("赞")
        // The second, fresh screen must read the setting back as off, not just show the earlier
        // view's state.
        waitUntil("the kept setting") { !again.isChecked() }
    }

    /** The push kinds the config lists, a row each in its own words. */
    @Test
    fun notificationSettingsListTheConfiguredKinds() {
        flap.signIn()
        val screen = Robolectric.buildActivity(NotificationSettingsActivity::class.java).setup().get()
        val list = screen.findViewById<android.widget.ListView>(flipboard.app.ViewIds.settings_list)
        // getView with a null convertView builds each row anew; each row is expected to be a
        // TextView, and the cast fails otherwise.
        val rows = (0 until list.adapter.count).map { (list.adapter.getView(it, null, list) as android.widget.TextView).text.toString() }
        assertEquals(listOf("赞", "评论", "关注", "要闻推送"), rows)
    }

    /** The hashtag push list when its request fails (nothing answers): its loading view goes and a toast says it failed. */
    @Test
    fun hashtagPushListThatFailsToLoadStopsLoading() {
        // The app is pointed at a port where nothing answers before the activity is built, so its
        // first request already fails.
        flap.pointAppAt("http://127.0.0.1:1")
        val screen = Robolectric.buildActivity(HashtagsPushManagerActivity::class.java).setup().get()
        val loading = screen.findViewById<android.view.View>(flipboard.app.R.id.loading_view)
        // The latest toast is the status, so a timeout shows what the screen did say.
        waitUntil("the loading view to go", status = { latestToast() }) { loading.visibility == android.view.View.GONE }
        assertEquals("失败，请稍后重试", latestToast())
    }
}
