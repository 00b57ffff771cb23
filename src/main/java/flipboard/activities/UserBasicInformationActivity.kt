/*
 * Shows the user's collected personal data: a masked phone number and email, plus item counts for
 * personal info and third-party accounts. onCreate binds the views and click handlers, then
 * refreshCollectionStatus fills the texts, and it runs again on every onResume. When signed out,
 * fixed texts are set with no network call. When signed in, user info is fetched on an IO thread
 * and the callbacks update the views on the main thread. The pending request lives in
 * userInfoSubscription, which each refresh replaces and onDestroy cancels.
 */
package flipboard.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import flipboard.cn.R
import flipboard.model.UserInfo
import flipboard.model.UserService
import flipboard.service.FlapClient
import flipboard.service.FlipboardManager
import flipboard.toolbox.rx.ObserverAdapter
import flipboard.util.ActivityUtil

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.Subscription

/**
 * 用户基本信息处理说明页面
 */
class UserBasicInformationActivity : FlipboardActivity() {
    override fun getPageName(): String {
        return "userBasicInformation"
    }

    /**
     * Bound in onCreate; refreshCollectionStatus and the request callbacks write to these, so
     * neither may run before onCreate has assigned them.
     */
    private lateinit var tvPhoneContent: TextView
    private lateinit var tvEmailContent: TextView
    private lateinit var tvPhoneCollectionStatus: TextView
    private lateinit var tvEmailCollectionStatus: TextView
    private lateinit var tvPersonalInfoCollectionStatus: TextView
    private lateinit var tvThirdPartyCollectionStatus: TextView
    /**
     * Holds the latest user-info request so a new refresh or onDestroy can cancel it; null when
     * none was started or after destruction.
     */
    private var userInfoSubscription: Subscription? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_basic_information)

        tvPhoneContent = findViewById(R.id.tv_phone_content)
        tvEmailContent = findViewById(R.id.tv_email_content)
        tvPhoneCollectionStatus = findViewById(R.id.tv_phone_collection_status)
        tvEmailCollectionStatus = findViewById(R.id.tv_email_collection_status)
        tvPersonalInfoCollectionStatus = findViewById(R.id.tv_personal_info_collection_status)
        tvThirdPartyCollectionStatus = findViewById(R.id.tv_third_party_collection_status)

        findViewById<View>(R.id.btn_back_click_wrapper)?.setOnClickListener {
            finish()
        }

        // Signed-out users are sent to the login page tagged "personal_center"; signed-in users go
        // to account editing. The user is read at click time, so a sign-in done on another page
        // takes effect without recreating this one.
        findViewById<View>(R.id.card_personal_info)?.setOnClickListener {
            val user = FlipboardManager.instance.user
            if(user.hasNoFlipboardAccount()){
                ActivityUtil.showLoginPage(this, "personal_center", true)
            }else{
                ActivityUtil.openUpdateAccount(this)
            }
        }


        findViewById<View>(R.id.card_third_party_account)?.setOnClickListener {
            val user = FlipboardManager.instance.user
            if(user.hasNoFlipboardAccount()){
                ActivityUtil.showLoginPage(this, "personal_center", true)
            }else{
                startActivity(Intent(this, AccountSettingActivity::class.java))
            }
        }

        // Since onResume follows onCreate, a first open calls this twice; for a signed-in user the
        // second call cancels the first request and issues a new one.
        refreshCollectionStatus()
    }

    override fun onResume() {
        super.onResume()
        // 每次回到页面时刷新收集情况
        refreshCollectionStatus()
    }

    override fun onDestroy() {
        // Cancelling here keeps a reply that arrives after destruction from reaching the
        // callbacks, which write to this activity's views.
        userInfoSubscription?.unsubscribe()
        userInfoSubscription = null
        super.onDestroy()
    }

    fun refreshCollectionStatus() {
        val user = FlipboardManager.instance.user
        if (user.hasNoFlipboardAccount()) {
            // 未登录状态
            tvPhoneContent.visibility = View.GONE
            tvPhoneCollectionStatus.text = "收集情况: 未收集"
            tvEmailContent.visibility = View.GONE
            tvEmailCollectionStatus.text = "收集情况: 未收集"
            tvPersonalInfoCollectionStatus.text = "收集情况: 未登录"
            tvThirdPartyCollectionStatus.text = "收集情况: 未登录"
        } else {
            // 已登录状态
            // 基本功能，个人信息收集1条
            tvPersonalInfoCollectionStatus.text = "收集情况: 收集1条"

            // 获取用户信息
            val revision = user.copyUserState().getRevision()
            // The request runs on every resume while signed in; the callbacks write to the views
            // after the reply arrives, and a request still running from before is cancelled.
            userInfoSubscription?.unsubscribe()
            // The revision from the copied user state is sent with the request; subscribeOn runs
            // the call on the IO scheduler and observeOn moves onNext and onError onto the main
            // thread, where the view writes must happen.
            userInfoSubscription = FlapClient.getNetwork().userInfo(revision)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : ObserverAdapter<UserInfo>() {
                    override fun onNext(userInfo: UserInfo) {
                        // A null user in the reply only resets the third-party text; the phone and
                        // email views keep whatever the previous refresh showed.
                        val user = userInfo.get()
                        if (user != null) {
                            var hasPhone = false
                            var thirdPartyCount = 0

                            // 检查是否有手机号和邮箱
                            var flipboardService: UserService? = null
                            var hasWechat = false
                            var hasQzone = false

                            // Only entries named flipboard, wechat and qzone matter; if flipboard
                            // appears more than once the last one wins, and a null list is treated
                            // as empty.
                            for (service in user.myServices.orEmpty()) {
                                if (service.service == "flipboard") {
                                    flipboardService = service
                                } else if (service.service == "wechat") {
                                    hasWechat = true
                                } else if (service.service == "qzone") {
                                    hasQzone = true
                                }
                            }

                            // 检查手机号
                            if (flipboardService?.mobile != null && flipboardService.mobile.isNotEmpty()) {
                                hasPhone = true
                            }

                            // 统计收集条数：手机号和第三方平台
                            if (hasPhone) thirdPartyCount++
                            if (hasWechat) thirdPartyCount++
                            if (hasQzone) thirdPartyCount++

                            // 更新第三方平台收集情况
                            if (thirdPartyCount > 0) {
                                // The count includes the phone number as well as wechat and qzone,
                                // so it ranges from 0 to 3; for example, a user with a phone and
                                // wechat bound sees 收集2条.
                                tvThirdPartyCollectionStatus.text = "收集情况: 收集${thirdPartyCount}条"
                            } else {
                                tvThirdPartyCollectionStatus.text = "收集情况: 未收集"
                            }

                            // 更新手机号收集情况
                            var phoneContent = "****"
                            if (flipboardService?.mobile != null && flipboardService.mobile.isNotEmpty()) {
                                val mobile = flipboardService.mobile
                                // Masks by length: 11 or more characters keep the first 3 and
                                // everything from index 7, so 13812345678 becomes 138****5678; 8
                                // to 10 keep the first 3 and last 4, so 123456789 becomes
                                // 123****6789; 4 to 7 keep only the first 3; 1 to 3 show just
                                // ****.
                                phoneContent = if (mobile.length >= 11) {
                                    // 中国手机号脱敏：180****1234
                                    "${mobile.substring(0, 3)}****${mobile.substring(7)}"
                                } else if (mobile.length > 7) {
                                    // 其他格式：180****1234
                                    "${mobile.substring(0, 3)}****${mobile.substring(mobile.length - 4)}"
                                } else if (mobile.length > 3) {
                                    // 其他格式：180****
                                    "${mobile.substring(0, 3)}****"
                                } else {
                                    "****"
                                }
                                tvPhoneContent.visibility = View.VISIBLE
                                tvPhoneContent.text = "信息内容: $phoneContent"
                                tvPhoneCollectionStatus.text = "收集情况: 收集1条"
                            } else {
                                tvPhoneContent.visibility = View.GONE
                                tvPhoneCollectionStatus.text = "收集情况: 未收集"
                            }

                            // 更新邮箱收集情况
                            var emailContent = "****"
                            if (flipboardService?.email != null && flipboardService.email.isNotEmpty()) {
                                val email = flipboardService.email
                                emailContent = if (email.length > 6) {
                                    // 邮箱脱敏：ab****ef
                                    "${email.substring(0, 2)}****${email.substring(6)}"
                                } else {
                                    "****"
                                }
                                tvEmailContent.visibility = View.VISIBLE
                                tvEmailContent.text = "信息内容: $emailContent"
                                tvEmailCollectionStatus.text = "收集情况: 收集1条"
                            } else {
                                tvEmailContent.visibility = View.GONE
                                tvEmailCollectionStatus.text = "收集情况: 未收集"
                            }
                        } else {
                            // 无法获取用户信息
                            tvThirdPartyCollectionStatus.text = "收集情况: 未收集"
                        }
                    }

                    // Errors reset the phone, email and third-party texts to 未收集, but the personal
                    // info text keeps the 收集1条 set before the request.
                    override fun onError(e: Throwable) {
                        e.printStackTrace()
                        // 请求出错，显示默认状态并隐藏内容
                        tvPhoneContent.visibility = View.GONE
                        tvPhoneCollectionStatus.text = "收集情况: 未收集"
                        tvEmailContent.visibility = View.GONE
                        tvEmailCollectionStatus.text = "收集情况: 未收集"
                        tvThirdPartyCollectionStatus.text = "收集情况: 未收集"
                    }
                })
        }
    }
}
