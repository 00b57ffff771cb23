/*
 * Binds and unbinds WeChat from the account-binding settings and checks the result both on the
 * server's profile and in toasts. WeChat is installed with the signature its SDK checks. The app's
 * request to WeChat is read back from Robolectric's started activities and answered through the
 * SDK's channel, so WXEntryActivity completes the binding. A deep link carrying a state the app
 * never issued is delivered next. The unbind that follows must leave no provider, which shows that
 * link added nothing.
 */
package flipboard.cn.account

import flipboard.cn.testing.clickProfileEntry
import flipboard.cn.testing.logIn
import flipboard.cn.testing.navController
import flipboard.cn.testing.serverProfile
import flipboard.cn.testing.startProgram
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.os.Bundle
import androidx.compose.ui.test.hasText
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelmsg.SendAuth
import flipboard.cn.testing.agreePrivacy
import flipboard.cn.testing.tap
import flipboard.cn.testing.waitForAnswer
import flipboard.cn.testing.waitForToast
import flipboard.cn.wxapi.WXEntryActivity
import flipboard.social.ShareFlipTest
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@Config(qualifiers = "w320dp-h800dp")
@RunWith(RobolectricTestRunner::class)
class AccountBindingTest {
    private val program = startProgram()
    @get:Rule val chain = program.first
    private val compose = program.second

    /**
     * The set of providers bound on the server for this token, taken from the profile's
     * thirdPartyLogin array.
     */
    private fun providers() = serverProfile("token-u2").getAsJsonArray("thirdPartyLogin").map { it.asJsonObject["provider"].asString }.toSet()

    /**
     * Waits for the server's provider set to match exactly, then for the toast.
     */
    private fun waitFor(bound: Set<String>, toast: String) {
        compose.waitForAnswer { providers() == bound }
        compose.waitForToast(toast)
    }

    /** WeChat on the device, signed as its SDK checks it. */
    private fun installWeChat() = shadowOf(compose.activity.packageManager).installPackage(PackageInfo().apply {
        packageName = "com.tencent.mm"
        @Suppress("DEPRECATION")
        signatures = arrayOf(Signature(ShareFlipTest.WECHAT_SIGNATURE))
    })

    /** WeChat answers the app's sign-in request (sent to it through the SDK) with [code]: it starts the app's WXEntryActivity. */
    private fun weChatAnswers(code: String) {
        val app = compose.activity.application
        // Matches on the component's package, or on the intent's package when there is no
        // component. Earlier starts in the queue are dropped.
        fun started(pkg: String) = generateSequence { shadowOf(app).nextStartedActivity }.first { (it.component?.packageName ?: it.`package`) == pkg }
        // The app's request is rebuilt from the extras it sent to WeChat, so the answer carries
        // back the same state the app checks.
        val request = SendAuth.Req().apply { fromBundle(started("com.tencent.mm").extras!!) }
        val resp = SendAuth.Resp().apply { errCode = 0; this.code = code; state = request.state }
        MMessageActV2.send(app, MMessageActV2.Args().apply {
            targetPkgName = app.packageName
            content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID"
            bundle = Bundle().also { resp.toBundle(it) }
        })
        // The SDK's send starts an activity in the app's own package. Building WXEntryActivity
        // with that intent plus the SDK token extra hands it the answer.
        Robolectric.buildActivity(WXEntryActivity::class.java, started(app.packageName).putExtra("wx_token_key", "com.tencent.mm.openapi.token")).setup()
    }

    /** A sign-in answer handed back as the link the program registers for (MainActivity.onNewIntent's routing). */
    private fun deliverBindingCallback(code: String, state: String) {
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("flipboardcn://callback/social_binding?code=$code&state=$state"))
        // Runs on the UI thread because the handler navigates through the nav controller.
        compose.runOnUiThread { compose.activity.deepLinkHandler.handleIntent(link, compose.navController()) }
    }

    @Test
    fun bindAndUnbindWeChatAndAnAnswerToNoRequestBindsNothing() {
        compose.agreePrivacy()
        compose.logIn(phone = "13800000002", name = "陈默")
        compose.clickProfileEntry("设置")
        compose.onNodeWithText("账号绑定").performClick()
        installWeChat()
        compose.tap("微信") // 绑定
        weChatAnswers("wx-code-u2")
        waitFor(setOf("wechat"), "微信绑定成功")
        // A link whose state the app never sent (none is sent for QQ, whose sign-in answers through its SDK) binds nothing.
        deliverBindingCallback("qq-code-u2", "flipboard_account_bind_qq_state")
        // The unsolicited QQ link must have left the bound set as it was, so this unbind is
        // expected to leave it empty.
        compose.tap("微信") // 解绑
        waitFor(emptySet(), "微信解绑成功")
        // After unbinding, the wait allows up to ten seconds for exactly two nodes to carry the
        // bind label again.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("绑定")).fetchSemanticsNodes().size == 2 }
    }
}
