package flipboard.account

import android.app.Activity
import android.app.Application
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import flipboard.activities.LoginActivity
import flipboard.service.FlipboardManager
import flipboard.testing.FlapStandIn
import flipboard.testing.waitUntil
import flipboard.util.ActivityUtil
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

    private fun openLogin(): LoginActivity {
        val login = Robolectric.buildActivity(LoginActivity::class.java, ActivityUtil.createLoginIntent(app, false, null, "test")).setup().get()
        login.findViewById<android.view.View>(flipboard.cn.R.id.privacy_checkbox).performClick()
        return login
    }

    private fun expectSignedInAs(name: String) {
        waitUntil("the new account") { !FlipboardManager.instance.user.hasNoFlipboardAccount() }
        assertEquals(name, FlipboardManager.instance.user.getAccount("flipboard").name)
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
