/*
 * Inserts a string into an EditText at the start of its current selection, which is the cursor
 * position when nothing is selected.
 */
package flipboard.util

import android.widget.EditText

class EditTextUtils {
    companion object {
        fun getSelectionStart(text: EditText): Int {
            return text.selectionStart
        }

        fun insertText(editText: EditText, string: String) {
            val start = getSelectionStart(editText)
            editText.text.insert(start, string)
        }
    }
}
