/*
 * Shows the signed-in user's phone, email and WeChat, QQ and Weibo bindings, and lets the user
 * bind, unbind, change the phone number or apply to close the account. Every onResume fetches the
 * user's services from the server and repaints the rows. It also sets the four bound flags and
 * stored ids, which decide what onClick does next. Binding is a chain: a provider authorization
 * yields an id and token, checkSsoService reports whether another account already holds that id,
 * and bindThirdPartyAccount posts the bind, going through the two-dialog chain first if the id is
 * taken. Bind and unbind replies repaint only the affected row, without a new fetch.
 */
package flipboard.activities

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bytedance.applog.tracker.Tracker

import flipboard.FlavorModule
import flipboard.cn.R
import flipboard.gui.dialog.FLAlertDialog
import flipboard.model.Response
import flipboard.model.SSOCheckResult
import flipboard.model.UserInfo
import flipboard.model.UserService
import flipboard.model.WeChatAccessTokenResponse
import flipboard.model.flapresponse.FlipboardBaseResponse
import flipboard.service.Flap
import flipboard.service.FlapClient
import flipboard.service.FlipboardManager
import flipboard.service.QQServiceManager
import flipboard.service.WeChatServiceManager
import flipboard.service.WeiboServiceManager
import flipboard.toolbox.rx.BindTransformer
import flipboard.toolbox.rx.ObserverAdapter
import flipboard.toolbox.rx.SubscriberAdapter
import flipboard.util.toast

import com.sina.weibo.sdk.auth.Oauth2AccessToken

import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers

class AccountSettingActivity : FlipboardActivity(), View.OnClickListener {

    /**
     * Set by refreshBoundServices and by the bind and unbind reply handlers. onClick reads them to
     * choose between starting a bind and opening the unbind dialog, so until the first refresh
     * completes every row behaves as unbound.
     */
    private var phoneBound = false
    private var wechatBound = false
    private var qqBound = false
    private var weiboBound = false
    /**
     * Provider ids sent as the oauthId of unbind requests. They are filled from the server's
     * service list on refresh, or from an authorization result, and stay empty when neither has
     * supplied one.
     */
    private var wechatOpenId = ""
    private var weiboUid = ""
    private var qqOpenId = ""
    /**
     * Full phone number from the last refresh, which is handed to ChangePhoneNumberActivity; the
     * screen itself only shows a masked form.
     */
    private var mobile = ""

    /**
     * 监听微信授权结果，拿到 token 后绑定微信帐号
     */
    private var wechatBindSubscription: Subscription? = WeChatServiceManager.fetchAccessToken()
            .compose(BindTransformer.bindActivity(this))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SubscriberAdapter<WeChatAccessTokenResponse>() {
                // Runs for each WeChat token delivered while the activity lives, because the
                // subscription is created with the activity and released only in onDestroy.
                override fun onNext(weChatAccessTokenResponse: WeChatAccessTokenResponse) {
                    // Stored before the check so that, once the bind succeeds, an unbind tap has
                    // the id without waiting for a refresh.
                    wechatOpenId = weChatAccessTokenResponse.openid
                    // Wrapped in a Runnable so the same bind can run at once or be handed to the
                    // conflict dialogs. The token goes in as oauthData with an empty oauthToken,
                    // and overwrite is always true, since the dialogs are where the user agrees to
                    // take the id over.
                    val bindRunnable = Runnable {
                        // When no WeChat manager is available, the token becomes an empty string
                        // and the bind request is still sent.
                        val token = FlavorModule.getWeChatServiceManager(this@AccountSettingActivity)?.getAuthToken(weChatAccessTokenResponse) ?: ""
                        bindThirdPartyAccount("wechat", wechatOpenId, "", token, true)
                    }
                    // The existence check comes first. An unbound openid binds at once; a bound
                    // one needs two confirmations. If the check fails, a log line is written, a
                    // failure toast is shown and no bind happens.
                    FlipboardManager.instance.checkSsoService("wechat", wechatOpenId, object : Flap.TypedResultObserver<SSOCheckResult> {
                        override fun notifySuccess(result: SSOCheckResult) {
                            if (result.exists) {
                                // Posted through runOnMainThread so the dialog is shown on the UI
                                // thread, whichever thread delivers the check result.
                                FlipboardManager.instance.runOnMainThread(Runnable {
                                    showBindConflictDialog("微信", bindRunnable)
                                })
                            } else {
                                // Runs on the callback's thread; bindThirdPartyAccount moves its
                                // own request to the io scheduler and its reply to the main
                                // thread.
                                bindRunnable.run()
                            }
                        }

                        override fun notifyFailure(msg: String) {
                            FlipboardActivity.log.info("requestWeChatStateError")
                            FlipboardManager.instance.runOnMainThread(Runnable {
                                toast(this@AccountSettingActivity, "绑定失败")
                            })
                        }
                    })
                }

                // Authorization errors are only printed; the row, flags and stored id stay as they
                // were.
                override fun onError(e: Throwable) {
                    e.printStackTrace()
                }
            })

    /**
     * Posts a bind request on the io scheduler and handles the reply on the main thread. On
     * success it lights the matching row's icon, sets that row's flag and relabels it to unbind; a
     * service name outside the three cases gets only the toast. A reply with success false shows
     * the server's errormessage, and a transport error shows a generic failure toast, leaving the
     * flags unchanged in both cases.
     */
    private fun bindThirdPartyAccount(service: String, oauthId: String, oauthToken: String, oauthData: String, overwrite: Boolean) {
        FlapClient.network.bindSsoService(service, oauthId, oauthToken, oauthData, overwrite).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : ObserverAdapter<Response>() {
            override fun onNext(response: Response) {
                if (response.success) {
                    toast(this@AccountSettingActivity, "绑定成功")
                    when (service) {
                        "weibo" -> {
                            (findViewById<View>(R.id.ivWeibo) as ImageView).setImageResource(R.drawable.account_sina_light)
                            weiboBound = true
                            (findViewById<View>(R.id.tvWeiboBind) as TextView).setText("解除绑定")
                        }
                        "qzone" -> {
                            (findViewById<View>(R.id.ivQQ) as ImageView).setImageResource(R.drawable.account_qq_light)
                            qqBound = true
                            (findViewById<View>(R.id.tvQQBind) as TextView).setText("解除绑定")
                        }
                        "wechat" -> {
                            (findViewById<View>(R.id.ivWechat) as ImageView).setImageResource(R.drawable.account_wechat_light)
                            wechatBound = true
                            (findViewById<View>(R.id.tvWxBind) as TextView).setText("解除绑定")
                        }
                    }
                } else {
                    toast(this@AccountSettingActivity, response.errormessage)
                }
            }

            override fun onError(e: Throwable) {
                e.printStackTrace()
                toast(this@AccountSettingActivity, "绑定失败")
                FlipboardActivity.log.info("bindThirdPart error")
            }
        })
    }

    /**
     * QQ 第三方登录
     */
    private fun bindQqAccount() {
        // The QQ manager is given this activity before getAccessToken. The QQ result screen comes
        // back through onActivityResult, and the login listener is cleared again in onDestroy.
        QQServiceManager.instance.setAppContext(this)
        QQServiceManager.instance.getAccessToken(this)
                .compose(BindTransformer.bindActivity(this))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SubscriberAdapter<QQServiceManager.QQOauth2Token>() {
                    override fun onNext(qqOauth2Token: QQServiceManager.QQOauth2Token) {
                        // A token without an openId leaves qqOpenId empty, and the check and bind
                        // are still made with the empty id.
                        qqOpenId = qqOauth2Token.openId ?: ""
                        val bindRunnable = Runnable {
                            val token = QQServiceManager.instance.formatAccessToken(qqOauth2Token)
                            // QQ is bound under the service key qzone, the same key that
                            // refreshBoundServices and the unbind dialog use.
                            bindThirdPartyAccount("qzone", qqOpenId, "", token, true)
                        }
                        FlipboardManager.instance.checkSsoService("qzone", qqOpenId, object : Flap.TypedResultObserver<SSOCheckResult> {
                            override fun notifySuccess(result: SSOCheckResult) {
                                if (result.exists) {
                                    FlipboardManager.instance.runOnMainThread(Runnable {
                                        showBindConflictDialog("QQ", bindRunnable)
                                    })
                                } else {
                                    bindRunnable.run()
                                }
                            }

                            // Unlike the WeChat flow, a failed check here only writes the log
                            // line: no toast is shown and no bind is made.
                            override fun notifyFailure(msg: String) {
                                FlipboardActivity.log.info("requestWeChatStateError")
                            }
                        })
                    }

                    override fun onError(e: Throwable) {
                        e.printStackTrace()
                    }
                })
    }

    /**
     * Rebuilds every row from the server's list of the user's services. onNext only collects data;
     * all view changes wait for onCompleted. An error ends the stream without onCompleted, so
     * after a failure the rows, flags and mobile keep their previous values.
     */
    private fun refreshBoundServices() {
        val user = FlipboardManager.instance.getUser()
        // The request carries the revision read from a copy of the local user state.
        val revision = user.copyUserState().state.getRevision()
        val services = ArrayList<String?>()
        // Replaced by the flipboard entry when one arrives. Its fields are read only when services
        // contains flipboard, and in that case it has already been replaced, so the empty default
        // is never shown.
        var info = UserService()
        FlapClient.network
                .userInfo(revision)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : ObserverAdapter<UserInfo>() {
                    override fun onNext(userInfo: UserInfo) {
                        FlipboardActivity.log.info("requestUserInfo success")
                        // A null result from get() adds nothing, so onCompleted shows the three
                        // provider rows as unbound and leaves the phone and email rows untouched.
                        userInfo.get()?.also {
                            // If a service appears more than once, the userid of its last entry
                            // wins, and so does the last flipboard entry.
                            for (element in it.myServices) {
                                services.add(element.service)
                                if (element.service == "flipboard") {
                                    info = element
                                }
                                if (element.service == "wechat") {
                                    wechatOpenId = element.userid
                                }
                                if (element.service == "qzone") {
                                    qqOpenId = element.userid
                                }
                                if (element.service == "weibo") {
                                    weiboUid = element.userid
                                }
                            }
                        }
                    }

                    override fun onCompleted() {
                        super.onCompleted()
                        // The phone and email rows change only when a flipboard entry is present;
                        // otherwise they keep what they last showed.
                        if (services.contains("flipboard")) {
                            if (!TextUtils.isEmpty(info.mobile)) {
                                phoneBound = true
                                mobile = info.mobile
                                // Keeps the first three characters and everything from index 7 on,
                                // so 13812345678 becomes 138****5678. These substring calls rely
                                // on the number having at least seven characters.
                                val processMobile = mobile.substring(0, 3) + "****" + mobile.substring(7, mobile.length);
                                (findViewById<View>(R.id.tvPhoneNumber) as TextView).text = processMobile
                                (findViewById<View>(R.id.tvPhoneNumber) as TextView).visibility = View.VISIBLE
                                (findViewById<View>(R.id.tvChangePhoneNumber) as TextView).text = "更换手机号"
                                (findViewById<View>(R.id.ivPhone) as ImageView).setImageResource(R.drawable.account_phone_light)
                            } else {
                                phoneBound = false
                                (findViewById<View>(R.id.tvPhoneNumber) as TextView).visibility = View.GONE
                                (findViewById<View>(R.id.tvChangePhoneNumber) as TextView).text = "绑定手机号"
                                (findViewById<View>(R.id.ivPhone) as ImageView).setImageResource(R.drawable.account_phone_dark)
                            }

                            if (!TextUtils.isEmpty(info.email)) {
                                val email: String = info.email;
                                val processEmail = email.substring(0, 2) + "****" + email.substring(6, email.length);
                                (findViewById<View>(R.id.tvEmail) as TextView).text = processEmail
                                (findViewById<View>(R.id.lytEmail) as LinearLayout).visibility = View.VISIBLE
                                (findViewById<View>(R.id.tvChangeEmailTip) as TextView).visibility = View.VISIBLE
                            } else {
                                (findViewById<View>(R.id.lytEmail) as LinearLayout).visibility = View.GONE
                                (findViewById<View>(R.id.tvChangeEmailTip) as TextView).visibility = View.GONE
                            }
                        }

                        // Each provider row is set in both directions, so a binding removed
                        // elsewhere turns the row back to unbound on the next resume.
                        if (services.contains("wechat")) {
                            (findViewById<View>(R.id.ivWechat) as ImageView).setImageResource(R.drawable.account_wechat_light)
                            wechatBound = true
                            (findViewById<View>(R.id.tvWxBind) as TextView).text = "解除绑定"
                        } else {
                            (findViewById<View>(R.id.ivWechat) as ImageView).setImageResource(R.drawable.account_wechat_dark)
                            wechatBound = false
                            (findViewById<View>(R.id.tvWxBind) as TextView).text = "点击绑定"
                        }
                        if (services.contains("qzone")) {
                            (findViewById<View>(R.id.ivQQ) as ImageView).setImageResource(R.drawable.account_qq_light)
                            qqBound = true
                            (findViewById<View>(R.id.tvQQBind) as TextView).text = "解除绑定"
                        } else {
                            (findViewById<View>(R.id.ivQQ) as ImageView).setImageResource(R.drawable.account_qq_dark)
                            qqBound = false
                            (findViewById<View>(R.id.tvQQBind) as TextView).text = "点击绑定"
                        }
                        if (services.contains("weibo")) {
                            (findViewById<View>(R.id.ivWeibo) as ImageView).setImageResource(R.drawable.account_sina_light)
                            weiboBound = true
                            (findViewById<View>(R.id.tvWeiboBind) as TextView).text = "解除绑定"
                        } else {
                            (findViewById<View>(R.id.ivWeibo) as ImageView).setImageResource(R.drawable.account_sina_dark)
                            weiboBound = false
                            (findViewById<View>(R.id.tvWeiboBind) as TextView).text = "点击绑定"
                        }
                    }

                    override fun onError(e: Throwable) {
                        e.printStackTrace()
                        FlipboardActivity.log.info("requestUserInfo failed")
                    }
                })
    }

    override fun getPageName(): String = "account_setting"

    /**
     * Second step of the conflict flow. It warns that the other account loses this login method,
     * and runs the bind only from its positive button.
     */
    private fun showBindConfirmDialog(name: String, runnable: Runnable) {
        val builder = FLAlertDialog.Builder(this)
                .setMessage("确认后，原帐号将无法以此${name}进行登录，请确保原帐号有其他登录方式，以免帐号注销后数据丢失")
        builder.setPositiveButton("确定") { dialog, which ->
            Tracker.onClick(dialog, which)
            runnable.run()
            dialog.dismiss()
        }
        builder.setNegativeButton("取消") { dialog, which ->
            Tracker.onClick(dialog, which)
            dialog.dismiss()
        }
        showAlertDialog(builder)
    }

    /**
     * First step when the id is already held by another account. Its positive button opens
     * showBindConfirmDialog instead of binding, and cancelling either dialog drops the bind
     * without any request.
     */
    private fun showBindConflictDialog(name: String, runnable: Runnable) {
        val builder = FLAlertDialog.Builder(this)
                .setMessage("此${name}已被其他帐号绑定，是否要将${name}绑定至本帐号，并解绑另一帐号?")
        builder.setPositiveButton("确定") { dialog, which ->
            Tracker.onClick(dialog, which)
            showBindConfirmDialog(name, runnable)
            dialog.dismiss()
        }
        builder.setNegativeButton("取消") { dialog, which ->
            Tracker.onClick(dialog, which)
            dialog.dismiss()
        }
        showAlertDialog(builder)
    }

    /**
     * Reached only when a phone is bound. The positive button opens ChangePhoneNumberActivity with
     * the full number and phoneBindState set to true.
     */
    private fun showChangePhoneNumberDialog() {
        val builder = FLAlertDialog.Builder(this)
                .setMessage("是否要更换手机号？")
        builder.setPositiveButton("确定") { dialog, which ->
            Tracker.onClick(dialog, which)
            val intent = Intent(this, ChangePhoneNumberActivity::class.java)
            intent.putExtra("phoneNumber", mobile)
            intent.putExtra("phoneBindState", true)
            startActivity(intent)
            dialog.dismiss()
        }
        builder.setNegativeButton("取消") { dialog, which ->
            Tracker.onClick(dialog, which)
            dialog.dismiss()
        }
        showAlertDialog(builder)
    }

    /**
     * This dialog has no cancel button and auto-dismiss is off, so it stays up until the positive
     * button is pressed.
     */
    private fun showUnregisterAppliedDialog() {
        val builder = FLAlertDialog.Builder(this)
                .setMessage("已成功申请注销")
                .setTitle("你的帐号将在14天后被注销，当前所有登录将被退出。在帐号正式注销前您仍可正常登录该帐号，若想注销申请，请联系小助手微信：example_helper。")
        builder.setPositiveButton("确定") { dialog, which ->
            Tracker.onClick(dialog, which)
            dialog.dismiss()
            // Dismissed first, then the app is reset and restarted, which ends this screen.
            FlipboardManager.instance.resetAppWithRestart(this)
        }
        builder.setAutoDismiss(false)
        showAlertDialog(builder)
    }

    /**
     * The unbind request, with the service key and the stored id, is sent only after the user
     * confirms.
     */
    private fun showUnbindConfirmDialog(name: String, service: String, oauthId: String) {
        val builder = FLAlertDialog.Builder(this)
                .setMessage("是否解除${name}绑定？")
        builder.setPositiveButton("确定") { dialog, which ->
            Tracker.onClick(dialog, which)
            unbindThirdPartyAccount(service, oauthId)
            dialog.dismiss()
        }
        builder.setNegativeButton("取消") { dialog, which ->
            Tracker.onClick(dialog, which)
            dialog.dismiss()
        }
        showAlertDialog(builder)
    }

    /**
     * The only path to unregisterAccount; the request is sent only from the positive button.
     */
    private fun showUnregisterConfirmDialog() {
        val builder = FLAlertDialog.Builder(this)
                .setMessage("是否继续注销帐号")
                .setTitle("注销帐号将无法登录示例阅读，您在示例阅读的所有数据将丢失。\n请确认是否继续注销？")
        builder.setPositiveButton("确定") { dialog, which ->
            Tracker.onClick(dialog, which)
            unregisterAccount()
            dialog.dismiss()
        }
        builder.setNegativeButton("取消") { dialog, which ->
            Tracker.onClick(dialog, which)
            dialog.dismiss()
        }
        showAlertDialog(builder)
    }

    /**
     * Mirrors bindThirdPartyAccount. On success it first calls logoutService for the service, then
     * darkens the row, clears its flag and relabels it to bind.
     */
    private fun unbindThirdPartyAccount(service: String, oauthId: String) {
        FlapClient.network.unbindSsoService(service, oauthId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : ObserverAdapter<Response>() {
            override fun onNext(response: Response) {
                if (response.success) {
                    toast(this@AccountSettingActivity, "解绑成功")
                    FlipboardManager.instance.logoutService(service)
                    when (service) {
                        "weibo" -> {
                            (findViewById<View>(R.id.ivWeibo) as ImageView).setImageResource(R.drawable.account_sina_dark)
                            weiboBound = false
                            (findViewById<View>(R.id.tvWeiboBind) as TextView).text = "点击绑定"
                        }
                        "qzone" -> {
                            (findViewById<View>(R.id.ivQQ) as ImageView).setImageResource(R.drawable.account_qq_dark)
                            qqBound = false
                            (findViewById<View>(R.id.tvQQBind) as TextView).text = "点击绑定"
                        }
                        "wechat" -> {
                            (findViewById<View>(R.id.ivWechat) as ImageView).setImageResource(R.drawable.account_wechat_dark)
                            wechatBound = false
                            (findViewById<View>(R.id.tvWxBind) as TextView).text = "点击绑定"
                        }
                    }
                } else {
                    toast(this@AccountSettingActivity, response.errormessage)
                }
            }

            override fun onError(e: Throwable) {
                e.printStackTrace()
                toast(this@AccountSettingActivity, "解绑失败")
                FlipboardActivity.log.info("unbindThirdPart error")
            }
        })
    }

    /**
     * 注销帐号
     */
    private fun unregisterAccount() {
        // No scheduler is set here. Failures are printed, and failures or a non-success response
        // show a toast on the main thread.
        FlapClient.unregisterAccount2().subscribe(Action1<FlipboardBaseResponse> { response ->
            if (response.success) {
                // On success the applied dialog follows, and it ends in an app reset and restart.
                showUnregisterAppliedDialog()
            } else {
                FlipboardManager.instance.runOnMainThread(Runnable { toast(this@AccountSettingActivity, "注销失败") })
            }
        }, Action1<Throwable> { throwable ->
            throwable.printStackTrace()
            FlipboardManager.instance.runOnMainThread(Runnable { toast(this@AccountSettingActivity, "注销失败") })
        })
    }

    /**
     * 绑定新浪微博
     */
    private fun bindWeiboAccount() {
        // The Weibo manager is given this activity before authorize2. Its SSO result comes back
        // through onActivityResult, and the handler is cleared in onDestroy.
        WeiboServiceManager.instance.setContext(this)
        WeiboServiceManager.instance.authorize2(this)
                .compose(BindTransformer.bindActivity(this))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SubscriberAdapter<Oauth2AccessToken>() {
                    override fun onNext(oauth2AccessToken: Oauth2AccessToken) {
                        // Stored before the check, so an unbind right after a successful bind uses
                        // this uid without a refresh.
                        weiboUid = oauth2AccessToken.uid
                        val bindRunnable = Runnable {
                            val token = WeiboServiceManager.instance.formatAccessToken(oauth2AccessToken)
                            bindThirdPartyAccount("weibo", weiboUid, "", token, true)
                        }
                        FlipboardManager.instance.checkSsoService("weibo", weiboUid, object : Flap.TypedResultObserver<SSOCheckResult> {
                            override fun notifySuccess(result: SSOCheckResult) {
                                if (result.exists) {
                                    FlipboardManager.instance.runOnMainThread(Runnable {
                                        showBindConflictDialog("微博", bindRunnable)
                                    })
                                } else {
                                    bindRunnable.run()
                                }
                            }

                            // As in the QQ flow, a failed check only writes the log line, with no
                            // toast and no bind.
                            override fun notifyFailure(msg: String) {
                                FlipboardActivity.log.info("requestWeChatStateError")
                            }
                        })
                    }

                    override fun onError(e: Throwable) {
                        e.printStackTrace()
                    }
                })
    }

    /**
     * Routes provider result screens back to their managers. QQ is tested first; a result that
     * matches neither check is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (QQServiceManager.instance.isQQResultOk(requestCode, resultCode)) {
            QQServiceManager.instance.handleActivityResult(requestCode, resultCode, data)
        } else if (WeiboServiceManager.instance.isSsoResultOk(requestCode, resultCode)) {
            WeiboServiceManager.instance.onAuthorizeResult(requestCode, resultCode, data)
        }
    }

    /**
     * Each provider row toggles on its flag: when bound it opens the unbind dialog with the stored
     * id, and when unbound it starts that provider's authorization.
     */
    override fun onClick(v: View) {
        Tracker.onClick(v)
        when (v.id) {
            R.id.lytChangeEmailPassword -> {
                // Opens AgentWebViewActivity on the URL returned by getKeyedString for this key.
                startActivity(AgentWebViewActivity.createIntent(this, FlipboardManager.instance.getKeyedString("https://mail.example/accounts/changePassword")))
            }

            R.id.tvUnregisterAccount -> {
                showUnregisterConfirmDialog()
            }

            R.id.lytChangePhoneNumber -> {
                // Users without a bound phone go straight to ChangePhoneNumberActivity with
                // phoneBindState false and no number; users with a bound phone confirm first.
                if (phoneBound) {
                    showChangePhoneNumberDialog()
                } else {
                    val intent = Intent(this@AccountSettingActivity, ChangePhoneNumberActivity::class.java)
                    intent.putExtra("phoneBindState", false);
                    startActivity(intent)
                }
            }

            R.id.lytBindWeibo -> {
                if (weiboBound) {
                    showUnbindConfirmDialog("微博", "weibo", weiboUid)
                } else {
                    bindWeiboAccount()
                }
            }

            R.id.lytBindQQ -> {
                if (qqBound) {
                    showUnbindConfirmDialog("QQ", "qzone", qqOpenId)
                } else {
                    bindQqAccount()
                }
            }

            R.id.lytBindWx -> {
                if (wechatBound) {
                    showUnbindConfirmDialog("微信", "wechat", wechatOpenId)
                } else {
                    // The WeChat manager's onDestroy sends WeChat the account-binding authorization
                    // request; its code comes back on tokenRequests, which wechatBindSubscription binds.
                    FlavorModule.getWeChatServiceManager(this)?.onDestroy()
                }
            }
        }
    }

    /**
     * Only wires the click listeners. Row contents come from refreshBoundServices in onResume,
     * which runs after onCreate.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_setting)
        findViewById<View>(R.id.lytChangePhoneNumber).setOnClickListener(this)
        findViewById<View>(R.id.lytChangeEmailPassword).setOnClickListener(this)
        findViewById<View>(R.id.lytBindWx).setOnClickListener(this)
        findViewById<View>(R.id.lytBindQQ).setOnClickListener(this)
        findViewById<View>(R.id.lytBindWeibo).setOnClickListener(this)
        findViewById<View>(R.id.tvUnregisterAccount).setOnClickListener(this)
    }

    /**
     * Releases the WeChat token subscription, and clears the QQ listener and Weibo handler that
     * the bind flows set on the shared manager instances.
     */
    override fun onDestroy() {
        super.onDestroy()
        wechatBindSubscription?.unsubscribe()
        QQServiceManager.instance.clearLoginListener()
        WeiboServiceManager.instance.clearSsoHandler()
    }

    /**
     * Runs on every return to this screen, so the rows are fetched again after coming back from
     * ChangePhoneNumberActivity or a provider's authorization screen.
     */
    override fun onResume() {
        super.onResume()
        refreshBoundServices()
    }
}
