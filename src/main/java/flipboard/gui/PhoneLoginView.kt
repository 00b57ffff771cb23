/*
 * Builds a phone-number login form that inflates its own layout and collects a phone number, a
 * verification code and an optional invitation code. Watchers on the phone and code fields keep
 * the login button enabled and styled only while both inputs pass their checks. The captcha button
 * asks the service for a code through requestVerificationCode and reports the outcome on the main
 * thread. A login tap hands the three strings to the callback set through setLoginCallback, but
 * only once the privacy image has been toggled to selected.
 */
package flipboard.gui

import android.content.Context
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import butterknife.bindView

import flipboard.activities.AgentWebViewActivity
import flipboard.activities.FlipboardActivity
import flipboard.cn.R
import flipboard.model.FlapObjectResult
import flipboard.service.FlipboardManager
import flipboard.service.requestVerificationCode
import flipboard.toolbox.AndroidUtil
import flipboard.util.FlipboardUtil
import flipboard.util.Log
import flipboard.util.hide
import flipboard.util.setOnClick
import flipboard.util.show

import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1

/**
 * JvmOverloads generates the one-, two- and three-argument Java constructors, so the view can be
 * created from code or from XML.
 */
class PhoneLoginView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : LinearLayout(context, attrs, defStyle) {
    val log = Log.getLog("PhoneLoginView", FlipboardUtil.isCdnLogEnabled())
    /**
     * The safe cast yields null when the context is not a FlipboardActivity, and that null is what
     * the toast calls below receive.
     */
    private val flipboardActivity: FlipboardActivity?
        get() = context as? FlipboardActivity
    private val getCaptchaView by bindView<CountDownTextView>(R.id.get_captcha)
    private val phoneNumberView by bindView<TextView>(R.id.login_username)
    private val loginButton by bindView<View>(R.id.login_button)
    private val loginCodeTextView by bindView<FLEditText>(R.id.login_code)
    private val checkBox by bindView<CheckBox>(R.id.checkbox)
    private val privacyCheckBox by bindView<ImageView>(R.id.privacy_checkbox)
    private val viewLine by bindView<View>(R.id.view_line_code)
    private val edtInvitationCode by bindView<EditText>(R.id.edt_invitation_code)
    private val privacyTextView by bindView<TextView>(R.id.privacy_text)
    private val tvCheckbox by bindView<TextView>(R.id.tv_checkbox)
    /**
     * Mirrors the invitation checkbox; the label's click handler reads it to flip the box.
     */
    var mIsChecked: Boolean = false

    /**
     * Mirrors the privacy image's selected state, though the login handler reads isSelected
     * directly.
     */
    var mPrivacyIsChecked = false
    private var loginCallback: ((String, String, String) -> Unit)? = null
    /**
     * Arguments arrive as phone, code, invitation code; with a null callback a login tap does
     * nothing even after the terms are accepted.
     */
    fun setLoginCallback(value: ((String, String, String) -> Unit)?) {
        loginCallback = value
    }


    init {
        orientation = VERTICAL
        // attachToRoot is true, so the form's views become children of this layout, which the
        // bindView lookups depend on.
        LayoutInflater.from(context).inflate(R.layout.phone_login_form_view, this, true)
    }


    override fun onFinishInflate() {
        super.onFinishInflate()
        val privacyPolicy = SpannableStringBuilder("我同意并接受《服务条款》以及《隐私权政策》。")
        // Characters 6 up to 12 of the sentence are the six characters 《服务条款》, brackets included,
        // so this span makes that phrase the terms link.
        privacyPolicy.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                if (widget is TextView) {
                    widget.highlightColor = resources.getColor(android.R.color.transparent)
                }
                // When the config holds no terms URL, the tap opens nothing.
                val url = FlipboardManager.instance.getConfigSetting().TermsOfUseURLString
                if (url != null) {
                    (context as? FlipboardActivity)?.startActivity(AgentWebViewActivity.createIntent(context, url, "服务条款", true))
                }
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = resources.getColor(R.color.color_F52828)
                ds.isUnderlineText = false
                ds.clearShadowLayer()
            }
        }, 6, 12, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        // Characters 14 up to 21 cover the seven characters 《隐私权政策》, so this span is the
        // privacy-policy link.
        privacyPolicy.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                if (widget is TextView) {
                    widget.highlightColor = resources.getColor(android.R.color.transparent)
                }
                val url = FlipboardManager.instance.getConfigSetting().PrivacyPolicyURLString

                if (url != null) {
                    (context as? FlipboardActivity)?.startActivity(AgentWebViewActivity.createIntent(context, url, "隐私权政策", true))
                }
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = resources.getColor(R.color.color_F52828)
                ds.isUnderlineText = false
                ds.clearShadowLayer()
            }
        }, 14, 21, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        privacyTextView.text = privacyPolicy
        // Without LinkMovementMethod the text view would not pass taps to the ClickableSpan
        // onClick handlers.
        privacyTextView.movementMethod = LinkMovementMethod.getInstance()

        privacyCheckBox.setOnClickListener {
            // The image acts as a checkbox through its selected state, flipped on each tap.
            privacyCheckBox.isSelected = !privacyCheckBox.isSelected
            mPrivacyIsChecked = privacyCheckBox.isSelected
        }
        loginButton.setOnClick {
            val username = phoneNumberView.text.toString()
            val code = loginCodeTextView.text.toString()
            val invitationCode = edtInvitationCode.text.toString()
            if (privacyCheckBox.isSelected) {
                loginCallback?.invoke(username, code, invitationCode)
            } else {
                FLToast.showFailureToast(flipboardActivity, "请先阅读并勾选用户协议")
            }
        }

        // 动态设置按钮状态
        val phoneEditWatcher = object : FLTextWatcherAdapter() {
            override fun afterTextChanged(s: Editable) {
                // The button is enabled only when the phone passes isPhoneNumber and the code is
                // non-empty; the !! throws if the code field's text is null.
                loginButton.isEnabled = AndroidUtil.isPhoneNumber(phoneNumberView.text.toString())
                        && loginCodeTextView.text!!.isNotEmpty()

                if (loginButton.isEnabled) {
                    loginButton.setBackgroundResource(R.drawable.account_button_enabled)
                } else {
                    loginButton.setBackgroundResource(R.drawable.account_button_disabled)
                }
            }
        }
        // One watcher serves both fields, so an edit to either re-evaluates the button.
        phoneNumberView.addTextChangedListener(phoneEditWatcher)
        loginCodeTextView.addTextChangedListener(phoneEditWatcher)

        getCaptchaView.setClickChecker {
            val phoneText = phoneNumberView.text
            // A 10-digit entry fails the length test and shows the error toast without calling
            // isPhoneNumber; null text counts as length 0. The boolean is returned to
            // CountDownTextView.
            if ((phoneText?.length ?: 0) < 11 || !AndroidUtil.isPhoneNumber(phoneText)) {
                FLToast.showFailureToast(flipboardActivity, "手机号码格式错误，请修改")
                false
            } else {
                true
            }
        }

        getCaptchaView.setOnClick {
            val phone = phoneNumberView.text
            // The number is validated again here, independently of the click checker.
            if (AndroidUtil.isPhoneNumber(phone)) {
                AndroidUtil.hideSoftKeyboard(flipboardActivity)
                var callback: rx.Observable<FlapObjectResult<String>> = phone.toString().requestVerificationCode()
                // observeOn moves both handlers to the main thread, where the toasts are shown. A
                // result with success false shows the server's displaymessage, while a thrown
                // error shows a generic retry message.
                callback.observeOn(AndroidSchedulers.mainThread()).subscribe(Action1 {
                    if (it.success) {
                        FLToast.showSuccessToast(flipboardActivity, "验证码发送完成，请注意查收")
                    } else {
                        FLToast.showFailureToast(flipboardActivity, it.displaymessage)
                    }
                }, Action1 {
                    it.printStackTrace()
                    FLToast.showFailureToast(flipboardActivity, "发送失败，请稍后重试")
                })
            } else {
                FLToast.showFailureToast(flipboardActivity, "手机号码格式错误，请修改")
            }
        }
        // Checking the box shows and enables the invitation field and focuses it; unchecking hides
        // and disables it but leaves its text, which a later login still sends.
        checkBox.setOnCheckedChangeListener { _, isChecked ->
            mIsChecked = isChecked
            if (isChecked) {
                tvCheckbox.text = "请输入邀请码："
                tvCheckbox.setTextColor(context.resources.getColor(R.color.black))
                viewLine.show()
                edtInvitationCode.show()
                edtInvitationCode.isEnabled = true
                edtInvitationCode.isFocusableInTouchMode = true
                edtInvitationCode.requestFocus()
                edtInvitationCode.isFocusable = true
            } else {
                tvCheckbox.text = "我有邀请码"
                tvCheckbox.setTextColor(context.resources.getColor(R.color.color_A3A3A3))
                viewLine.hide()
                edtInvitationCode.hide()
                edtInvitationCode.isEnabled = false
                edtInvitationCode.isFocusableInTouchMode = false
            }
        }
        // Setting isChecked on the box fires the listener above, so tapping the label behaves like
        // tapping the box.
        tvCheckbox.setOnClickListener { checkBox.isChecked = !mIsChecked }
    }
}
