/*
 * Edits one profile text value for a caller that opened it through start and waits for a result.
 * The caller's title, text and numeric type arrive as extras. The type picks the counter limit and
 * the length rule on submit: 0 allows 2 to 15 characters, 1 up to 100, and 3 from 2 to 25. A
 * valid, trimmed value goes back in the same intent with RESULT_OK, and any other type never
 * returns a result.
 */
package flipboard.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText

import butterknife.bindView

import com.google.android.material.textfield.TextInputLayout

import flipboard.cn.R
import flipboard.gui.FLToast
import flipboard.gui.actionbar.FLToolbar
import flipboard.toolbox.AndroidUtil
import flipboard.util.onClick

class ProfileEditActivity : FlipboardActivity() {

    /**
     * These are bound lazily by view id, so they must only be read after setContentView in
     * onCreate.
     */
    private val flToolbar: FLToolbar by bindView(R.id.toolbar)
    private val updateButton: View by bindView(R.id.update_button)
    private val editText: EditText by bindView(R.id.edit_text)
    private val textInputLayout: TextInputLayout by bindView(R.id.text_input)
    private val clearTextView: View by bindView(R.id.clear_text)

    /**
     * The range is inclusive: 1 character fails, 2 and 15 pass, 16 fails.
     */
    private fun isNicknameLengthValid(text: String): Boolean {
        return text.length in 2..15
    }

    private fun isSignatureLengthValid(text: String): Boolean {
        return text.length <= 100
    }

    private fun isIdentityLengthValid(text: String): Boolean {
        return text.length in 2..25
    }

    companion object {
        /**
         * The extra keys here must match the ones read in onCreate, and requestCode comes back to
         * the caller together with the edited text.
         */
        fun start(activity: FlipboardActivity, title: String, text: String, type: Int, requestCode: Int) {
            val intent = Intent(activity, ProfileEditActivity::class.java)
            intent.putExtra("extra.title", title)
            intent.putExtra("extra.text", text)
            intent.putExtra("extra.type", type)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.profile_edit)

        val updateText = intent.getStringExtra("extra.text")
        // If append throws NullPointerException, the same value is passed to setText instead.
        try {
            editText.append(updateText)
        } catch (e: NullPointerException) {
            editText.setText(updateText)
        }

        val updateTitle = intent.getStringExtra("extra.title")
        flToolbar.setTitle(updateTitle)

        // A missing type yields -1, which sets no counter limit and falls to the else branch on
        // submit, so the update button then does nothing.
        val type = intent.getIntExtra("extra.type", -1)
        when (type) {
            0 -> {
                // 昵称
                textInputLayout.setCounterMaxLength(15)
            }
            1 -> {
                // 个性签名
                textInputLayout.setCounterMaxLength(100)
            }
            3 -> {
                // 认证身份
                textInputLayout.setCounterMaxLength(25)
            }
        }

        updateButton.onClick {
            // Whitespace is trimmed at both ends before measuring: "  ab  " becomes "ab", length
            // 2, a valid nickname.
            val text = editText.text.trimStart().trimEnd().toString()
            var isInputValid = true
            when (type) {
                0 -> if (!isNicknameLengthValid(text)) {
                    FLToast.showFailureToast(this, "昵称最少为2个字符，最多为15个字符")
                    isInputValid = false
                }

                1 -> if (!isSignatureLengthValid(text)) {
                    FLToast.showFailureToast(this, "个性签名最多为100个字符")
                    isInputValid = false
                }

                3 -> if (!isIdentityLengthValid(text)) {
                    FLToast.showFailureToast(this, "认证身份最少为2个字符，最多为25个字符")
                    isInputValid = false
                }

                else -> isInputValid = false
            }

            if (isInputValid) {
                // The incoming intent is reused as the result, so title and type go back as well,
                // while extra.text is replaced by the trimmed value.
                intent.putExtra("extra.text", text)
                setResult(RESULT_OK, intent)
                AndroidUtil.hideSoftKeyboard(this)
                finish()
            }
        }

        clearTextView.onClick {
            editText.text.clear()
        }
    }

    override fun getPageName(): String = "profile_edit"
}
