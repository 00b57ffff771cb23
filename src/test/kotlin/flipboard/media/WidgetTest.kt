package flipboard.media

import android.app.AlarmManager
import android.app.Application
import android.appwidget.AppWidgetManager
import android.content.Context
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import flipboard.cn.R
import flipboard.service.FlipboardManager
import flipboard.testing.FlapStandIn
import flipboard.testing.poll
import flipboard.widget.FlipboardWidget
import flipboard.widget.FlipboardWidgetManager
import flipboard.widget.FlipboardWidgetMedium
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The home-screen widget of a signed-in user lists cover stories from the server when its alarm refreshes them. */
@RunWith(RobolectricTestRunner::class)
class WidgetTest {
    @get:Rule val flap = FlapStandIn()
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Before
    fun signedInWithFreshWidgetManager() {
        // The manager is a process singleton: a previous test class may have made it for another application.
        FlipboardWidgetManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        flap.signIn("linxiao", "pass1234")
    }

    @Test
    fun widgetListsServerItemsAfterItsAlarmRefresh() {
        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        widgets.setAlwaysRecreateViewsDuringUpdate(true)
        val id = widgets.createWidget(FlipboardWidgetMedium::class.java, R.layout.appwidget_medium)
        FlipboardWidgetManager.getInstance().setUpdateInterval(AlarmManager.INTERVAL_HOUR.toInt())
        // The manager's own first load of cover stories ends (and sets the alarm again) before the alarm goes off.
        val coverStories = FlipboardManager.instance.user.coverStoriesSection
        poll("the first load of cover stories") { (coverStories.hasItems() && !coverStories.inProgress).takeIf { it } }
        val alarm = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager).scheduledAlarms.last()
        generateSequence { shadowOf(app).nextStartedService }.count()

        // The alarm goes off: the receiver refreshes cover stories, the manager tells the widget, the widget starts its service.
        alarm.operation!!.send()
        val update = poll("the widget's update service", 30_000) {
            generateSequence { shadowOf(app).nextStartedService }.lastOrNull { it.component?.className == FlipboardWidget.UpdateService::class.java.name }
        }
        Robolectric.buildService(FlipboardWidget.UpdateService::class.java, update).create().startCommand(0, 1)

        val coverTitles = listOf("今日封面：城市的夜晚", "周末去哪儿：城郊徒步路线推荐")
        val shown = poll("the item on the widget", 30_000) {
            widgets.getViewFor(id)?.findViewById<TextView>(R.id.title)?.text?.toString()?.takeIf { it.isNotEmpty() }
        }
        assertTrue(shown, shown in coverTitles)
    }
}
