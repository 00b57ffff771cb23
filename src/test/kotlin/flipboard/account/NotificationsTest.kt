/*
 * Checks that a pushed message becomes a system notification and that both removal paths take it
 * down. The first path hands the notification's delete intent to ClearNotificationReceiver; the
 * second lets the alarm scheduled for the message's expireAt fire NotificationExpirationReceiver.
 * The first half also checks that a persisted record under the key for id 5 appears with the
 * notification and goes with it. The second half waits for exactly one notification, so it relies
 * on the first half leaving none behind.
 */
package flipboard.account

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import flipboard.model.ActionURL
import flipboard.model.NotificationMessage
import flipboard.notifications.ClearNotificationReceiver
import flipboard.notifications.NotificationExpirationReceiver
import flipboard.notifications.NotificationIntentHelper
import flipboard.testing.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationsTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val manager = context.getSystemService(NotificationManager::class.java)

    /** A pushed message as the push receivers hand it over: shown, then removed by the clear or expiry receiver. */
    @Test
    fun clearAndExpiryReceiversRemoveAPushedNotification() {
        val plain = NotificationMessage().apply { title = "红板报"; text = "你关注的话题有了新文章"; ignoreUid = "true" }
        NotificationIntentHelper.displayNotification(context, plain, true, false)
        // The message is expected under notification id 5, and the same id gives the persister key
        // checked below.
        waitUntil("the notification") { shadowOf(manager).getNotification(5) != null }
        assertNotNull(NotificationIntentHelper.getPersister().load(NotificationIntentHelper.getPersisterKey(5), java.util.ArrayList::class.java))
        // The delete intent is a PendingIntent; its shadow's savedIntent is the Intent inside it,
        // and that Intent is passed straight to the receiver.
        val delete = shadowOf(shadowOf(manager).getNotification(5).deleteIntent).savedIntent
        ClearNotificationReceiver().onReceive(context, delete)
        assertNull(shadowOf(manager).getNotification(5))
        assertNull(NotificationIntentHelper.getPersister().load(NotificationIntentHelper.getPersisterKey(5), java.util.ArrayList::class.java))

        val expiring = NotificationMessage().apply {
            title = "限时"; text = "一小时内有效"; ignoreUid = "true"
            actionURL = ActionURL("flipboardcn://open/section?remoteid=flipboard%2Ftopic%252Ftech", "", "", "")
            expireAt = System.currentTimeMillis() + 3_600_000
        }
        NotificationIntentHelper.displayNotification(context, expiring, true, false)
        waitUntil("the expiring notification") { shadowOf(manager).allNotifications.size == 1 }
        // The next scheduled alarm is taken to be the expiry alarm. Its trigger time must equal
        // expireAt exactly, 3,600,000 ms (one hour) after the message was built.
        val alarm = shadowOf(context.getSystemService(AlarmManager::class.java)).nextScheduledAlarm!!
        assertEquals(expiring.expireAt, alarm.triggerAtTime)
        // Firing the alarm's own saved intent ties the expiry receiver to the alarm that was
        // actually scheduled, not to a hand-built intent.
        NotificationExpirationReceiver().onReceive(context, shadowOf(alarm.operation).savedIntent)
        assertEquals(0, shadowOf(manager).allNotifications.size)
    }
}
