/*
 * Shows a vertical publisher sign-in form that passes a username and password to a login callback
 * the caller supplies. Two links forward to find-password and register-publisher callbacks. After
 * init inflates the layout, onFinishInflate attaches one shared text watcher to both fields, so
 * the login button is enabled only while both fields are non-empty. A login can start from the
 * button or from the keyboard action on the password field, and both paths end in submitLogin.
 * Only the button path first checks touch tracking and the device-date cutoff.
 */
package flipboard.gui

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import butterknife.bindView

import com.bytedance.applog.tracker.Tracker

import flipboard.activities.AccountSelectionActivity
import flipboard.activities.FlipboardActivity
import flipboard.app.FlipboardApplication
import flipboard.cn.R
import flipboard.gui.dialog.FLAlertDialogFragment
import flipboard.service.FlipboardManager
import flipboard.util.AccountHelper
import flipboard.util.FlipboardUtil
import flipboard.util.onClick

class PublisherLoginFormView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {
    private val loginButton: IconButton by bindView(R.id.login_button)
    private val usernameField: TextView by bindView(R.id.login_username)
    private val passwordField: TextView by bindView(R.id.login_password)
    private val findPasswordTextView: TextView by bindView(R.id.find_password)
    private val registerPublisher: TextView by bindView(R.id.tv_register_publisher)
    /**
     * These link callbacks are nullable and invoked with a safe call, so a tap on a link with no
     * handler set does nothing.
     */
    private var handleRegisterPublisher: (() -> Unit)? = null
    fun setHandleRegisterPublisher(value: (() -> Unit)?) {
        handleRegisterPublisher = value
    }
    private var handleFindPassword: (() -> Unit)? = null
    fun setHandleFindPassword(value: (() -> Unit)?) {
        handleFindPassword = value
    }

    private val manager = FlipboardManager.instance

    override fun onFinishInflate() {
        super.onFinishInflate()
        setupListeners()
    }

    private fun setupListeners() {
        // A single watcher instance serves both fields, so an edit to either one re-evaluates both
        // lengths. For example, a username of 3 characters with an empty password leaves the
        // button disabled.
        val ourListener: TextWatcher = object : FLTextWatcherAdapter() {
            override fun afterTextChanged(s: Editable) {
                loginButton.isEnabled = usernameField.length() > 0 && passwordField.length() > 0
                if (loginButton.isEnabled) {
                    loginButton.setBackgroundResource(R.drawable.account_button_enabled)
                } else {
                    loginButton.setBackgroundResource(R.drawable.account_button_disabled)
                }
            }
        }
        usernameField.addTextChangedListener(ourListener)
        passwordField.addTextChangedListener(ourListener)
        // Submits on IME_ACTION_DONE or on any non-null key event, such as a hardware Enter key,
        // but only while the button is enabled. The action is consumed (returns true) even when
        // nothing is submitted.
        passwordField.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE || event != null) {
                if (loginButton.isEnabled) {
                    submitLogin()
                }
                true
            } else {
                false
            }
        }
        // The button starts disabled because the watcher runs only after a text change.
        loginButton.isEnabled = false
        loginButton.setOnClickListener {
            Tracker.onClick(it)
            if (manager.isTouchTracking) return@setOnClickListener
            val app = FlipboardApplication.instance
            // Without a valid device date, show a notice instead of logging in
            if (!app.isPastCutoff && context is FlipboardActivity) {
                val fragment = FLAlertDialogFragment()
                fragment.setPositiveTextRes(R.string.ok_button)
                fragment.setMessageRes(R.string.date_not_set)
                fragment.show((context as FragmentActivity).supportFragmentManager, "date")
                return@setOnClickListener
            }
            submitLogin()
        }


        findPasswordTextView.onClick {
            handleFindPassword?.invoke()
        }

        registerPublisher.onClick {
            handleRegisterPublisher?.invoke()
        }



        if (FlipboardUtil.isRtlLayoutForNewApi()) {
            usernameField.gravity = Gravity.RIGHT
            passwordField.gravity = Gravity.RIGHT
        }
    }

    private fun submitLogin() {
        // The sign-in tap is logged on every submission, including the keyboard path, before the
        // callback runs.
        AccountSelectionActivity.logSignInTap(true, AccountHelper.SignInMethod.flipboard)
        usernameField.clearFocus()
        passwordField.clearFocus()
        // The username is trimmed, but the password is passed verbatim, so leading or trailing
        // spaces stay part of it.
        val username = usernameField.text.trim().toString()
        val password = passwordField.text.toString()
        handleLogin(username, password)
    }

    /**
     * The default no-op ignores both arguments until setHandleLogin replaces it.
     */
    private var handleLogin: ((String, String) -> Unit) = { p1, p2 -> }
    fun setHandleLogin(value: ((String, String) -> Unit)) {
        handleLogin = value
    }

    init {
        orientation = LinearLayout.VERTICAL
        // The layout is attached directly to this view, which is what lets the bindView lookups
        // find its children.
        LayoutInflater.from(context).inflate(R.layout.publisher_login_form_view, this, true)

    }
}
