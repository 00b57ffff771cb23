/*
 * Drives the sign-in, sign-out and account-creation screens against the FlapStandIn rule. Each
 * test fills a form's fields, checking each hint and that the field is on screen, then taps the
 * button by its label. It then waits for the app to sign in as an expected uid or to show the
 * server's error. recordUrls puts a network interceptor on the app's client before the test sends
 * anything, so later checks can confirm a typed password appears in no request URL. chooseSignIn
 * opens the screen and picks a sign-in way, and confirmAndExpectSignedIn answers the confirm
 * dialog and checks that the main screen was started.
 */
package flipboard.account

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.test.core.app.ApplicationProvider
import flipboard.activities.MainActivity
import flipboard.activities.LogOutActivity
import flipboard.activities.LoginActivity
import flipboard.cn.R
import flipboard.gui.IconButton
import flipboard.service.FlipboardManager
import flipboard.social.clickText
import flipboard.testing.FlapStandIn
import flipboard.testing.assertOnScreen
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
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    @get:Rule val flap = FlapStandIn()
    private val app = ApplicationProvider.getApplicationContext<Application>()

    /** From now on, the URL of each request the app sends, as it leaves the app. */
    private fun recordUrls(): List<String> {
        // The interceptor adds from OkHttp's threads while the test thread reads; a copy-on-write
        // list lets the test iterate without locking.
        val urls = java.util.concurrent.CopyOnWriteArrayList<String>()
        flap.changeClient {
            // A network interceptor sees each request as it is sent, after redirects are followed,
            // so a redirect's URL is recorded too.
            addNetworkInterceptor { chain ->
                urls.add(chain.request().url.toString())
                chain.proceed(chain.request())
            }
        }
        // The list is returned live and keeps filling as requests go out.
        return urls
    }

    private fun open(intent: Intent): LoginActivity = Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get()

    /** Types into the field after checking that it shows its hint on the screen. */
    private fun View.type(id: Int, hint: String, text: String) {
        val field = findViewById<TextView>(id)
        // A null hint gives null here, which fails the comparison, the same as a wrong hint.
        assertEquals(hint, field.hint?.toString())
        assertOnScreen(field)
        // Sets the text directly, without key events.
        field.text = text
    }

    /** The sign-in screen (opening on the phone form) with the privacy terms accepted and the sign-in way chosen. */
    private fun chooseSignIn(way: String): LoginActivity = open(ActivityUtil.createLoginIntent(app, false, null, "test")).apply {
        assertTrue(findViewById<View>(R.id.phone_login_form).isShown)
        findViewById<View>(R.id.privacy_checkbox).performClick()
        onItemClicked(way)
    }

    /** Confirms the "sign in on this device?" question and waits for the app to go on to its main screen. */
    private fun LoginActivity.confirmAndExpectSignedIn(uid: String) {
        // The safe cast keeps polling while no dialog, or a dialog of another kind, is the latest.
        waitUntil("the confirm dialog") { (ShadowDialog.getLatestDialog() as? com.afollestad.materialdialogs.MaterialDialog)?.isShowing == true }
        ShadowDialog.getLatestDialog().press()
        waitUntil("signed in as $uid") { FlipboardManager.instance.user.uid == uid }
        // peek leaves the intent queued, so the next line can take it and check its class.
        waitUntil("the main screen") { shadowOf(this).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(this).nextStartedActivity.component!!.className)
    }

    @Test
    fun phoneSignInWithTextedCodeThenSignOut() {
        ActivityUtil.startLoginWithOptions(app, "test")
        val login = open(shadowOf(app).nextStartedActivity)
        val form = login.findViewById<View>(R.id.phone_login_form)
        form.type(R.id.login_username, "请输入手机号", "13800000002")
        form.findViewById<View>(R.id.get_captcha).performClick()
        form.type(R.id.login_code, "请输入验证码", "123456")
        form.findViewById<View>(R.id.privacy_checkbox).performClick()
        // The send is confirmed by any toast being shown before the form is submitted.
        waitUntil("the code to be sent") { org.robolectric.shadows.ShadowToast.shownToastCount() > 0 }
        clickText(form, "登录")
        // The phone number signs in as uid 1002, a different account from the 1001 of the e-mail
        // tests.
        login.confirmAndExpectSignedIn("1002")

        val logout = Robolectric.buildActivity(LogOutActivity::class.java, Intent(app, LogOutActivity::class.java)).setup().get()
        logout.dialogFragment("sign_out").dialog!!.press()
        // The sign-out finishes in the background, so this polls before checking the result code
        // and that the screen is finishing.
        waitUntil("signed out") { FlipboardManager.instance.user.hasNoFlipboardAccount() }
        assertEquals(Activity.RESULT_OK, shadowOf(logout).resultCode)
        assertTrue(logout.isFinishing)
    }

    @Test
    fun emailSignInShowsTheServersMessageForAWrongPassword() {
        val urls = recordUrls()
        val login = chooseSignIn("email.login")
        val form = login.findViewById<View>(R.id.login_form)
        fun submit(account: String, password: String) {
            form.type(R.id.login_username, "用户名或邮箱", account)
            form.type(R.id.login_password, "密码", password)
            clickText(form, "登录")
        }
        submit("linxiao@example.com", "wrong")
        // The refusal arrives as a dialog fragment tagged "error". It is dismissed so the second
        // attempt starts with no error dialog open.
        val error = login.dialogFragment("error")
        assertTrue(error.dialog!!.texts().toString(), "用户名或密码错误" in error.dialog!!.texts())
        error.dismiss()

        submit("linxiao@example.com", "pass1234")
        login.confirmAndExpectSignedIn("1001")
        // the password goes to the server in no request's URL
        assertTrue(urls.toString(), urls.any { "v1/flipboard/login" in it } && urls.none { "pass1234" in it })
    }

    /** A publisher signs in with the e-mail and password typed into the publisher form; the password is in no request's URL. */
    @Test
    fun publisherSignInWithEmailAndPassword() {
        val urls = recordUrls()
        val login = chooseSignIn("publisher.login")
        val form = login.findViewById<View>(R.id.publisher_login_form)
        form.type(R.id.login_username, "邮箱", "linxiao@example.com")
        form.type(R.id.login_password, "密码", "pass1234")
        clickText(form, "登录")
        login.confirmAndExpectSignedIn("1001")
        assertTrue(urls.toString(), urls.any { "v1/publisher/signin" in it } && urls.none { "pass1234" in it })
    }

    /** A publisher registers; the new password goes to the server in no request's URL. */
    @Test
    fun publisherRegistrationSendsThePasswordOutsideTheUrl() {
        val urls = recordUrls()
        val login = chooseSignIn("publisher.login")
        // The register label on the sign-in form switches to the registration form filled next.
        clickText(login.findViewById(R.id.publisher_login_form), "注册")
        val form = login.findViewById<View>(R.id.publisher_register_form)
        form.type(R.id.register_username, "邮箱", "press@example.com")
        form.type(R.id.register_password, "密码", "Secret123")
        form.type(R.id.register_password_again, "再次输入密码", "Secret123")
        clickText(form, "注册")
        // on success the app asks for the activation mail
        waitUntil("the activation mail", status = { urls }) { urls.any { "v1/publisher/sendActivationEmail" in it } }
        assertTrue(urls.toString(), urls.any { "v1/publisher/signup" in it } && urls.none { "Secret123" in it })
    }

    @Test
    fun qqSignInReachesTheStandInAndShowsItsRefusal() {
        // The QQ way fills no form: the server's refusal text is shown in the error dialog, and no
        // account is added.
        val login = chooseSignIn("com.tencent.mobileqq")
        val error = login.dialogFragment("error")
        assertTrue(error.dialog!!.texts().toString(), "邮箱或密码输入不正确 请重新输入" in error.dialog!!.texts())
        assertTrue(FlipboardManager.instance.user.hasNoFlipboardAccount())
    }

    @Test
    fun createAccountSignsTheNewUserIn() {
        val urls = recordUrls()
        val create = Robolectric.buildActivity(flipboard.activities.CreateAccountActivity::class.java,
            Intent(app, flipboard.activities.CreateAccountActivity::class.java)).setup().get()
        val screen = create.window.decorView
        screen.type(R.id.create_account_edit_fullname, "昵称", "新读者")
        screen.type(R.id.create_account_edit_email, "邮箱", "reader@example.com")
        screen.type(R.id.create_account_edit_password, "密码至少6位", "secret12")
        assertOnScreen(create.findViewById<IconButton>(R.id.create_button).textView)
        clickText(screen, "创建账号")
        // On a timeout the status lists the screen's texts and the latest dialog's, where a
        // validation message would show.
        waitUntil("the new account", status = { create.window.decorView.texts() + (ShadowDialog.getLatestDialog()?.texts() ?: emptyList()) }) { !FlipboardManager.instance.user.hasNoFlipboardAccount() }
        assertEquals("新读者", FlipboardManager.instance.user.getAccount("flipboard").name)
        assertTrue(urls.toString(), urls.none { "secret12" in it })
        // the server keeps the password given, so the new reader can sign in with it
        val signIn = java.net.URL("${flap.server.baseUrl()}/v1/flipboard/login/0?username=reader@example.com&password=secret12").readText()
        assertTrue(signIn, "\"success\":true" in signIn)
    }
}
