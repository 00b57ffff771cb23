/*
 * A vertical compound view that inflates its own username and password form and hands the entered
 * credentials to a handler the caller supplies. When inflation finishes, listeners are wired. A
 * shared text watcher enables the login button only while both fields are non-empty. Both the
 * keyboard action and the button lead to submitLogin, which logs the tap, clears focus, trims the
 * username and invokes handleLogin. A button click is ignored during touch tracking. Before the
 * app is past its cutoff, the click shows an alert instead of submitting. A separate link opens
 * the forgot-password page in a web view.
 */
package flipboard.gui

import android.app.Activity
import android.content.Context
import android.text.Editable
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import android.widget.TextView
import butterknife.bindView
import com.bytedance.applog.tracker.Tracker
import flipboard.activities.AccountSelectionActivity
import flipboard.activities.AgentWebViewActivity
import flipboard.activities.FlipboardActivity
import flipboard.app.FlipboardApplication
import flipboard.cn.R
import flipboard.gui.dialog.FLAlertDialogFragment
import flipboard.service.FlipboardManager
import flipboard.util.AccountHelper
import flipboard.util.FlipboardUtil
import flipboard.util.setOnClickAction

class LoginFormView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
        LinearLayout(context, attrs, defStyle) {
    private val loginButton: IconButton by bindView(R.id.login_button)
    private val usernameField: TextView by bindView(R.id.login_username)
    private val passwordField: TextView by bindView(R.id.login_password)
    private val findPasswordTextView: TextView by bindView(R.id.find_password)
    private val manager = FlipboardManager.instance

    /**
     * The default is a no-op, so a submit before setHandleLogin is called does nothing.
     */
    private var handleLogin: ((String, String) -> Unit) = { _, _ -> }
    fun setHandleLogin(value: ((String, String) -> Unit)) {
        handleLogin = value
    }

    init {
        orientation = LinearLayout.VERTICAL
        // attachToRoot is true, so the inflated children become direct children of this layout.
        LayoutInflater.from(context).inflate(R.layout.login_form_view, this, true)
    }

    fun setupListeners() {
        val textWatcher = object : FLTextWatcherAdapter() {
            override fun afterTextChanged(editable: Editable) {
                loginButton.isEnabled = usernameField.text.isNotEmpty() && passwordField.text.isNotEmpty()
                // 设置按钮背景
                if (loginButton.isEnabled) {
                    loginButton.setBackgroundResource(R.drawable.account_button_enabled)
                } else {
                    loginButton.setBackgroundResource(R.drawable.account_button_disabled)
                }
            }
        }
        // Both fields share one watcher, so an edit to either field re-checks both.
        usernameField.addTextChangedListener(textWatcher)
        passwordField.addTextChangedListener(textWatcher)

        passwordField.setOnEditorActionListener { _, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE || event != null) {
                if (loginButton.isEnabled) {
                    submitLogin()
                }
                true
            } else {
                false
            }
        }

        // Starts disabled because the watcher reacts only to later text changes.
        loginButton.isEnabled = false
        loginButton.setOnClickListener {
            Tracker.onClick(it)
            if (manager.isTouchTracking) {
                return@setOnClickListener
            }
            // The alert needs a FlipboardActivity for its fragment manager. In either branch, the
            // login is not submitted while the cutoff is not passed.
            if (!FlipboardApplication.instance.isPastCutoff && context is FlipboardActivity) {
                (context as? FlipboardActivity)?.let { flipboardActivity ->
                    FLAlertDialogFragment().apply {
                        setPositiveTextRes(R.string.ok_button)
                        setMessageRes(R.string.date_not_set)
                        show(flipboardActivity.supportFragmentManager, "date")
                    }
                }
                return@setOnClickListener
            }

            submitLogin()
        }

        findPasswordTextView.setOnClickAction {
            context.startActivity(
                AgentWebViewActivity.createIntent(
                    context as Activity,
                    manager.getKeyedString("https://accounts.example/accounts/forgotPassword")
                )
            )

        }

        if (FlipboardUtil.isRtlLayoutForNewApi()) {
            usernameField.gravity = Gravity.RIGHT
            passwordField.gravity = Gravity.RIGHT
        }
    }

    private fun submitLogin() {
        AccountSelectionActivity.logSignInTap(true, AccountHelper.SignInMethod.flipboard)
        usernameField.clearFocus()
        passwordField.clearFocus()
        // The username is trimmed of leading and trailing characters up to a space, so " bob\t"
        // becomes "bob". The password is passed untrimmed.
        val username = usernameField.text.toString().trim { it <= ' ' }
        val password = passwordField.text.toString()
        handleLogin.invoke(username, password)
    }

    public override fun onFinishInflate() {
        super.onFinishInflate()
        // Called when the view is inflated from XML, at which point the bound child views exist.
        setupListeners()
    }
}
