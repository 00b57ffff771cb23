package flipboard.account

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.os.Bundle
import androidx.test.core.app.ApplicationProvider
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelmsg.SendAuth
import flipboard.activities.LoginActivity
import flipboard.io.NetworkManager
import flipboard.service.FlipboardManager
import flipboard.service.WeiboServiceManager
import flipboard.util.ActivityUtil
import flipboard.wechat.WeChatEntryActivity
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The app's WeChat callback screen: WeChatEntryActivity as the app's wxapi entry extends it. */
class WeChatAnswerActivity : WeChatEntryActivity()

@RunWith(RobolectricTestRunner::class)
class SsoSignInTest {
    @get:Rule val flap = FlapRule()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val clientField = NetworkManager::class.java.getDeclaredField("client").apply { isAccessible = true }
    private val originalClient = NetworkManager.instance.client

    @After
    fun restoreClient() = clientField.set(NetworkManager.instance, originalClient)

    private fun openLogin(): LoginActivity {
        val login = Robolectric.buildActivity(LoginActivity::class.java, ActivityUtil.createLoginIntent(app, false, null, "test")).setup().get()
        login.findViewById<android.view.View>(flipboard.cn.R.id.privacy_checkbox).performClick()
        return login
    }

    private fun expectSignedInAs(name: String) {
        waitUntil("the new account") { !FlipboardManager.instance.user.hasNoFlipboardAccount() }
        assertEquals(name, FlipboardManager.instance.user.getAccount("flipboard").name)
    }

    /**
     * WeChat answers the sign-in with an authorization code, delivered to the entry screen through the
     * SDK; the app trades it at WeChat's server (this machine's stand-in) and signs in with the token.
     */
    @Test
    fun weChatAnswerSignsIn() {
        // This machine answers for WeChat's server.
        val standIn = flap.server.baseUrl().toHttpUrl()
        clientField.set(NetworkManager.instance, originalClient.newBuilder().addInterceptor { chain ->
            val request = chain.request()
            chain.proceed(if (request.url.host != "api.weixin.qq.com") request
                else request.newBuilder().url(request.url.newBuilder().scheme("http").host(standIn.host).port(standIn.port).build()).build())
        }.build())
        val login = openLogin()
        login.onItemClicked("com.tencent.mm")

        // WeChat's reply, sent as WeChat sends it: through the SDK's channel to the app's entry screen.
        val reply = Bundle()
        SendAuth.Resp().apply { errCode = 0; code = "c42"; state = "flipboard_login_wechat_state" }.toBundle(reply)
        reply.putString("wx_token_key", "com.tencent.mm.openapi.token")
        val weChat = object : ContextWrapper(app) { override fun getPackageName() = "com.tencent.mm" }
        assertTrue(MMessageActV2.send(weChat, MMessageActV2.Args().apply {
            targetPkgName = app.packageName
            targetClassName = WeChatAnswerActivity::class.java.name
            content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID"
            bundle = reply
        }))
        val entry = Robolectric.buildActivity(WeChatAnswerActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        assertTrue(entry.isFinishing)

        expectSignedInAs("wechat用户")
    }

    /** Weibo's sign-in screen is asked for a token; its answer signs in through the server. */
    @Test
    fun weiboAnswerSignsIn() {
        val login = openLogin()
        login.onItemClicked("com.sina.weibo")
        val ask = shadowOf(login).nextStartedActivityForResult
        assertEquals("com.sina.weibo", ask.intent.`package`)
        assertTrue(FlipboardManager.instance.user.hasNoFlipboardAccount())
        shadowOf(login).receiveResult(ask.intent, Activity.RESULT_OK,
            Intent().putExtra("access_token", "wb-token").putExtra("uid", "wb-42").putExtra("expires_in", "3600"))
        expectSignedInAs("weibo用户")
    }
}
