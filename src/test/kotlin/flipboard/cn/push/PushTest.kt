/*
 * Checks the app's vendor push integrations under Robolectric. The Xiaomi manager registers and
 * subscribes topics. The Huawei, OPPO and vivo components are declared in the manifest and log
 * their callbacks. A tapped notification starts MainActivity with the push data, on a cold start
 * and while the app runs. Results are read from Robolectric's captured logs and the application's
 * queue of started activities, so the assertions depend on the exact log text and extras the app's
 * classes produce.
 */
package flipboard.cn.push

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.heytap.msp.push.mode.DataMessage
import com.huawei.hms.push.RemoteMessage
import com.vivo.push.model.UPSNotificationMessage
import com.xiaomi.mipush.sdk.MiPushClient
import com.xiaomi.mipush.sdk.MiPushMessage
import flipboard.cn.MainActivity
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import flipboard.cn.testing.StandInServer
import flipboard.cn.testing.freshDevice
import flipboard.cn.testing.route
import flipboard.cn.testing.tap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Rule
import org.junit.rules.RuleChain
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class PushTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Runs in the constructor, before any rule is created or applied.
     */
    init { freshDevice() }
    private val compose = createEmptyComposeRule()
    /**
     * The server rule is outermost, so it is up before any activity starts and is torn down after
     * the Compose rule.
     */
    @get:Rule val chain: RuleChain = RuleChain.outerRule(StandInServer()).around(compose)

    /**
     * Only the message text is kept, in logging order for that tag.
     */
    private fun logs(tag: String) = ShadowLog.getLogsForTag(tag).map { it.msg }

    /**
     * Consumes the next started intent, so each call checks exactly one start. The intent must
     * target MainActivity, carry from_push as true, and carry value under key.
     */
    private fun assertOpensMainActivityWith(key: String, value: String) {
        val started = shadowOf(app).nextStartedActivity
        assertEquals(ComponentName(app, MainActivity::class.java), started.component)
        assertTrue(started.getBooleanExtra("from_push", false))
        assertEquals(value, started.getStringExtra(key))
    }

    @Test
    fun applicationRegistersWithXiaomiWhoseReceiverHandlesCallbacksAndClicks() {
        // FbApplication starts the manager the factory picks: Robolectric's maker is no known brand. Robolectric
        // leaves the main process name unset (a device always sets it), so the start is repeated with it set.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(logs("XiaomiPushManager").contains("非主进程，跳过小米推送初始化"))
        app.applicationInfo.processName = app.packageName
        // The factory's instance is started again now that the process name is set. Idling
        // afterwards lets the registration result reach the receiver's log.
        PushManagerFactory.getInstance(app).init(app, false)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("xiaomi", PushManagerFactory.getInstance(app).getVendorName())
        val regId = MiPushClient.getRegId(app)
        assertTrue(logs("XiaomiPushReceiver").contains("小米推送注册成功，RegId: $regId"))

        // A command answered by the push service reaches the receiver declared in the manifest.
        PushManagerFactory.getInstance(app).setTags(setOf("tech", "city"))
        // Idling delivers the command result to the manifest receiver, which logs the command name
        // and result code 0.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(logs("XiaomiPushReceiver").contains("命令结果: subscribe-topic, 结果码: 0"))

        XiaomiPushReceiver().onNotificationMessageClicked(app, MiPushMessage("标题", "内容", mapOf("deeplink" to "flipboardcn://open/poll?id=p1")))
        assertOpensMainActivityWith("deeplink", "flipboardcn://open/poll?id=p1")
    }

    /** Xiaomi tags are subscribed and removed one topic each. */
    @Test
    fun xiaomiTagsAreSubscribedAndRemovedOneTopicEach() {
        val push = XiaomiPushManager(app)
        push.setTags(setOf("tech", "city"))
        // Compared as sets because the order of stored topics is not part of the check. After
        // deletion the single remaining topic can be compared as a list.
        assertEquals(setOf("tech", "city"), MiPushClient.getAllTopic(app).toSet())
        push.deleteTags(setOf("tech"))
        assertEquals(listOf("city"), MiPushClient.getAllTopic(app))
    }

    @Test
    fun huaweiOppoVivoComponentsAreDeclaredAndHandleCallbacks() {
        val pm = app.packageManager
        // single() fails unless exactly one service in this package handles the action.
        fun service(action: String) = pm.queryIntentServices(Intent(action).setPackage(app.packageName), 0).single().serviceInfo.name
        assertEquals(HuaweiPushService::class.java.name, service("com.huawei.push.action.MESSAGING_EVENT"))
        assertEquals(OppoPushReceiver::class.java.name, service("com.heytap.msp.push.RECEIVE_MCS_MESSAGE"))
        assertEquals(VivoPushReceiver::class.java.name,
            pm.queryBroadcastReceivers(Intent("com.vivo.pushclient.action.RECEIVE").setPackage(app.packageName), 0).single().activityInfo.name)

        // buildService and create run the service's creation before onMessageReceived is called on
        // it.
        Robolectric.buildService(HuaweiPushService::class.java).create().get()
            .onMessageReceived(RemoteMessage("hms", mapOf("id" to "a1"), RemoteMessage.Notification("标题", "内容")))
        // The sender, the data map, and the notification title and body are each logged as their
        // own line, in that order.
        assertEquals(listOf("收到推送消息 - From: hms", "数据消息: {id=a1}", "通知消息 - 标题: 标题, 内容: 内容"), logs("HuaweiPushService"))

        Robolectric.buildService(OppoPushReceiver::class.java).create().get().processMessage(app, DataMessage("标题", "内容", "{}"))
        // The data message is logged field by field, and the empty JSON body is logged as it is.
        assertEquals(listOf("收到推送消息", "标题: 标题", "内容: 内容", "数据: {}"), logs("OppoPushReceiver"))

        // This vivo message has no deeplink, so MainActivity receives its data entry id as an
        // extra instead.
        VivoPushReceiver().onNotificationMessageClicked(app, UPSNotificationMessage("标题", "内容", mapOf("id" to "a1")))
        assertOpensMainActivityWith("id", "a1")
    }

    /** A tapped Xiaomi push starts the program on the article of its link; a tapped vivo push, while it runs, opens its article too. */
    @Test
    fun tappedPushOpensTheArticleOfItsLink() {
        val article = "article_detail?id={id}&fallbackUrl={fallbackUrl}"
        XiaomiPushReceiver().onNotificationMessageClicked(app, MiPushMessage("标题", "内容", mapOf("deeplink" to "flipboardcn://open/article?id=a1")))
        // The intent the Xiaomi receiver started becomes the launch intent of a new MainActivity,
        // as on a cold start from the notification.
        val program = Robolectric.buildActivity(MainActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        assertEquals(article, compose.route(program.get()))
        compose.tap("同意并继续")
        // Back leaves the article, so the later route check can tell a new navigation from the
        // first one.
        program.get().onBackPressedDispatcher.onBackPressed()
        assertNotEquals(article, compose.route(program.get()))
        VivoPushReceiver().onNotificationMessageClicked(app, UPSNotificationMessage("标题", "内容", mapOf("deeplink" to "flipboardcn://open/article?id=a3")))
        // The intent started by the vivo receiver is delivered to the existing activity through
        // newIntent instead of a second launch.
        program.newIntent(shadowOf(app).nextStartedActivity) // singleTask: the running program gets it
        assertEquals(article, compose.route(program.get()))
    }
}
