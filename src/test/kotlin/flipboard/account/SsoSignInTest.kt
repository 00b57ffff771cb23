/*
 * Signs in to accounts through outside services under Robolectric, against the server of the
 * FlapStandIn rule. Each test opens a sign-in screen and plays the other side's answer by hand: a
 * WeChat SDK message, a Weibo activity result, or a service's own user-name form. It then waits
 * for the resulting account or row. The WeChat test reroutes requests for the WeChat API host to
 * that server. Started activities are read from Robolectric's shadow queue, which the helpers
 * drain until the expected one appears.
 */
package flipboard.account

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import androidx.test.core.app.ApplicationProvider
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelmsg.SendAuth
import flipboard.activities.GenericFragmentActivity
import flipboard.activities.LoginActivity
import flipboard.activities.ReadLaterActivity
import flipboard.activities.ServiceListActivity
import flipboard.activities.ServiceLoginActivity
import flipboard.cn.wxapi.WXEntryActivity
import flipboard.service.FlipboardManager
import flipboard.testing.FlapStandIn
import flipboard.testing.poll
import flipboard.testing.shownTexts
import flipboard.testing.waitUntil
import flipboard.util.ActivityUtil
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SsoSignInTest {
    @get:Rule val flap = FlapStandIn()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Every test in this class that needs the login screen opens it here, with the privacy
     * checkbox ticked so the sign-in rows act with the terms accepted.
     */
    private fun openLogin(): LoginActivity {
        val login = Robolectric.buildActivity(LoginActivity::class.java, ActivityUtil.createLoginIntent(app, false, null, "test")).setup().get()
        login.findViewById<android.view.View>(flipboard.cn.R.id.privacy_checkbox).performClick()
        return login
    }

    private fun expectSignedInAs(name: String) {
        // Sign-in finishes asynchronously, so this polls until the user has a flipboard account
        // and only then compares that account's name.
        waitUntil("the new account") { !FlipboardManager.instance.user.hasNoFlipboardAccount() }
        assertEquals(name, FlipboardManager.instance.user.getAccount("flipboard").name)
    }

    /**
     * WeChat answers the sign-in (its older state) with a code, through the SDK's channel to the app's
     * wxapi entry screen; the app trades it at WeChat's server (this machine's stand-in) and signs in with the token.
     */
    @Test
    fun weChatAnswerSignsIn() {
        val standIn = flap.server.baseUrl().toHttpUrl()
        flap.changeClient {
            // Only requests to the WeChat API host are rebuilt. They keep their path and query but
            // switch to http and to the test server's host and port. Every other request goes
            // through as it came.
            addInterceptor { chain ->
                val request = chain.request()
                chain.proceed(if (request.url.host != "api.weixin.qq.com") request
                    else request.newBuilder().url(request.url.newBuilder().scheme("http").host(standIn.host).port(standIn.port).build()).build())
            }
        }
        val login = openLogin()
        // Choosing the WeChat row sends the sign-in request to the SDK, and the next lines build
        // WeChat's answer by hand.
        login.onItemClicked("com.tencent.mm")

        // errCode 0 is the SDK's success code. The state is the one the login flow checks, and the
        // code is what the app trades for a token at the rerouted API host.
        val resp = SendAuth.Resp().apply { errCode = 0; code = "c42"; state = "flipboard_login_wechat_state" }
        // Sending through MMessageActV2 makes the SDK start an activity in the target package.
        // Robolectric only records that start, so the activity has to be found and built.
        MMessageActV2.send(app, MMessageActV2.Args().apply {
            targetPkgName = app.packageName
            content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID"
            bundle = Bundle().also { resp.toBundle(it) }
        })
        // Drains the started-activity queue up to the WXEntryActivity start, dropping earlier
        // ones. first throws if the queue runs empty without one.
        val answer = generateSequence { shadowOf(app).nextStartedActivity }.first { it.component?.className == WXEntryActivity::class.java.name }
        // The token extra is what the SDK's message handling expects on an incoming intent, so it
        // is added before the entry screen is created.
        val entry = Robolectric.buildActivity(WXEntryActivity::class.java, answer.putExtra("wx_token_key", "com.tencent.mm.openapi.token")).setup().get()
        // The entry screen finishes itself once it has handed on the answer, and the account then
        // comes from the server exchange.
        assertTrue(entry.isFinishing)
        expectSignedInAs("wechat用户")
    }

    /** Weibo's sign-in screen is asked for a token; its answer signs in through the server. */
    @Test
    fun weiboAnswerSignsIn() {
        val login = openLogin()
        login.onItemClicked("com.sina.weibo")
        // The Weibo row asks the Weibo package for a result. No account exists until that result
        // comes back, as the next check shows.
        val ask = shadowOf(login).nextStartedActivityForResult
        assertEquals("com.sina.weibo", ask.intent.`package`)
        assertTrue(FlipboardManager.instance.user.hasNoFlipboardAccount())
        // The answer carries a token, a user id and an expiry. The app signs in with them through
        // the server, and the account's name is checked below.
        shadowOf(login).receiveResult(ask.intent, Activity.RESULT_OK,
            Intent().putExtra("access_token", "wb-token").putExtra("uid", "wb-42").putExtra("expires_in", "3600"))
        expectSignedInAs("weibo用户")
    }

    /** The read-later list (settings) signs in to its service with a user name and password; the row then shows the account. */
    @Test
    fun readLaterServiceSignsIn() {
        // Signs in on the rule's server first, so the read-later list opens for a signed-in user.
        flap.signIn()
        val list = Robolectric.buildActivity(ReadLaterActivity::class.java, Intent(app, ReadLaterActivity::class.java)).setup().get()
        val rows = list.findViewById<android.widget.ListView>(flipboard.cn.R.id.settings_listview)
        // Each call builds the row afresh from the adapter, so the last check sees the account
        // name added after sign-in.
        fun row() = rows.adapter.getView(0, null, rows)
        assertEquals(listOf("稍后读"), shownTexts(row()))
        rows.performItemClick(row(), 0, 0)
        val ask = shadowOf(list).nextStartedActivityForResult
        val login = signInToService(ask.intent, "linxiao.reads", "later123")
        // The service login's own result code is passed back to the list, as the system would pass
        // it after that screen finishes. No data intent is sent with it.
        shadowOf(list).receiveResult(ask.intent, shadowOf(login).resultCode, null)
        assertEquals(listOf("稍后读", "linxiao.reads"), shownTexts(row()))
    }

    /** The service's own sign-in screen, started with the intent, signs in with the user name and password. */
    private fun signInToService(intent: Intent, username: String, password: String): ServiceLoginActivity {
        val login = Robolectric.buildActivity(ServiceLoginActivity::class.java, intent).setup().get()
        // Checks both fields by their hints before filling them, so a layout that swaps the two
        // fields fails here rather than signing in with the wrong values.
        assertEquals(listOf("用户名", "密码"), listOf(flipboard.cn.R.id.username, flipboard.cn.R.id.password).map { login.findViewById<android.widget.EditText>(it).hint?.toString() })
        login.findViewById<android.widget.EditText>(flipboard.cn.R.id.username).setText(username)
        login.findViewById<android.widget.EditText>(flipboard.cn.R.id.password).setText(password)
        login.findViewById<android.view.View>(flipboard.cn.R.id.login_button).performClick()
        // The screen finishes on its own once the sign-in goes through. Waiting for that makes its
        // result code ready for the caller.
        waitUntil("the sign-in to finish") { login.isFinishing }
        return login
    }

    /**
     * The accounts list (your accounts) signs in to a linked service through its row; the row then opens the
     * service's list, which shows the service's sections.
     */
    @Test
    fun linkedServiceListShowsItsSections() {
        flap.signIn()
        // Opens the accounts list as a generic fragment screen titled with the your_accounts
        // string. The fragment's root view is the ListView used below.
        val intent = GenericFragmentActivity.createIntent(app, app.getString(flipboard.cn.R.string.your_accounts), 2, "briefing")
        val accounts = Robolectric.buildActivity(GenericFragmentActivity::class.java, intent).setup().get()
        val rows = accounts.supportFragmentManager.findFragmentByTag("generic_fragment_type")!!.requireView() as android.widget.ListView
        fun clickRow(name: String) {
            // Rows fill in as data arrives, so this polls for the first row whose texts include
            // the name. status gives every row's texts for the wait's report. The click then uses
            // the found position and a fresh view of that row.
            val at = poll("the row $name", status = { (0 until rows.adapter.count).map { shownTexts(rows.adapter.getView(it, null, rows)) } }) {
                (0 until rows.adapter.count).firstOrNull { shownTexts(rows.adapter.getView(it, null, rows)).contains(name) }
            }
            rows.performItemClick(rows.adapter.getView(at, null, rows), at, 0)
        }
        // Drains the app's started-activity queue up to the first start of the given class;
        // earlier starts are dropped.
        fun started(activity: Class<*>) = generateSequence { shadowOf(app).nextStartedActivity }.first { it.component?.className == activity.name }
        clickRow("订阅阅读")
        signInToService(started(ServiceLoginActivity::class.java), "linxiao.feeds", "feeds123")
        // With the service now signed in, the same row opens the service's list instead of its
        // login screen.
        clickRow("订阅阅读")
        val list = Robolectric.buildActivity(ServiceListActivity::class.java, started(ServiceListActivity::class.java)).setup().get()
        // The sections load asynchronously. The wait ends once both section titles appear anywhere
        // in the window's view tree, and it reports the shown texts while waiting.
        waitUntil("the service's sections", status = { shownTexts(list.window.decorView) }) {
            shownTexts(list.window.decorView).containsAll(listOf("设计周刊", "摄影日志"))
        }
    }
}
