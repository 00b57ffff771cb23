/*
 * Builds a vertical registration form from a layout, checks what the user typed, and passes the
 * entered username and password to a callback supplied by the caller. Any text change in the three
 * fields re-checks whether the register button is enabled. A click then checks, in order, a
 * manager flag, an application cutoff flag and three password rules. Only when all of them pass
 * does it call submitRegistration, which hands the trimmed username and the untrimmed password to
 * the handler. Two toggles switch each password field between masked and plain display, and a tip
 * view calls an optional skip handler.
 */
package flipboard.gui

import android.content.Context
import android.text.Editable
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.ToggleButton

import butterknife.bindView

import com.bytedance.applog.tracker.Tracker

import flipboard.activities.FlipboardActivity
import flipboard.app.FlipboardApplication
import flipboard.cn.R
import flipboard.gui.dialog.FLAlertDialogFragment
import flipboard.service.FlipboardManager
import flipboard.toolbox.AndroidUtil
import flipboard.util.FlipboardUtil
import flipboard.util.setClickAction

class PublisherRegisterFormView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    /**
     * Shared manager singleton; only its touch-tracking flag is read here, to ignore register
     * clicks while that flag is set.
     */
    private val flipboardManager = FlipboardManager.instance

    /**
     * These views are bound lazily by id, so they resolve only after init has inflated the layout
     * into this view.
     */
    private val registerButton: IconButton by bindView(R.id.register_button)
    private val usernameField: TextView by bindView(R.id.register_username)
    private val passwordField: TextView by bindView(R.id.register_password)
    private val passwordAgainField: TextView by bindView(R.id.register_password_again)
    private val tvSkipLoginTip: TextView by bindView(R.id.tv_login_tip)

    private val toggleShowPassword: ToggleButton by bindView(R.id.toggle_show_password)
    private val toggleShowPasswordAgain: ToggleButton by bindView(R.id.toggle_show_password_again)

    /**
     * Defaults to a no-op, so a submit that passes every check does nothing until
     * setHandleRegister has been called.
     */
    private var handleRegister: (username: String, password: String) -> Unit = { _, _ -> }
    fun setHandleRegister(value: (username: String, password: String) -> Unit) {
        handleRegister = value
    }
    /**
     * Nullable; while it is null, a tap on the skip tip does nothing.
     */
    private var handleSkipLoginPage: (() -> Unit)? = null
    fun setHandleSkipLoginPage(value: (() -> Unit)?) {
        handleSkipLoginPage = value
    }

    init {
        orientation = LinearLayout.VERTICAL
        // With attachToRoot set to true, the inflated children become children of this
        // LinearLayout, which is where the bound ids are looked up.
        LayoutInflater.from(context).inflate(R.layout.publisher_register_form_view, this, true)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Listeners are wired here, and Android makes this call when the view is inflated from
        // XML.
        initView()
    }

    private fun initView() {
        // 注册按钮的触发登录时机
        val watcher = object : FLTextWatcherAdapter() {
            // The button is enabled only when all three fields are non-empty. For example,
            // username "a", password "x" and an empty confirm field leave it disabled.
            override fun afterTextChanged(s: Editable) {
                registerButton.isEnabled = !(usernameField.text.isEmpty() or
                        passwordField.text.isEmpty() or passwordAgainField.text.isEmpty())
                if (registerButton.isEnabled) {
                    registerButton.setBackgroundResource(R.drawable.account_button_enabled)
                } else {
                    registerButton.setBackgroundResource(R.drawable.account_button_disabled)
                }
            }
        }

        // One watcher is shared by all three fields, so editing any of them re-checks the same
        // condition.
        usernameField.addTextChangedListener(watcher)
        passwordField.addTextChangedListener(watcher)
        passwordAgainField.addTextChangedListener(watcher)
        // The button starts disabled because the watcher runs only on text changes, not on the
        // initial empty state.
        registerButton.isEnabled = false
        registerButton.setOnClickListener { view ->
            Tracker.onClick(view)
            // Returns before any checks while the touch-tracking flag is set.
            if (flipboardManager.isTouchTracking) {
                return@setOnClickListener
            }
            // When the cutoff flag is not set and the host is a FlipboardActivity, an OK-only
            // alert tagged "date" is shown instead of registering.
            if (!FlipboardApplication.instance.isPastCutoff && context is FlipboardActivity) {
                val fragment = FLAlertDialogFragment()
                fragment.setPositiveTextRes(R.string.ok_button)
                fragment.setMessageRes(R.string.date_not_set)
                fragment.show((context as FlipboardActivity).supportFragmentManager, "date")
            } else {
                // hide soft input window
                AndroidUtil.hideSoftInput(context as FlipboardActivity)
                // check passwords match
                if (passwordField.text.toString() != passwordAgainField.text.toString()) {
                    // The match check comes first, so a mismatch is reported before length or
                    // strength; the two strings are compared exactly, without trimming.
                    FLToast.showFailureToast(context as FlipboardActivity,
                            "\u4e24\u6b21\u5bc6\u7801\u8f93\u5165\u4e0d\u4e00\u81f4")
                } else if (passwordField.text.length < 8) {
                    // Length is counted in characters of the first field: 7 characters stops here,
                    // 8 moves on to the strength check.
                    FLToast.showFailureToast(context as FlipboardActivity,
                            "\u5bc6\u7801\u81f3\u5c118\u4f4d\u6570\uff0c\u9700\u8981\u5305\u542b\u5b57\u6bcd\u5927\u5c0f\u5199\u548c\u6570\u5b57")
                } else if (!FlipboardUtil.isStrongPassword(passwordField.text.toString())) {
                    // Reached only with matching passwords of at least 8 characters; the strength
                    // rule itself lives in FlipboardUtil.isStrongPassword.
                    FLToast.showFailureToast(context as FlipboardActivity,
                            "\u5bc6\u7801\u5fc5\u987b\u5305\u542b\u5927\u5c0f\u5199\u5b57\u6bcd\u53ca\u6570\u5b57")
                } else {
                    // Runs only when every check above has passed.
                    submitRegistration()
                }
            }
        }

        tvSkipLoginTip.setClickAction {
            handleSkipLoginPage?.invoke()
        }

        toggleShowPassword.setOnCheckedChangeListener { button, isChecked ->
            Tracker.onCheckedChanged(button, isChecked)
            if (isChecked) {
                // Checked shows the characters as plain text; unchecked restores dot masking.
                passwordField.transformationMethod =HideReturnsTransformationMethod.getInstance()
            } else {
                passwordField.transformationMethod = PasswordTransformationMethod.getInstance()
            }
        }

        toggleShowPasswordAgain.setOnCheckedChangeListener { button, isChecked ->
            Tracker.onCheckedChanged(button, isChecked)
            if (isChecked) {
                passwordAgainField.transformationMethod = HideReturnsTransformationMethod.getInstance()
            } else {
                passwordAgainField.transformationMethod = PasswordTransformationMethod.getInstance()
            }
        }        // RTL
        // Only the username and first password fields are right-aligned; the confirm field keeps
        // its gravity.
        if (FlipboardUtil.isRtlLayoutForNewApi()) {
            usernameField.gravity = Gravity.RIGHT
            passwordField.gravity = Gravity.RIGHT
        }
    }

    private fun submitRegistration() {
        // Focus is cleared from all three fields before the handler runs.
        usernameField.clearFocus()
        passwordField.clearFocus()
        passwordAgainField.clearFocus()

        val email = usernameField.text.toString().trim { it <= ' ' }
        val password = passwordField.text.toString()
        handleRegister(email, password)
    }
}
