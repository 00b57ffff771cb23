/*
 * Provides a vertical sign-up form that inflates its own layout and wires email, password and
 * full-name fields to validators, one shared text watcher and focus listeners. Each text change
 * revalidates the fields that are not focused, passing each one's has-been-focused flag, then
 * enables the create button only when all three validators pass. A tap on the enabled button,
 * while the manager is not busy, logs the tap and hands the entered values to the handleRegister
 * callback, which by default does nothing.
 */
package flipboard.gui

import android.content.Context
import android.text.Editable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout

import butterknife.bindView

import com.rengwuxian.materialedittext.validation.METValidator

import flipboard.activities.AccountSelectionActivity
import flipboard.cn.R
import flipboard.service.FlipboardManager
import flipboard.util.AccountHelper

class RegisterFormView @JvmOverloads constructor(context: Context, attrs: AttributeSet?=null, defStyleAttr: Int=0) : LinearLayout(context, attrs, defStyleAttr) {
	private val createButton: IconButton by bindView(R.id.create_button)
	private val editPassword: FLEditText by bindView(R.id.create_account_edit_password)
	private val editEmail: FLEditText by bindView(R.id.create_account_edit_email)
	private val editFullname: FLEditText by bindView(R.id.create_account_edit_fullname)
	/**
	 * Set when a field first gains focus and never reset here; validateUnfocusedFields passes each
	 * flag to that field's validate call.
	 */
	internal var fullnameHasBeenFocused = false
	internal var emailHasBeenFocused = false
	internal var passwordHasBeenFocused = false
	private val flipboardManager = FlipboardManager.instance
	/**
	 * The host assigns this to run the registration; it gets the trimmed email and name and the
	 * untrimmed password.
	 */
	var handleRegister : (email: String, password: String, fullname: String)-> Unit = { _, _, _ -> }

	init {
		orientation = LinearLayout.VERTICAL
		val inflater = LayoutInflater.from(getContext())
		// Attaching to this view makes the inflated fields its children, where the bound fields
		// are looked up.
		inflater.inflate(R.layout.register_form_view, this, true)
	}

	override fun onFinishInflate() {
		super.onFinishInflate()
		// One watcher is shared by all three fields, so typing in any of them rechecks the other
		// fields and the button.
		val textWatcher = object : FLTextWatcherAdapter() {
			override fun afterTextChanged(text: Editable) {
				validateUnfocusedFields()
				updateCreateButton()
			}
		}
		editEmail.addTextChangedListener(textWatcher)
		editEmail.addValidator(object : METValidator("") {
			override fun isValid(text: CharSequence, isEmpty: Boolean): Boolean {
				// Input of only spaces is not empty, so it skips the required message and ends
				// with the invalid-email message.
				if (text.isNotEmpty()) {
					val email = text.toString().trim { it <= ' ' }
					// Needs an '@' that is not first, followed later by a '.' with at least two characters after it
					val at = email.indexOf('@')
					val dot = email.indexOf('.', at + 1)
					if (at > 0 && dot > at + 1 && dot < email.length - 2) {
						return true
					}
				} else {
					errorMessage = resources.getString(R.string.fl_account_reason_required)
					return false
				}
				errorMessage = resources.getString(R.string.fl_account_reason_invalid_email)
				return false
			}
		})
		editPassword.addTextChangedListener(textWatcher)
		editPassword.addValidator(object : METValidator("") {
			override fun isValid(text: CharSequence, isEmpty: Boolean): Boolean {
				if (text.isEmpty()) {
					errorMessage = resources.getString(R.string.fl_account_reason_required)
					return false
				}else if (text.length < 6) {
					errorMessage = resources.getString(R.string.password_minimum_length_info)
					return false
				}
				return true
			}
		})
		editFullname.addTextChangedListener(textWatcher)
		editFullname.addValidator(object : METValidator("") {
			override fun isValid(text: CharSequence, isEmpty: Boolean): Boolean {
				if (text.isEmpty()) {
					errorMessage = resources.getString(R.string.fl_account_reason_required)
					return false
				}else if (text.length > 64) {
					errorMessage = resources.getString(R.string.fl_account_reason_too_long)
					return false
				}
				return true
			}
		})
		// Sets the button state before the user has typed anything.
		updateCreateButton()
		createButton.setOnClickListener { submitRegistration() }
		editEmail.setOnFocusChangeListener { v, hasFocus -> onFocusChanged(v as FLEditText, hasFocus) }
		editFullname.setOnFocusChangeListener { v, hasFocus -> onFocusChanged(v as FLEditText, hasFocus) }
		editPassword.setOnFocusChangeListener { v, hasFocus -> onFocusChanged(v as FLEditText, hasFocus) }
	}

	fun onFocusChanged(editText: FLEditText, hasFocus: Boolean) {
		if (hasFocus) {
			when (editText.id) {
				R.id.create_account_edit_fullname -> fullnameHasBeenFocused = true
				R.id.create_account_edit_email -> emailHasBeenFocused = true
				R.id.create_account_edit_password -> {
					editPassword.setHelperText(null)
					passwordHasBeenFocused = true
				}
			}
			// Revalidates the field just left, which is now unfocused with its flag set.
			validateUnfocusedFields()
		}
	}

	private fun updateCreateButton() {
		// The && chain stops at the first failing field, so later fields are not validated in that
		// pass.
		val possible = editPassword.validate(false) && editEmail.validate(false) && editFullname.validate(false)
		createButton.isEnabled = possible
		if (possible) {
			createButton.setBackgroundResource(R.drawable.account_button_enabled)
		} else {
			createButton.setBackgroundResource(R.drawable.account_button_disabled)
		}
	}

	private fun validateUnfocusedFields() {
		// The focused field is skipped so it is not flagged while the user is still typing in it.
		if (!editFullname.isFocused) {
			editFullname.validate(fullnameHasBeenFocused)
		}
		if (!editEmail.isFocused) {
			editEmail.validate(emailHasBeenFocused)
		}
		if (!editPassword.isFocused) {
			editPassword.validate(passwordHasBeenFocused)
		}
	}

	private fun submitRegistration() {
		// Taps are ignored while the manager reports it is busy.
		if (!flipboardManager.isBusy()) {
			AccountSelectionActivity.logSignInTap(false, AccountHelper.SignInMethod.flipboard)
			val password = editPassword.text.toString()
			val email = editEmail.text.toString().trim { it <= ' ' }
			val fullname = editFullname.text.toString().trim { it <= ' ' }
			handleRegister.invoke(email, password, fullname)
		}
	}

}
