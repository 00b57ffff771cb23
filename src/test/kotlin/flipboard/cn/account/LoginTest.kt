/*
 * Exercises the Compose login screen in three tests. The first is SMS sign-in, where login stays
 * disabled until the agreement box is ticked. The second is a wrong code that is refused. The
 * third covers the WeChat and QQ buttons, whose outcomes are read from the latest toast. The
 * taller screen qualifier keeps every control on screen, so clickable nodes can be picked by
 * index.
 */
package flipboard.cn.account

import flipboard.cn.testing.openLogin
import flipboard.cn.testing.waitForText
import flipboard.cn.testing.startProgram
import android.content.pm.PackageInfo
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import flipboard.cn.testing.agreePrivacy
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** A taller screen than Robolectric's default, so the social login icons at the bottom are on screen. */
@Config(qualifiers = "w320dp-h800dp")
@RunWith(RobolectricTestRunner::class)
class LoginTest {
    private val program = startProgram()
    @get:Rule val chain = program.first
    private val compose = program.second

    @Test
    fun smsLoginNeedsAgreementThenSignsIn() {
        compose.agreePrivacy()
        // Opening without agreeing leaves the agreement box unticked, which the login button's
        // state depends on below.
        compose.openLogin(agree = false)
        compose.onNodeWithText("请输入手机号").performTextInput("13800000002")
        compose.onNodeWithText("获取验证码").performClick()
        // The get-code label disappears once the request is sent. Waiting up to ten seconds for
        // that keeps the code entry from racing the request.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("获取验证码")).fetchSemanticsNodes().isEmpty() }
        compose.onNodeWithText("请输入验证码").performTextInput("123456")
        compose.onNodeWithText("登录").assertIsNotEnabled()
        // onNode requires exactly one match, so the agreement box must be the screen's single
        // toggleable node. Ticking it enables login.
        compose.onNode(isToggleable()).performClick()
        compose.onNodeWithText("登录").assertIsEnabled().performClick()
        compose.waitForText("陈默")
    }

    @Test
    fun wrongSmsCodeIsRefused() {
        compose.agreePrivacy()
        compose.openLogin()
        compose.onNodeWithText("请输入手机号").performTextInput("13800000001")
        compose.onNodeWithText("获取验证码").performClick()
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("获取验证码")).fetchSemanticsNodes().isEmpty() }
        compose.onNodeWithText("请输入验证码").performTextInput("000000")
        compose.onNodeWithText("登录").performClick()
        // A wrong code shows an error and leaves the phone login screen in place.
        compose.waitForText("验证码错误")
        compose.onNodeWithText("手机号登录").assertExists()
    }

    @Test
    fun weChatAndQqLoginReachTheirStandIns() {
        compose.agreePrivacy()
        compose.openLogin()
        // Clickable in screen order: phone, get code, code, login, agreement box, WeChat, QQ, back.
        val icons = { compose.onAllNodes(hasClickAction()) }
        // WeChat: the SDK finds no WeChat app.
        icons()[5].performClick()
        compose.waitForIdle()
        assertEquals("您还没有安装微信", ShadowToast.getTextOfLatestToast())
        // QQ: with QQ present, the stand-in SDK answers with an error.
        val pm = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>().packageManager)
        // With a package of that name installed, the QQ button goes on to the SDK, and the SDK's
        // error text ends up in the toast.
        pm.installPackage(PackageInfo().apply { packageName = "com.tencent.mobileqq" })
        icons()[6].performClick()
        compose.waitForIdle()
        assertEquals("QQ登录失败: QQ connect is not available in this build", ShadowToast.getTextOfLatestToast())
        compose.onNodeWithText("手机号登录").assertExists()
    }
}
