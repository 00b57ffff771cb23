/*
 * Sends a WeChat login response through the WeChat SDK's own messaging call. It checks that the
 * code inside reaches the weChatTokenFlow of the social account helper taken from Hilt, and that
 * WXEntryActivity finishes afterwards. The collector starts undispatched on the main dispatcher
 * before anything is sent, so it is already subscribed when the activity emits. It is cancelled at
 * the end so it does not outlive the test.
 */
package flipboard.cn.privacy

import android.app.Application
import android.os.Bundle
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelmsg.SendAuth
import dagger.hilt.android.EntryPointAccessors
import flipboard.cn.util.SocialAccountHelperEntryPoint
import flipboard.cn.wxapi.WXEntryActivity
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WXEntryActivityTest {
    @Test
    fun weChatAuthResponseReachesSocialAccountHelper() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val helper = EntryPointAccessors.fromApplication(app, SocialAccountHelperEntryPoint::class.java).getSocialAccountHelper()
        val codes = mutableListOf<String>()
        val collector = GlobalScope.launch(Dispatchers.Main, CoroutineStart.UNDISPATCHED) { helper.weChatTokenFlow.collect { codes += it } }

        // WeChat answers the login request by starting the app's WXEntryActivity with the response.
        val resp = SendAuth.Resp().apply { errCode = 0; code = "wx-code-1"; state = "flipboard_login_wechat_state" }
        MMessageActV2.send(app, MMessageActV2.Args().apply {
            targetPkgName = app.packageName
            content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID"
            bundle = Bundle().also { resp.toBundle(it) }
        })
        // The SDK's started intent is read from the application's shadow, given the token extra,
        // and then used to build the activity.
        val intent = shadowOf(app).nextStartedActivity.putExtra("wx_token_key", "com.tencent.mm.openapi.token")
        assertEquals(WXEntryActivity::class.java.name, intent.component!!.className)

        val activity = Robolectric.buildActivity(WXEntryActivity::class.java, intent).setup().get()
        // Idling the main looper lets the collector, which runs on Dispatchers.Main, receive the
        // code before the list is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("wx-code-1"), codes)
        assertTrue(activity.isFinishing)
        collector.cancel()
    }
}
