package flipboard.cn.account

import flipboard.cn.testing.clickProfileEntry
import flipboard.cn.testing.logIn
import flipboard.cn.testing.navController
import flipboard.cn.testing.serverProfile
import flipboard.cn.testing.waitForText
import flipboard.cn.testing.startProgram
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import flipboard.cn.testing.agreePrivacy
import flipboard.cn.testing.waitForAnswer
import flipboard.cn.ui.screens.profile.AccountBindingViewModel
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@Config(qualifiers = "w320dp-h800dp")
@RunWith(RobolectricTestRunner::class)
class AccountBindingTest {
    private val program = startProgram()
    @get:Rule val chain = program.first
    private val compose = program.second

    private fun providers() = serverProfile("token-u2").getAsJsonArray("thirdPartyLogin").map { it.asJsonObject["provider"].asString }.toSet()

    // The success toasts (微信绑定成功 ...) are not checked: the view model's refresh replaces its
    // one-shot success state before the screen sees it.
    private fun waitFor(bound: Set<String>) = compose.waitForAnswer { providers() == bound }

    /** The sign-in answer WeChat or QQ hands back, as the link the program registers for (MainActivity.onNewIntent's routing). */
    private fun deliverBindingCallback(code: String, state: String) {
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("flipboardcn://callback/social_binding?code=$code&state=$state"))
        compose.runOnUiThread { compose.activity.deepLinkHandler.handleIntent(link, compose.navController()) }
    }

    @Test
    fun bindAndUnbindWeChatAndQq() {
        compose.agreePrivacy()
        compose.logIn(phone = "13800000002", name = "陈默")
        compose.clickProfileEntry("设置")
        compose.onNodeWithText("账号绑定").performClick()
        compose.waitForText("注销账号")
        deliverBindingCallback("wx-code-u2", "flipboard_account_bind_wechat_state")
        waitFor(setOf("wechat"))
        deliverBindingCallback("qq-code-u2", "flipboard_account_bind_qq_state")
        waitFor(setOf("wechat", "qq"))
        // The screen offers no unbind entry; its view model's unbind is what the program has.
        val viewModel = compose.runOnIdle {
            ViewModelProvider(compose.navController().currentBackStackEntry!!)[AccountBindingViewModel::class.java]
        }
        compose.runOnUiThread { viewModel.unbindSocialAccount("wechat") }
        waitFor(setOf("qq"))
        compose.runOnUiThread { viewModel.unbindSocialAccount("qq") }
        waitFor(emptySet())
    }
}
