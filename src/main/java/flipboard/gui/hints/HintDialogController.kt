/*
 * Exposes one app-wide private preferences file, opened only when first read.
 */
package flipboard.gui.hints

import android.content.Context
import android.content.SharedPreferences
import flipboard.util.appContext

object HintDialogController {
    /**
     * Default lazy is synchronized, so concurrent first reads share one instance.
     */
    val SP: SharedPreferences by lazy {
        appContext().getSharedPreferences("hint_dialog", Context.MODE_PRIVATE)
    }
}
