/*
 * Runs the sign-in screen: a ViewFlipper holds the phone, email, publisher login, publisher
 * register and publisher password-reset forms, and a row of single-sign-on buttons sits beside
 * them. Each form or button passes its input to a login routine. That routine shows a blocking
 * progress dialog, calls a service and, back on the main thread, ends in onLoginSucceeded or
 * onLoginFailed. When the server's user id differs from the local one, it first asks the user to
 * confirm switching accounts. The display field is changed together with the flipper's child
 * index, and its name is reused as the screen type in usage events. Third-party logins leave for
 * another app, so thirdPartyLoginPending suppresses the enter and exit events that onPause and
 * onResume would otherwise log, while intent extras read in onCreate pick the first form and where
 * a successful login navigates.
 */
package flipboard.activities

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast
import android.widget.ViewFlipper

import butterknife.bindView

import com.sina.weibo.sdk.auth.Oauth2AccessToken

import flipboard.FlavorModule
import flipboard.app.FlipboardApplication
import flipboard.app.UserInfoManager
import flipboard.cn.R
import flipboard.event.RecreateMainPageEvent
import flipboard.gui.FLToast
import flipboard.gui.LoginFormView
import flipboard.gui.PhoneLoginView
import flipboard.gui.PublisherForgetPasswordFormView
import flipboard.gui.PublisherLoginFormView
import flipboard.gui.PublisherRegisterFormView
import flipboard.gui.SSOLoginWidget
import flipboard.gui.dialog.FLAlertDialog
import flipboard.io.NetworkManager
import flipboard.model.SSOCheckResult
import flipboard.model.UserInfo
import flipboard.model.WeChatAccessTokenResponse
import flipboard.service.AccountKitApiHelper
import flipboard.service.DialogHandler
import flipboard.service.Flap
import flipboard.service.FlipboardManager
import flipboard.service.QQServiceManager
import flipboard.service.StoreKit
import flipboard.service.WeChatServiceManager
import flipboard.service.WeiboServiceManager
import flipboard.service.emailLogin
import flipboard.service.loginState
import flipboard.service.mobileLogin
import flipboard.service.publisherLogin
import flipboard.service.publisherRegister
import flipboard.service.resetPublisherPassword
import flipboard.service.sendPublisherActivationEmail
import flipboard.toolbox.rx.BindTransformer
import flipboard.toolbox.rx.SubscriberAdapter
import flipboard.toolbox.usage.UsageEvent
import flipboard.toolbox.usage.UsageEvent.EventCategory
import flipboard.util.AccountHelper
import flipboard.util.ActivityUtil
import flipboard.util.FlipboardUtil
import flipboard.util.statusbar.OSUtils
import flipboard.toolbox.Observer
import flipboard.util.Log
import flipboard.util.PermissionManager
import flipboard.util.UsageEventUtils
import flipboard.util.defaultSharedPreferences

import org.greenrobot.eventbus.EventBus

import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

/**
 * Acts as the listener for AccountHelper's sign-in results (onLoginSucceeded and onLoginFailed)
 * and for the SSO widget's button taps. Service sign-ins pass this activity to AccountHelper,
 * which reports back through those two callbacks.
 */
class LoginActivity : FlipboardActivity(), AccountHelper.LoginResultListener, SSOLoginWidget.OnSSOItemClickedListener {

    /**
     * True when the started_for_result extra is set. onLoginSucceeded then returns RESULT_OK and
     * finishes instead of navigating.
     */
    private var startedForResult = false
    /**
     * Set just before control passes to an external authorization app. While it is true, onPause
     * skips the exit event and onResume skips the enter event. onResume clears it, so the next
     * ordinary resume is logged again.
     */
    private var thirdPartyLoginPending = false
    /**
     * Set once a login completes, so later pauses no longer log a failed exit.
     */
    private var loginSucceeded = false
    /**
     * From is_return_main, default true. It is consulted only when the screen was opened neither
     * from briefing nor for a result: true navigates forward, while false rebuilds the existing
     * main page and finishes.
     */
    private var returnToMain = true
    private var refreshUserStatus = true
    /**
     * From is_from_onboarding, default true. It is passed negated to
     * AccountHelper.signInWithService, and onLoginSucceeded combines it with isNewUser to choose
     * between opening the main page and a full relaunch.
     */
    private var fromOnboarding = true
    /**
     * Set to firstlaunch when the in_first_launch extra is set, otherwise sign_up. Only
     * firstlaunch makes onExitEvent submit anything and makes reportEnterEvent add the type and
     * gift fields.
     */
    private var eventCategory : EventCategory = EventCategory.sign_up
    /**
     * Assigned in onCreate before any use. With briefing, a successful login returns RESULT_OK to
     * the caller, and the enum name is reported as nav_from.
     */
    private lateinit var loginInitFrom : LoginInitFrom
    /**
     * Reported as nav_from. It starts from the extra_nav_from extra and is overwritten with auth
     * when the email form is chosen from the SSO row.
     */
    private var navFrom: String? = null
    private var inviteCode: String? = null
    /**
     * Holds the visible form; its enum name doubles as the event type and the screen name. Keep it
     * in step with formFlipper.displayedChild: 0 phone, 1 email, 2 publisher login, 3 publisher
     * register, 4 password reset.
     */
    private var display : Display = Display.phone_login

    /**
     * A new popup is created on each show; the reference is kept so the dismiss helpers can close
     * the one currently showing.
     */
    private var registerSuccessPopup: PopupWindow? = null
    private var resetPasswordPopup: PopupWindow? = null
    /**
     * Holds the most recently started resend countdown. dismissRegisterSuccessPopup cancels it so
     * it stops updating the popup's button.
     */
    private var sendEmailTimer: CountDownTimer? = null

    /**
     * These views are resolved lazily from R.layout.login, so they may only be touched after
     * setContentView in onCreate.
     */
    private val formFlipper : ViewFlipper by bindView(R.id.form_flipper)

    private val loginFormView: LoginFormView by bindView(R.id.login_form)

    private val phoneLoginFormView: PhoneLoginView by bindView(R.id.phone_login_form)

    private val publisherLoginForm: PublisherLoginFormView by bindView(R.id.publisher_login_form)


    private val publisherRegisterForm: PublisherRegisterFormView by bindView(R.id.publisher_register_form)


    private val publisherForgetPasswordForm: PublisherForgetPasswordFormView by bindView(R.id.publisher_forget_password_form)


    private val ssoLoginWidget : SSOLoginWidget by bindView(R.id.sso_login_widget)

    private val log = Log.getLogger("LoginActivity", FlipboardUtil.isLoggingEnabled())
    /**
     * Made on first use: the factory reads the activity's application context, which the activity
     * only has once it is attached. It may be null, which is why every call goes through ?.
     */
    val weChatServiceManager: WeChatServiceManager? by lazy { FlavorModule.createWeChatServiceManager(this) }
    /**
     * Subscription to WeChat's shared login stream. It is made in init and unsubscribed in
     * onDestroy.
     */
    private var weChatLoginSubscription : Subscription? = null

    /**
     * resultSucceeded and resultFailed are the success values written into exit events.
     * requestCodeAccountKit identifies the account-kit result in onActivityResult.
     */
    companion object {
        private var requestCodeAccountKit: Int = 8944
        var resultSucceeded = 1
        const val resultFailed = 0
    }

    /**
     * Does nothing when the popup was never created or is already hidden.
     */
    private fun dismissResetPasswordPopup() {
        if (resetPasswordPopup != null && resetPasswordPopup!!.isShowing) {
            resetPasswordPopup!!.dismiss()
        }
    }

    /**
     * Cancels the resend countdown as well, but only when the popup was actually showing.
     */
    private fun dismissRegisterSuccessPopup() {
        if (registerSuccessPopup != null && registerSuccessPopup!!.isShowing) {
            registerSuccessPopup!!.dismiss()
            sendEmailTimer?.cancel()
        }
    }

    /**
     * The order matches the forms' order in the flipper, and the lowercase names go straight into
     * usage events as the screen type.
     */
    enum class Display {
        phone_login, email_login, publisher_login, publisher_register, publisher_find_password
    }

    /**
     * The screen's origin, chosen by the extra_initialized_from_briefing extra.
     */
    enum class LoginInitFrom {
        flipboard, briefing
    }

    /**
     * Wires each form's callback to its login routine and sets up the flipper navigation between
     * the publisher forms. It needs the content view already set, because the forms are bound
     * lazily.
     */
    private fun initViews() {
        //login
        loginFormView.setHandleLogin { account: String, password: String ->
            startLogin(account, password)
        }

        //publisher
        publisherLoginForm.setHandleLogin { account: String, password: String ->
            startPublisherLogin(account, password)
        }

        // The register and forgot-password links switch the flipper to children 3 and 4 and update
        // display to match.
        publisherLoginForm.setHandleRegisterPublisher {
            formFlipper.displayedChild = 3
            display = Display.publisher_register
        }

        publisherLoginForm.setHandleFindPassword {
            formFlipper.displayedChild = 4
            display = Display.publisher_find_password
        }

        publisherRegisterForm.setHandleRegister { account: String, password: String ->
            registerPublisher(account, password)
        }

        // Returns from registration to the publisher login form, child 2.
        publisherRegisterForm.setHandleSkipLoginPage {
            formFlipper.displayedChild = 2
            display = Display.publisher_login
        }

        publisherForgetPasswordForm.setHandleResetPassword {
            account: String -> requestPasswordReset(account)
        }

        phoneLoginFormView.setLoginCallback {
            phoneNum: String, code: String, invite: String -> innerLoginWithMobile(phoneNum, code, invite)
        }

        // Paired with removeOnSSOItemClickedListener in onDestroy.
        ssoLoginWidget.addOnSSOItemClickedListener(this)

        // On the phone form, its own SSO button is hidden because it would lead back to the same
        // form. At this point display is phone_login unless the publisher extra was set.
        if (display == Display.phone_login) {
            formFlipper.displayedChild = 0
            ssoLoginWidget.setServiceToHide(listOf("phone.login"))
        }

        // Fades between forms on every displayedChild change.
        formFlipper.setInAnimation(this, R.anim.abc_fade_in)
        formFlipper.setOutAnimation(this, R.anim.abc_fade_out)

    }

    /**
     * Every SSO button is gated by the privacy checkbox on the phone form, even when another form
     * is visible. If it is unchecked, only an error toast appears and nothing else happens.
     */
    override fun onItemClicked(ssoServiceId: String) {
        if (phoneLoginFormView.mPrivacyIsChecked) {
            when (ssoServiceId) {
                //手机登录
                "phone.login" -> {
                    // The exit event is logged before display changes, so its type names the form
                    // being left. The enter event after the switch names the new form.
                    onExitEvent(resultFailed, null, eventCategory, loginInitFrom, navFrom)
                    formFlipper.displayedChild = 0
                    display = Display.phone_login
                    ssoLoginWidget.setServiceToHide(listOf("phone.login"))
                    reportEnterEvent()
                }

                //微信登录
                "com.tencent.mm" -> {
                    // The pending flag is set before WeChat opens, so the pause and resume around
                    // it are not logged. The token comes back through the subscription made in
                    // init, not through this call.
                    Toast.makeText(this, "授权开启中", Toast.LENGTH_SHORT).show()
                    thirdPartyLoginPending = true
                    //唤起微信app授权流程
                    weChatServiceManager?.requestAuth()
                }

                //publisher
                "publisher.login" -> {
                    // Only switches the form; no exit or enter events are logged, and the SSO hide
                    // list is left unchanged.
                    formFlipper.displayedChild = 2
                    display = Display.publisher_login
                }

                //qq 登录
                "com.tencent.mobileqq" -> {
                    Toast.makeText(this, "授权开启中", Toast.LENGTH_SHORT).show()
                    // loginWithQQ sets thirdPartyLoginPending itself.
                    loginWithQQ()
                }

                //邮箱登录
                "email.login" -> {
                    //邮箱登录来自授权登录
                    navFrom = "auth"
                    // Follows the same exit-then-enter order as the phone case. navFrom is already
                    // auth at this point, so both events carry it.
                    onExitEvent(resultFailed, null, eventCategory, loginInitFrom, navFrom)
                    formFlipper.displayedChild = 1
                    display = Display.email_login
                    ssoLoginWidget.setServiceToHide(listOf("email.login"))
                    reportEnterEvent()
                }

                //微博 登录中
                "com.sina.weibo" -> {
                    Toast.makeText(this, "授权开启中", Toast.LENGTH_SHORT).show()
                    // startWeiboLogin sets thirdPartyLoginPending itself.
                    startWeiboLogin()
                }

                else -> {}
            }
        } else {
            FLToast.showError(this, "请先阅读并勾选用户协议")
        }

    }

    /**
     * Shows a blocking dialog, then handles the server reply on the main thread. If the reply's
     * user id equals the local user's, the reply is applied directly, and onLoginSucceeded runs
     * once loginWithUserInfo notifies its observer. Otherwise the user must confirm switching
     * accounts first.
     */
    private fun innerLoginWithMobile(phone: String, code: String, inviteCode: String?) {
        showSigningInDialog()
        val subscribe = mobileLogin(phone, code, inviteCode)
        subscribe?.observeOn(AndroidSchedulers.mainThread())?.subscribe({ userInfo ->
            dismissProgressDialog()
            // Reported as a success only when a reply exists and its success flag is true.
            reportMobileLogin(phone, userInfo?.success == true)
            if (userInfo != null && userInfo.success) {
                log.info("localUid=" + FlipboardManager.instance.user.uid + ";remoteUid=" + userInfo.userid)
                // A null local uid never matches, so a device without a local user id takes the
                // confirmation dialog.
                if (FlipboardManager.instance.user.uid != null && FlipboardManager.instance.user.uid == userInfo.userid.toString()) {
                    // runOnUiThread moves the success handling onto the main thread whichever
                    // thread notifies. The inverted isNewCreated is passed as onLoginSucceeded's
                    // isNewUser.
                    FlipboardManager.instance.loginWithUserInfo(userInfo, object : Observer<FlipboardManager, FlipboardManager.LoginMessage, Any> { override fun onChanged(t: FlipboardManager, m: FlipboardManager.LoginMessage, d: Any?) {
                        runOnUiThread {
                            onLoginSucceeded(AccountHelper.SignInMethod.mobile, !userInfo.isNewCreated)
                        }
                    } })
                } else {
                    showMobileLoginConfirmDialog(userInfo)
                }
                // A newly created account is logged as a sign-in and an existing one as a sign-up.
                // The QQ, Weibo and WeChat paths use the opposite mapping (sign-in when the account
                // exists).
                if (userInfo.isNewCreated) {
                    UsageEventUtils.logSignIn("mobile")
                } else {
                    UsageEventUtils.logSignUp("mobile")
                }
            } else {
                onLoginFailed(userInfo.errormessage)
            }
        }, {
            // A stream error counts as a failed mobile login and shows a generic error toast
            // rather than the error dialog.
            reportMobileLogin(phone, false)
            dismissProgressDialog()
            FLToast.showError(this, "登录出错，请稍后重试")
            it.printStackTrace()
        })
    }

    /**
     * Prepares the QQ manager with this activity, then subscribes to its token stream, bound to
     * the activity's lifecycle. onActivityResult forwards matching results to the same manager.
     */
    private fun loginWithQQ() {
        thirdPartyLoginPending = true
        QQServiceManager.instance.prepare(this)
        QQServiceManager.instance.login(this)
            .compose(BindTransformer.bindActivity(this))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SubscriberAdapter<QQServiceManager.QQOauth2Token>() {
                override fun onNext(qqOauth2Token: QQServiceManager.QQOauth2Token) {
                    reportLogin("qq", true)
                    showSigningInDialog()
                    // The sign-in is deferred so it can run at once for an unknown account, or
                    // later from the confirm dialog's login button.
                    val loginRunnable = Runnable {
                        AccountHelper.signInWithService("qzone", QQServiceManager.instance
                            .getAuthToken(qqOauth2Token), null, !fromOnboarding, this@LoginActivity)
                    }
                    // Asks the server whether this QQ openId already has an account, under the
                    // service id qzone. An existing account needs the user's confirmation; an
                    // unknown one signs in immediately while the signing-in dialog stays up, and
                    // the result arrives through this activity's listener callbacks.
                    FlipboardManager.instance.checkSsoService("qzone", qqOauth2Token.openId,
                        object : Flap.TypedResultObserver<SSOCheckResult> {
                            override fun notifySuccess(result: SSOCheckResult) {
                                if (result.exists) {
                                    // The existing-account branch is posted to the main thread
                                    // before it touches dialogs.
                                    FlipboardManager.instance.postOnMainThread {
                                        dismissProgressDialog()
                                        showLoginConfirmDialog(loginRunnable)
                                        UsageEventUtils.logSignIn("qq")
                                    }
                                } else {
                                    loginRunnable.run()
                                    UsageEventUtils.logSignUp("qq")
                                }
                            }

                            // A failed existence check is reported as a login failure with the
                            // default message.
                            override fun notifyFailure(msg: String) {
                                onLoginFailed(null)
                            }
                        })
                }

                override fun onError(e: Throwable) {
                    reportLogin("qq", false)
                    e.printStackTrace()
                    onLoginFailed(null)
                }
            })
    }

    /**
     * Sends the publisher activation mail. Success shows a toast; a failed reply shows the
     * server's message in a dialog; a stream error shows an error toast.
     */
    private fun sendVerificationEmail(email : String) {
        showSigningInDialog()
        val subscribe = sendPublisherActivationEmail(email)
        subscribe?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({
                dismissProgressDialog()
                if (it.success) {
                    FLToast.showSuccess(this, "发送成功~")
                } else {
                    DialogHandler.showErrorMessage(this, "发送失败", it.errormessage, false)
                }
            }, {
                dismissProgressDialog()
                FLToast.showError(this, "发送失败，请稍后重试")
                it.printStackTrace()
            })

    }

    /**
     * Each of the three report helpers submits a login action under sign_up whatever eventCategory
     * holds, with success encoded as 1 or 0. This one also records the email address.
     */
    private fun reportEmailLogin(email : String, isSuccess: Boolean) {
        UsageEvent.create(UsageEvent.EventAction.login, UsageEvent.EventCategory.sign_up)
            .set("login_type", "email")
            .set("success", if (isSuccess) "1" else "0")
            .set("email", email)
            .submit()
    }

    /**
     * Also records the phone number entered.
     */
    private fun reportMobileLogin(phone : String, isSuccess: Boolean) {
        UsageEvent.create(UsageEvent.EventAction.login, UsageEvent.EventCategory.sign_up)
            .set("login_type", "mobile")
            .set("success", if (isSuccess) "1" else "0")
            .set("phoneNum", phone)
            .submit()
    }

    /**
     * Used by the QQ, Weibo and WeChat paths, with the provider's name as login_type.
     */
    private fun reportLogin(loginType: String, success: Boolean) {
        UsageEvent.create(UsageEvent.EventAction.login, UsageEvent.EventCategory.sign_up)
            .set("login_type", loginType)
            .set("success", if (success) "1" else "0")
            .submit()
    }

    /**
     * Falls back to a fixed message when errorMessage is null or empty, and shows the message in
     * an error dialog. It also adds the configured register-failed score through StoreKit.
     */
    override fun onLoginFailed(errorMessage: String?) {
        runOnUiThread { dismissProgressDialog() }

        var message = if (TextUtils.isEmpty(errorMessage)) {
            "邮箱或密码输入不正确 请重新输入"
        } else {
            errorMessage
        }
        DialogHandler.showErrorMessage(this, getString(R.string.generic_login_err_title), message, false)

        StoreKit.addScore(FlipboardManager.instance.config.ScoreRegisterFailed)
    }

    /**
     * Marks success, logs the exit event with the sign-in method, refreshes login state,
     * permissions and user info, then navigates. With default extras and an existing account, it
     * calls openMainPage. A new account, or is_from_onboarding false, relaunches LaunchActivity in
     * a fresh task. is_return_main false posts RecreateMainPageEvent and finishes. A briefing
     * start or a start for result returns RESULT_OK.
     */
    override fun onLoginSucceeded(method: AccountHelper.SignInMethod, isNewUser: Boolean) {
        loginSucceeded = true
        onExitEvent(resultSucceeded, method, eventCategory, loginInitFrom, navFrom)
        dismissProgressDialog()
        loginState.update(true)
        PermissionManager.requestPermissions()
        UserInfoManager.requestUserInfo()
        if (loginInitFrom != LoginInitFrom.briefing && !startedForResult) {
            if (returnToMain) {
                if (fromOnboarding && !isNewUser) {
                    ActivityUtil.openMainPage(this)
                } else {
                    // NEW_TASK combined with CLEAR_TASK drops the existing activities, including
                    // this one, so the launch screen starts a fresh stack.
                    val intent = LaunchActivity.getLaunchIntent(this)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    // Asks the launch screen to open on page index 1 when the start page is
                    // overridden.
                    if (FlipboardApplication.instance.isStartPageOverridden()) {
                        intent.putExtra("extra_start_page_index", 1)
                    }
                    FlipboardManager.instance.onUserLoggedIn()

                    /*
                    * After Login,should never show onboarding guide
                    */

                    defaultSharedPreferences().edit().apply {
                        putBoolean("pref_should_show_onboarding",false)
                        apply()
                    }

                    // Clears key_is_logout. Both preference writes use apply, so they are stored
                    // asynchronously.
                    defaultSharedPreferences().edit().putBoolean("key_is_logout", false).apply()

                    startActivity(intent)
                }
            } else {
                // The main page already exists here. Any first-launch config is applied to the
                // user, and the page is told to rebuild rather than being started again.
                FlipboardManager.instance.onUserLoggedIn()
                val launch = FlipboardManager.instance.firstLaunchConfig
                if (launch != null) {
                    FlipboardManager.instance.user.applyFirstLaunch(launch, 0, "briefing_default")
                }
                EventBus.getDefault().post(RecreateMainPageEvent())
                finish()
            }
        } else {
            // The caller handles navigation. The same first-launch setup runs before RESULT_OK is
            // returned.
            FlipboardManager.instance.onUserLoggedIn()
            val launch = FlipboardManager.instance.firstLaunchConfig
            if (launch != null) {
                FlipboardManager.instance.user.applyFirstLaunch(launch, 0, "briefing_default")
            }
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    /**
     * Used by the SSO paths. The login button reruns the deferred sign-in under a new progress
     * dialog, and a help button appears only when the config has an AccountHelpURLString.
     */
    private fun showLoginConfirmDialog(retryLogin: Runnable) {
        val builder = FLAlertDialog.Builder(this)
                .setTitle(getString(R.string.fl_account_login_confirm_alert_title))
                .setMessage(getString(R.string.fl_account_login_confirm_alert_msg))
        builder.setPositiveButtonRes(R.string.login_button) { _: DialogInterface?, _: Int ->
            showSigningInDialog()
            retryLogin.run()
        }
        val helpURL = FlipboardManager.instance.config.AccountHelpURLString
        if (helpURL != null) {
            builder.setNegativeButtonRes(R.string.help_button) { _: DialogInterface?, _: Int ->
                ActivityUtil.openDetailUrl(this, FlipboardManager.instance.getFullUrl(helpURL), null, null)
            }
        }
        showAlertDialog(builder)
    }

    /**
     * Show dialog that ask user to login this mobile phone or not
     */
    private fun showMobileLoginConfirmDialog(userInfo: UserInfo) {
        // Unlike the SSO confirmation, this applies the already-fetched userInfo instead of
        // calling the server again, and it offers cancel rather than help.
        val builder = FLAlertDialog.Builder(this)
                .setTitle(getString(R.string.fl_account_login_confirm_alert_title))
                .setMessage(getString(R.string.fl_account_login_confirm_alert_msg))

        builder.setPositiveButtonRes(R.string.login_button) { _: DialogInterface?, _: Int ->
            showSigningInDialog()
            FlipboardManager.instance.loginWithUserInfo(userInfo, object : Observer<FlipboardManager, FlipboardManager.LoginMessage, Any> { override fun onChanged(t: FlipboardManager, m: FlipboardManager.LoginMessage, d: Any?) { runOnUiThread { onLoginSucceeded(AccountHelper.SignInMethod.mobile, !userInfo.isNewCreated) } } })
        }
        builder.setNegativeButtonRes(R.string.cancel_button) { dialog: DialogInterface, _: Int ->
            dialog.dismiss()
        }
        showAlertDialog(builder)
    }

    /**
     * Not cancelable, so the user cannot back out while a request is in flight. Each path closes
     * it through dismissProgressDialog.
     */
    private fun showSigningInDialog() {
        progressDialogBuilder().setMessage(R.string.signing_in).setCancelable(false).show()
    }

    private fun showRegisteringDialog() {
        progressDialogBuilder().setMessage(R.string.registering).setCancelable(false).show()
    }

    /**
     * Same as the mobile confirmation, but it reports the publisher sign-in method.
     */
    private fun showPublisherLoginConfirmDialog(userInfo: UserInfo) {
        val builder = FLAlertDialog.Builder(this)
            .setTitle(getString(R.string.fl_account_login_confirm_alert_title))
            .setMessage(getString(R.string.fl_account_login_confirm_alert_msg))

        builder.setPositiveButtonRes(R.string.login_button) { _: DialogInterface?, _: Int ->
            showSigningInDialog()
            FlipboardManager.instance.loginWithUserInfo(userInfo, object : Observer<FlipboardManager, FlipboardManager.LoginMessage, Any> { override fun onChanged(t: FlipboardManager, m: FlipboardManager.LoginMessage, d: Any?) { runOnUiThread { onLoginSucceeded(AccountHelper.SignInMethod.publisher, !userInfo.isNewCreated) } } })
        }
        builder.setNegativeButtonRes(R.string.cancel_button) { dialog: DialogInterface, _: Int ->
            dialog.dismiss()
        }
        showAlertDialog(builder)
    }

    /**
     * Shown when publisher login fails with error code 1109. Resending opens the registration
     * success popup, which itself sends the activation mail and starts the countdown.
     */
    private fun showPublisherLoginFailureDialog(email : String) {
        val builder = FLAlertDialog.Builder(this)
            .setTitle("邮箱未激活")
            .setMessage("请前往邮箱激活账号,若未收到激活邮件请重发激活邮件")

        builder.setPositiveButton("重发激活邮件") { _: DialogInterface?, _: Int ->
            showRegisterSuccessPopup(email)
        }
        builder.setNegativeButtonRes(R.string.cancel_button) { dialog: DialogInterface, _: Int ->
            dialog.dismiss()
        }
        showAlertDialog(builder)
    }

    /**
     * An account-kit result carries a token and triggers a service sign-in; a missing token does
     * nothing. Any other request code is offered to QQ first, and to Weibo only if QQ declines it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == requestCodeAccountKit) {
            val token = AccountKitApiHelper.getAccessToken(data)
            if (token != null) {
                showSigningInDialog()
                AccountHelper.signInWithService("facebookaccountkit", token, null, !fromOnboarding, this)
            }
        } else {
            if (QQServiceManager.instance.canHandleResult(requestCode, resultCode)) {
                QQServiceManager.instance.handleActivityResult(requestCode, resultCode, data)
            } else if (WeiboServiceManager.getInstance().canHandleResult(requestCode, resultCode)) {
                WeiboServiceManager.getInstance().handleActivityResult(requestCode, resultCode, data)
            }
        }
    }

    /**
     * Reading resources here triggers the reset in getResources before the base class handles the
     * change, so text stays at the default scale.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        if (newConfig.fontScale != 1f) { // non-default font size
            resources // Invoking getResources() will reset font size to default (1f)
        }
        super.onConfigurationChanged(newConfig)
    }

    /**
     * Every resource lookup passes through here. A user font scale other than 1 is replaced by a
     * default configuration, font scale 1, on the shared Resources before they are returned, so
     * this screen's text ignores the system font size.
     */
    override fun getResources(): Resources {
        val res = super.getResources()
        if (res.configuration.fontScale != 1f) { // non-default font size
            val configuration = Configuration()
            configuration.setToDefaults() // Reset font size to default (1f)
            res.updateConfiguration(configuration, res.displayMetrics)
        }
        return res
    }

    /**
     * super.onCreate may already have finished the activity; then no extras are read and no views
     * are bound.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (isFinishing) {
            return
        }

        // Extras are read before setContentView. The defaults are: not for result, return to main,
        // from onboarding, sign_up category, flipboard origin and the phone form.
        startedForResult = intent.getBooleanExtra("started_for_result", false)
        returnToMain = intent.getBooleanExtra("is_return_main", true)
        refreshUserStatus = intent.getBooleanExtra("is_refresh_user_status", true)
        fromOnboarding = intent.getBooleanExtra("is_from_onboarding", true)
        eventCategory = if (intent.getBooleanExtra("in_first_launch", false))
            UsageEvent.EventCategory.firstlaunch else UsageEvent.EventCategory.sign_up
        loginInitFrom = if (intent.getBooleanExtra("extra_initialized_from_briefing", false)) LoginInitFrom.briefing else LoginInitFrom.flipboard
        // When the extra is missing, this defaults to the phone login form.
        display = if (intent.getBooleanExtra("display_publisher_login", false)) {
            Display.publisher_login
        } else {
            Display.phone_login
        }
        navFrom = intent.getStringExtra("extra_nav_from")
        inviteCode = intent.getStringExtra("extra_invite")
        // initViews needs the layout. readCreateAccountMeta runs after it, so its create_account
        // choice overrides the form picked from the extras.
        setContentView(R.layout.login)
        initViews()
        readCreateAccountMeta()

        // The one-tap path is tried only on the phone form, on non-MIUI devices that have a
        // connection. Otherwise a publisher start shows child 2, which initViews did not select.
        if (display == Display.phone_login && !OSUtils.isMIUI() && (NetworkManager.instance.isConnected())) {
            startLoginNoInvite()
        } else {
            if (display == Display.publisher_login) {
                formFlipper.displayedChild = 2
            }
        }
    }

    /** The carrier's one-tap sign-in: its SDK is not part of this build, so the phone form stays. */
    private fun startLoginNoInvite() {
    }

    /**
     * Releases what the screen acquired: the WeChat stream subscription, the QQ and Weibo
     * managers, and the SSO listener.
     */
    override fun onDestroy() {
        super.onDestroy()
        weChatLoginSubscription?.unsubscribe()
        QQServiceManager.instance.release()
        WeiboServiceManager.getInstance().release()
        ssoLoginWidget.removeOnSSOItemClickedListener(this)
    }

    /**
     * Leaving the screen without a login and without a pending external login counts as a failed
     * exit.
     */
    override fun onPause() {
        super.onPause()
        if (!thirdPartyLoginPending && !loginSucceeded) {
            onExitEvent(resultFailed, null, eventCategory, loginInitFrom, navFrom);
        }
    }

    /**
     * The flag is cleared on every resume, so it suppresses only the single pause and resume pair
     * around one external authorization.
     */
    override fun onResume() {
        super.onResume()
        if (!thirdPartyLoginPending) {
            reportEnterEvent()
        }
        thirdPartyLoginPending = false
    }

    /**
     * Enter events always carry nav_from: the briefing enum name when launched from briefing,
     * navFrom otherwise. The type and gift method are added only in the first-launch category.
     */
    private fun reportEnterEvent() {
        var eventBuilder = if (eventCategory == EventCategory.firstlaunch) {
            val eventActionName = UsageEvent.create(UsageEvent.EventAction.enter, eventCategory)
            eventActionName.set(UsageEvent.CommonEventData.type, displayName)
            if (FlipboardManager.instance.isGiftLaunch()) {
                eventActionName.set(UsageEvent.CommonEventData.method, UsageEvent.MethodEventData.gift)
            }
            eventActionName
        } else {
            UsageEvent.create(UsageEvent.EventAction.enter, eventCategory)
        }
        eventBuilder.set(
            UsageEvent.CommonEventData.nav_from,
            if (loginInitFrom == LoginInitFrom.briefing) loginInitFrom.name else navFrom
        )
        eventBuilder.submit()
    }

    /**
     * Submits only when the category is firstlaunch; for any other category it does nothing. The
     * parameters shadow the fields of the same names, and type is read from display at call time.
     */
    private fun onExitEvent(
        success: Int,
        targetId: AccountHelper.SignInMethod?,
        eventCategory: EventCategory,
        loginInitFrom: LoginInitFrom,
        navFrom: String?
    ) {
        if (eventCategory == EventCategory.firstlaunch) {
            val eventBuilder = UsageEvent.create(UsageEvent.EventAction.exit, eventCategory)
            eventBuilder.set(UsageEvent.CommonEventData.type, displayName)
            if (FlipboardManager.instance.isGiftLaunch()) {
                eventBuilder.set(UsageEvent.CommonEventData.method, UsageEvent.MethodEventData.gift)
            }
            eventBuilder.set(UsageEvent.CommonEventData.success, success)
            eventBuilder.set(
                UsageEvent.CommonEventData.nav_from,
                if (loginInitFrom == LoginInitFrom.briefing) loginInitFrom else navFrom
            )
            eventBuilder.set(
                UsageEvent.CommonEventData.target_id,
                targetId
            )
            eventBuilder.submit()
        }
    }


    /**
     * Builds a full-screen popup from its layout. Opening it sends the activation mail and starts
     * the countdown at once, and each resend tap repeats both.
     */
    private fun showRegisterSuccessPopup(email: String) {

        val view = View.inflate(this, R.layout.layout_register_publisher_success, null)
        val lytTip: LinearLayout = view.findViewById(R.id.lyt_tip)
        val tvSkipLogin: TextView = view.findViewById(R.id.tv_skip_login)
        val tvSendAgain: TextView = view.findViewById(R.id.tv_send_again)
        val tvSendTip: TextView = view.findViewById(R.id.tv_send_tip)
        val iv_close: ImageView = view.findViewById(R.id.iv_close)

        //send email and count down
        sendPublisherEmailWithCountdown(email, tvSendAgain)

        // The format string receives the email address.
        tvSendTip.text = getString(R.string.publisher_register_success_tip, email)

        // Skipping goes to the publisher login form and closes the popup, which also cancels the
        // countdown.
        tvSkipLogin.setOnClickListener {
            formFlipper.displayedChild = 2
            display = Display.publisher_login
            dismissRegisterSuccessPopup()
        }

        tvSendAgain.setOnClickListener {
            sendPublisherEmailWithCountdown(email, tvSendAgain)
        }

        iv_close.setOnClickListener {
            dismissRegisterSuccessPopup()
        }

        // A new PopupWindow is created on each call and replaces the stored reference.
        registerSuccessPopup = PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        registerSuccessPopup!!.showAtLocation(lytTip, Gravity.TOP, 0,0)

    }

    /**
     * Shown after a successful reset request; its skip link returns to the publisher login form.
     */
    private fun showResetPasswordSuccessPopup(email: String) {
        val view = View.inflate(this, R.layout.layout_reset_password_success, null)
        val lytTip: LinearLayout = view.findViewById(R.id.lyt_tip)
        val tvResetSuccessTip: TextView = view.findViewById(R.id.tv_reset_success_tip)
        val tvSkipLogin: TextView = view.findViewById(R.id.tv_skip_login)
        val iv_close: ImageView = view.findViewById(R.id.iv_close)

        tvResetSuccessTip.text = "已将密码重置链接发送至你的邮箱" + email + "，请前往验证。"

        tvSkipLogin.setOnClickListener {
            formFlipper.displayedChild = 2
            display = Display.publisher_login
            dismissResetPasswordPopup()
        }

        iv_close.setOnClickListener {
            dismissResetPasswordPopup()
        }

        resetPasswordPopup = PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        resetPasswordPopup!!.showAtLocation(lytTip, Gravity.TOP, 0,0)
    }

    /**
     * Sends the mail, then disables the button for 59 seconds while it shows the whole seconds
     * left. onFinish re-enables the button and restores its label.
     */
    private fun sendPublisherEmailWithCountdown(email: String, tvSend: TextView) {
        sendVerificationEmail(email)
        // Assigning a new timer replaces the stored reference; the dismiss helper cancels
        // whichever timer is stored last.
        sendEmailTimer = object : CountDownTimer(59000, 1000) {
            override fun onFinish() {
                tvSend.isEnabled = true;
                tvSend.text = "重发激活邮件"
            }

            override fun onTick(millisUntilFinished: Long) {
                tvSend.isEnabled = false;
                // One second is added before the integer division, so the label never shows 0.
                // With 58,400 ms left it shows (58400+1000)/1000 = 59, and with 400 ms left it
                // shows 1.
                tvSend.text = ((millisUntilFinished + 1000)/1000).toString()
            }

        }
        sendEmailTimer?.start()

    }


    /**
     * Used as the type field of usage events.
     */
    private val displayName: String
        get() = display.name

     /**
      * Exposes the same enum name as the screen name.
      */
     fun getScreenName(): String {
        return display.name
    }

    /**
     * Success opens the reset-success popup for the email. A failed reply shows the server's
     * message, and a stream error shows a toast.
     */
    private fun requestPasswordReset(email: String) {
         val subscribe = resetPublisherPassword(email)
         subscribe?.observeOn(AndroidSchedulers.mainThread())
             ?.subscribe({
                 dismissProgressDialog()
                 if (it.success) {
                     showResetPasswordSuccessPopup(email)
                 } else {
                     DialogHandler.showErrorMessage(this, "发送失败", it.errormessage, false)
                 }
             }, {
                 dismissProgressDialog()
                 FLToast.showError(this, "发送失败，请稍后重试")
                 it.printStackTrace()
             })
    }

    /**
     * Email login. A successful reply is logged as a sign-in before the code decides between
     * direct login and confirmation. The session itself is set up by loginWithSwitcharoo, which is
     * handed this activity as its listener.
     */
    private fun startLogin(email: String, password: String) {
        showSigningInDialog()
        val subscribe = emailLogin(email, password)
        subscribe?.observeOn(AndroidSchedulers.mainThread())?.subscribe({ userInfo ->
            dismissProgressDialog()
            if (userInfo != null && userInfo.success) {
                UsageEventUtils.logSignIn("email")
                reportEmailLogin(email, true)
                //本地账号与远端账号一致时直接登录
                if (FlipboardManager.instance.user.uid != null && FlipboardManager.instance.user.uid == userInfo.userid.toString()) {
                    AccountHelper.loginWithSwitcharoo(email, password, true, this, null)
                }else {
                    val builder = FLAlertDialog.Builder(this)
                        .setTitle(getString(R.string.fl_account_login_confirm_alert_title))
                        .setMessage(getString(R.string.fl_account_login_confirm_alert_msg))
                    builder.setPositiveButtonRes(R.string.login_button) { _: DialogInterface?, _: Int ->
                        showSigningInDialog()
                        AccountHelper.loginWithSwitcharoo(email, password, true, this, null)
                    }
                    val helpURL = FlipboardManager.instance.config.AccountHelpURLString
                    if (helpURL != null) {
                        builder.setNegativeButtonRes(R.string.help_button) { _: DialogInterface?, _: Int ->
                            ActivityUtil.openDetailUrl(this, FlipboardManager.instance.getFullUrl(helpURL), null, null)
                        }
                    }
                    showAlertDialog(builder)
                }
            } else {
                // The failure dialog uses the reply's displaymessage, and onLoginFailed falls back
                // to its default message when that is empty.
                onLoginFailed(userInfo?.displaymessage ?: null)
                reportEmailLogin(email, false)
            }
        }, {
            reportEmailLogin(email, false)
            dismissProgressDialog()
            it.printStackTrace()
            FLToast.showError(this, "登录出错，请稍后重试")
        })
    }

    /**
     * Publisher login follows the mobile pattern with the publisher sign-in method. A failure with
     * error code 1109 shows the activation dialog instead of the generic error.
     */
    private fun startPublisherLogin(account: String, password: String) {
        showSigningInDialog()
        val subscribe = publisherLogin(account, password)
        subscribe?.observeOn(AndroidSchedulers.mainThread())?.subscribe({ response ->
            dismissProgressDialog()
            if (response?.success == true) {
                if (FlipboardManager.instance.user.uid != null && FlipboardManager.instance.user.uid == response.userid.toString()) {
                    FlipboardManager.instance.loginWithUserInfo(response, object : Observer<FlipboardManager, FlipboardManager.LoginMessage, Any> { override fun onChanged(t: FlipboardManager, m: FlipboardManager.LoginMessage, d: Any?) {
                        runOnUiThread {
                            onLoginSucceeded(
                                AccountHelper.SignInMethod.publisher,
                                !response.isNewCreated
                            )
                        }
                    } })
                }else {
                    showPublisherLoginConfirmDialog(response)
                }
            } else {
                if (response.errorcode == 1109) {
                    showPublisherLoginFailureDialog(account)
                } else {
                    onLoginFailed(response.errormessage)
                }
            }
        }, {
            dismissProgressDialog()
            FLToast.showError(this, "登录出错，请稍后重试")
            it.printStackTrace()
        })
    }

    /**
     * On success, shows the registration popup, which sends the activation mail; the user then
     * logs in through the publisher form.
     */
    private fun registerPublisher(account: String, password: String) {
        showRegisteringDialog()
        val subscribe = publisherRegister(account, password)
        subscribe?.observeOn(AndroidSchedulers.mainThread())?.subscribe({ response ->
            dismissProgressDialog()
            if (response.success) {
                showRegisterSuccessPopup(account)
            } else {
                DialogHandler.showErrorMessage(this, "注册失败", response.errormessage, false)
            }
        }, {
            dismissProgressDialog()
            FLToast.showError(this, "注册出错，请稍后重试")
            it.printStackTrace()
        })
    }

    /**
     * Reads the create_account flag from this activity's manifest meta-data and forces the phone
     * form when it is true. Any exception, such as absent meta-data, is swallowed and the current
     * form stays.
     */
    @Suppress("DEPRECATION")
    private fun readCreateAccountMeta() {
        try {
            val info = packageManager.getActivityInfo(componentName, PackageManager.GET_META_DATA)
            val bundle = info.metaData
            if (bundle.getBoolean("create_account")) {
                formFlipper.displayedChild = 0
                display = Display.phone_login
                ssoLoginWidget.setServiceToHide(listOf("phone.login"))
            }
        } catch (e: Exception) {
            // ignore
        }
    }

    /**
     * Mirrors loginWithQQ for Weibo, using the token's uid for the existence check and weibo as
     * the service id.
     */
    private fun startWeiboLogin() {
        thirdPartyLoginPending = true
        WeiboServiceManager.getInstance().prepare(this)
        WeiboServiceManager.getInstance().login(this).compose(BindTransformer.bindActivity(this)).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SubscriberAdapter<Oauth2AccessToken>() {
                override fun onNext(oauth2AccessToken: Oauth2AccessToken) {
                    reportLogin("weibo", true)
                    showSigningInDialog()
                    val loginRunnable = Runnable {
                        AccountHelper.signInWithService("weibo", WeiboServiceManager.getInstance().getAuthToken(oauth2AccessToken), null, !fromOnboarding, this@LoginActivity)
                    }
                    FlipboardManager.instance.checkSsoService("weibo", oauth2AccessToken.getUid(),
                        object : Flap.TypedResultObserver<SSOCheckResult> {
                            override fun notifySuccess(result: SSOCheckResult) {
                                if (result.exists) {
                                    FlipboardManager.instance.postOnMainThread {
                                        dismissProgressDialog()
                                        showLoginConfirmDialog(loginRunnable)
                                        UsageEventUtils.logSignIn("weibo")
                                    }
                                } else {
                                    loginRunnable.run()
                                    UsageEventUtils.logSignUp("weibo")
                                }
                            }

                            override fun notifyFailure(msg: String) {
                                onLoginFailed(null)
                            }
                        })
                }

                override fun onError(e: Throwable) {
                    reportLogin("weibo", false)
                    e.printStackTrace()
                    onLoginFailed(null)
                }
            })
    }

    /**
     * Called from the init subscription once WeChat returns a token. It runs the same existence
     * check as QQ and Weibo, keyed by openid, and the signing-in dialog is shown after the check
     * is issued.
     */
    private fun onWeChatLogin(weChatAccessTokenResponse: WeChatAccessTokenResponse) {
        reportLogin("wechat", true)
        val loginRunnable = Runnable {
            // When weChatServiceManager is null, the safe call yields a null token for the
            // sign-in.
            AccountHelper.signInWithService("wechat", weChatServiceManager?.getAuthToken(weChatAccessTokenResponse), null, !fromOnboarding, this)
        }
        FlipboardManager.instance.checkSsoService("wechat", weChatAccessTokenResponse.openid,
            object : Flap.TypedResultObserver<SSOCheckResult> {
                override fun notifySuccess(result: SSOCheckResult) {
                    if (result.exists) {
                        FlipboardManager.instance.postOnMainThread {
                            dismissProgressDialog()
                            showLoginConfirmDialog(loginRunnable)
                            UsageEventUtils.logSignIn("wechat")
                        }
                    } else {
                        loginRunnable.run()
                        UsageEventUtils.logSignUp("wechat")
                    }
                }

                override fun notifyFailure(msg: String) {
                    onLoginFailed(null)
                }
            })
        showSigningInDialog()
    }

    /**
     * Runs at construction, before onCreate, so the activity listens for WeChat tokens from the
     * start. Initializers run in textual order, so this assignment comes after the field's null
     * initializer and is kept.
     */
    init {
        weChatLoginSubscription = WeChatServiceManager.loginObservable().compose(BindTransformer.bindActivity(this))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SubscriberAdapter<WeChatAccessTokenResponse>() {
                override fun onNext(weChatAccessTokenResponse: WeChatAccessTokenResponse) {
                    onWeChatLogin(weChatAccessTokenResponse)
                }

                // A stream error is logged as a failed WeChat login and shown through
                // onLoginFailed's default message.
                override fun onError(e: Throwable) {
                    e.printStackTrace()
                    reportLogin("wechat", false)
                    onLoginFailed(null)
                }
            })
    }
}
