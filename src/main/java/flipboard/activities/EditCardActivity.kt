/*
 * Lets the user type card text and hands it back to the caller through the activity result. A
 * caller builds the launch intent with createIntent, which fills the hint and input extras.
 * onCreate prefills the field from those extras, and submitInput writes the text back under the
 * same input key. Both keys live in the companion object, so the caller can read the result with
 * getInputExtraKey.
 */
package flipboard.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView

import butterknife.bindView

import flipboard.cn.R

class EditCardActivity : FlipboardActivity() {
    override fun getPageName(): String {
        return "edit_card"
    }

    val closeView by bindView<ImageView>(R.id.close)
    val editView by bindView<EditText>(R.id.edit)
    val editDoneView by bindView<View>(R.id.ok)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_edit_card)

        var editInput = intent.getStringExtra(inputExtraKey)
        // A null or empty input shows the hint instead, so passing both as null leaves the field
        // blank with the layout's own hint.
        if (TextUtils.isEmpty(editInput)) {
            val hint = intent.getStringExtra(hintExtraKey)
            if (hint != null) {
                editView.hint = hint
            }
        } else {
            editView.setText(editInput)
        }
        closeView.setColorFilter(Color.GRAY)
        closeView.setOnClickListener {
            finish()
        }
        editDoneView.setOnClickListener {
            submitInput()
        }
        // The soft keyboard is requested 1000 ms after creation rather than immediately.
        editView.postDelayed(object : Runnable {
            override fun run() {
                val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputManager.showSoftInput(editView, InputMethodManager.SHOW_IMPLICIT)
            }
        }, 1000)
    }

    fun submitInput() {
        // Empty text ends the activity without calling setResult, so the caller receives
        // RESULT_CANCELED rather than an empty string.
        if (TextUtils.isEmpty(editView.text)) {
            finish()
            return
        }
        var intent = Intent()
        intent.putExtra(inputExtraKey, editView.text.toString())
        setResult(RESULT_OK, intent)
        finish()
    }

    companion object {
        fun getHintExtraKey(): String {
            return hintExtraKey
        }

        fun getInputExtraKey(): String {
            return inputExtraKey
        }

        private var hintExtraKey = "extra_hint"
        private var inputExtraKey = "extra_input"
        fun createIntent(context: Activity, hintTxt: String?, inputTxt: String?): Intent {
            val intent = Intent(context, EditCardActivity::class.java)
            intent.run {
                putExtra(hintExtraKey, hintTxt)
                putExtra(inputExtraKey, inputTxt)
            }
            return intent
        }
    }
}
