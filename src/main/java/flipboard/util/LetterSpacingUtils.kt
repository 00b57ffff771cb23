/*
 * Sets a fixed letter spacing of 0.075 em on a TextView.
 */
package flipboard.util

import android.widget.TextView

class LetterSpacingUtils {
    companion object {

        fun applyLetterSpacing(textView: TextView) {
            textView.letterSpacing = 0.075f
        }
    }

}
