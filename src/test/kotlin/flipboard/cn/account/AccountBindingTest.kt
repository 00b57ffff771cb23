package flipboard.cn.account

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.test.platform.app.InstrumentationRegistry
import flipboard.cn.testing.agreePrivacy
import flipboard.cn.ui.screens.profile.AccountBindingViewModel
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@Config(qualifiers = "w320dp-h800dp")
@RunWith(RobolectricTestRunner::class)
class AccountBindingTest {
    private val program = startFreshProgram()
    @get:Rule val chain = program.first
    private val compose = program.second

    private fun providers() = serverProfile("token-u2").getAsJsonArray("thirdPartyLogin").map { it.asJsonObject["provider"].asString }.toSet()

    private fun waitFor(toast: String, bound: Set<String>) =
        compose.waitUntil(10_000) { ShadowToast.getTextOfLatestToast() == toast && providers() == bound }

    /** The sign-in answer WeChat or QQ hands back, as the link the program registers for. */
    private fun deliverBindingCallback(code: String, state: String) {
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("flipboardcn://callback/social_binding?code=$code&state=$state"))
        compose.runOnUiThread { InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(compose.activity, link) }
    }

    @Test
    fun bindAndUnbindWeChatAndQq() {
        compose.agreePrivacy()
        compose.loginBySms(phone = "13800000002", name = "陈默")
        compose.clickProfileEntry("设置")
        compose.onNodeWithText("账号绑定").performClick()
        compose.waitForText("注销账号")
        deliverBindingCallback("wx-code-u2", "flipboard_account_bind_wechat_state")
        waitFor("微信绑定成功", setOf("wechat"))
        deliverBindingCallback("qq-code-u2", "flipboard_account_bind_qq_state")
        waitFor("QQ绑定成功", setOf("wechat", "qq"))
        // The screen offers no unbind entry; its view model's unbind is what the program has.
        val viewModel = compose.runOnIdle {
            ViewModelProvider(compose.navController().currentBackStackEntry!!)[AccountBindingViewModel::class.java]
        }
        compose.runOnUiThread { viewModel.unbindSocialAccount("wechat") }
        waitFor("微信解绑成功", setOf("qq"))
        compose.runOnUiThread { viewModel.unbindSocialAccount("qq") }
        waitFor("QQ解绑成功", emptySet())
    }
}
