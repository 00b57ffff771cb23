/*
 * Tracks one-time hints in a private "hint_dialog" preferences file. When the ENABLED switch is
 * on, consumeHint returns true the first time a title is asked for and stores a false flag under a
 * key built from that title. With the switch off, every call returns false and nothing is written.
 */
package flipboard.service

import android.content.Context
import android.content.SharedPreferences
import flipboard.toolbox.putBoolean2
import flipboard.util.appContext

object HintManager {

    private const val ENABLED = false
    private const val KEY_COVERPAGE_RECOMMENDATION_SHOWN = "key.coverpage.recommendation.hint.shown"
    private const val KEY_COVERPAGE_RECOMMENDATION_COUNT = "key.coverpage.recommendation.hint.shown.count"
    private const val KEY_QUICK_BACK_HINT_SHOWN = "key.quick.back.hint.shown"
    private const val KEY_FOLLOW_TAB_HINT_SHOWN = "key.follow_tab_hint.shown"
    private const val KEY_SECTION_MANAGE_HINT_SHOWN = "key.section.manage_hint.shown"
    private const val KEY_COVERPAGE_SECTION_MANAGE_HINT_SHOWN = "key.coverpage.section.manage.hint.shown"
    private const val MAX_COUNT = 2

    val prefs: SharedPreferences by lazy {
        appContext().getSharedPreferences("hint_dialog", Context.MODE_PRIVATE)
    }

    fun consumeHint(title: String): Boolean {
        var consume = false
        if (ENABLED) {
            val key = "hint_cg_$title"
            // A missing key defaults to true, so a hint that has never been seen is consumed once
            // and then flagged.
            if (prefs.getBoolean(key, true)) {
                consume = true
                prefs.putBoolean2(key, false)
            }
        }

        return consume
    }

    fun reset() {
    }

    fun getPreferences(): SharedPreferences = prefs
}
