/*
 * Posts one item message through each of five push entry points. For each one, it finds the
 * notification by title, fires its content intent into FlipboardUrlHandler and checks that the
 * item screen opens with the message's item id. Earlier notifications stay posted, so every
 * message needs its own title. The second test registers the signed-in user's uid as the JPush
 * alias by answering the alias operation by hand, then reads the server's push registrations
 * through reflection.
 */
package flipboard.media

import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import android.os.Looper
import cn.jpush.android.api.JPushMessage
import com.igexin.sdk.message.GTTransmitMessage
import com.xiaomi.mipush.sdk.MiPushMessage
import flipboard.FlavorModule
import flipboard.activities.DetailActivity
import flipboard.gcm.FlipboardGCMIntentService
import flipboard.push.GetuiPushService
import flipboard.push.MyJpushMessageReceiver
import flipboard.push.TagAliasOperatorHelper
import flipboard.service.FlipboardManager
import flipboard.service.FlipboardUrlHandler
import flipboard.testing.FlapStandIn
import flipboard.stub.server.FlapServer
import flipboard.testing.poll
import flipboard.testing.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * A push message from each older push receiver (JPush broadcast, both MiPush receivers, Getui, GCM) becomes a
 * notification; tapping it opens the item it names.
 */
@RunWith(RobolectricTestRunner::class)
class PushTest {
    @get:Rule val flap = FlapStandIn()

    private val app = ApplicationProvider.getApplicationContext<Application>()

    /**
     * The article address is percent-encoded so it stays the value of the single url parameter of
     * the item link.
     */
    private fun itemLink(id: String) =
        "flipboardcn://open/item?type=post&id=$id&url=https%3A%2F%2Fnews.example%2Farticles%2F$id"

    /** The JSON body the push services carry: {"data": NotificationMessage}. */
    private fun payload(id: String, title: String) =
        """{"data":{"title":"$title","text":"点开看看","ignoreUid":"true","actionURL":{"deepLink":"${itemLink(id)}","browserSafeLink":"","thirdDeepLink":""}}}"""

    /**
     * Retries until a posted notification carries exactly this title; the first match wins.
     */
    private fun notificationTitled(title: String): Notification = poll("the notification \"$title\"") {
        shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications
            .firstOrNull { it.extras.getCharSequence(Notification.EXTRA_TITLE)?.toString() == title }
    }

    /** Taps the notification: its content intent goes to FlipboardUrlHandler, which opens the item. */
    private fun tap(notification: Notification): Intent {
        // savedIntent is the intent wrapped in the notification's PendingIntent; it must name
        // FlipboardUrlHandler before the handler is built from it.
        val click = shadowOf(notification.contentIntent).savedIntent
        assertEquals(FlipboardUrlHandler::class.java.name, click.component?.className)
        Robolectric.buildActivity(FlipboardUrlHandler::class.java, click).setup()
        // The item screen is read from the application's started-activity queue, where the
        // handler's start request lands.
        return poll("the item screen") { shadowOf(app).nextStartedActivity }
    }

    private fun assertOpensItem(title: String, id: String) {
        val opened = tap(notificationTitled(title))
        // Only a prefix of the class name is compared, so any class whose name begins with
        // DetailActivity's name passes.
        assertTrue(opened.component?.className, opened.component?.className?.startsWith(DetailActivity::class.java.name) == true)
        assertEquals(id, opened.getStringExtra("extra_current_item"))
    }

    @Test
    fun eachOlderPushReceiverShowsTheMessage_andItsTapOpensTheItem() {
        // push runs once the privacy consent is given (FlipboardManager.initPrivacyDependentServices)
        FlipboardManager.instance.pushManager = FlavorModule.createPushManager(app)
        app.sendBroadcast(Intent("cn.jpush.android.intent.MESSAGE_RECEIVED").setPackage(app.packageName)
            .putExtra("cn.jpush.android.MESSAGE", payload("i1", "极光推送"))
            .putExtra("cn.jpush.android.MSG_ID", "jp-1"))
        assertOpensItem("极光推送", "i1")

        // Two receivers share the MiPushReceiver name in different packages: this one is driven
        // through its pass-through callback, the next through onReceiveMessage.
        flipboard.push.MiPushReceiver().onReceivePassThroughMessage(app, MiPushMessage("mi-2", "", payload("i2", "小米透传"), false, null))
        assertOpensItem("小米透传", "i2")

        flipboard.mipush.MiPushReceiver().onReceiveMessage(app, MiPushMessage("mi-3", "", payload("i3", "小米消息"), false, null))
        assertOpensItem("小米消息", "i3")

        // setupService creates the Getui service before its callback runs; the payload goes in as
        // UTF-8 bytes.
        Robolectric.setupService(GetuiPushService::class.java)
            .onReceiveMessageData(app, GTTransmitMessage("task-4", "gt-4", payload("i4", "个推消息").toByteArray()))
        assertOpensItem("个推消息", "i4")

        // GCM carries the message as separate extras rather than the JSON payload, with the item
        // link as actionURL; startCommand(0, 1) delivers the intent with no flags and start id 1.
        Robolectric.buildService(FlipboardGCMIntentService::class.java, Intent("com.google.android.c2dm.intent.RECEIVE")
            .putExtra("title", "GCM 消息").putExtra("alert", "点开看看").putExtra("ignoreUid", "true")
            .putExtra("actionURL", itemLink("i5")).putExtra("dateSent", "1747569600"))
            .create().startCommand(0, 1)
        assertOpensItem("GCM 消息", "i5")
    }

    @Test
    fun jpushAliasOfTheSignedInUserIsRegisteredOnTheServer() {
        // privacy agreed, in this test's preferences and in those of the manager (kept from the first test)
        for (context in listOf(app, FlipboardManager.instance.appContext)) {
            // commit writes synchronously, so the flag is in place before the push manager is
            // created on the next line.
            context.getSharedPreferences("share_date", 0).edit().putBoolean("key_privacy_already_show", true).commit()
        }
        FlipboardManager.instance.pushManager = FlavorModule.createPushManager(app)
        flap.signIn("linxiao", "pass1234")
        // setUser asks JPush for the uid as alias 3 s later; JPush answers the receiver with the operation's sequence.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // JPushMessage's fields are set by reflection; the sequence comes from
        // TagAliasOperatorHelper so the answer matches the operation it started, and errorCode is
        // 0.
        val answer = JPushMessage().apply {
            mapOf("sequence" to TagAliasOperatorHelper.sequence, "alias" to "1001", "errorCode" to 0)
                .forEach { (name, value) -> JPushMessage::class.java.getDeclaredField(name).apply { isAccessible = true }.set(this, value) }
        }
        MyJpushMessageReceiver().onAliasOperatorResult(app, answer)

        // The receiver keeps the confirmed alias 1001 in the share_date preferences.
        assertEquals("1001", app.getSharedPreferences("share_date", 0).getString("key_jpush_current_alias", null))
        // what the server keeps of the user's push registrations
        val store = FlapServer::class.java.getDeclaredField("store").apply { isAccessible = true }.get(flap.server)
        // pushIds is read from the server's private store; it maps a uid to the set of push ids
        // registered for it.
        val registered = store.javaClass.getDeclaredField("pushIds").apply { isAccessible = true }.get(store) as Map<*, *>
        // For uid 1001 the expected registration is jpush_alias_1001; waitUntil keeps checking
        // because it may reach the server after the receiver returns.
        waitUntil("the alias on the server") { registered["1001"]?.let { "jpush_alias_1001" in (it as Set<*>) } == true }
    }
}
