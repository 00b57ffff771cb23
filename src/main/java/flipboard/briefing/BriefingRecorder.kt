/*
 * Stores a per-user flag in the private "briefing" preferences, marking that the current user has
 * seen the briefing.
 */
package flipboard.briefing

import android.content.Context
import flipboard.service.FlipboardManager
import flipboard.util.appContext

object BriefingRecorder {

    private val prefs = appContext().getSharedPreferences("briefing", Context.MODE_PRIVATE)

    @Suppress("RedundantSetter")
    var uidPrefix = "b_uid_"
        set

    /**
     * The key joins uidPrefix with the current uid, so changing uidPrefix moves later writes to a
     * new key.
     */
    private val uidKey: String
        get() = uidPrefix + FlipboardManager.instance.user.uid

    fun markBriefingSeen() {
        prefs.edit().putBoolean(uidKey, true).apply()
    }
}
