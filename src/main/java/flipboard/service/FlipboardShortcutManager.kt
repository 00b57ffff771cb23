/*
 * Disables three launcher shortcuts by id through the platform ShortcutManager, and does nothing
 * on devices older than API 25, where that service is not available.
 */
package flipboard.service

import android.content.Context
import android.content.pm.ShortcutManager
import android.os.Build
import android.os.Build.VERSION_CODES
import androidx.annotation.RequiresApi

object FlipboardShortcutManager {

    private val DISABLED_SHORTCUT_IDS = listOf("worldHot", "today", "search")

    const val SHORTCUT_KEY = "short_cut"
    const val EXTRA_ID_KEY = "shortcut_extra_id"

    @RequiresApi(VERSION_CODES.N_MR1)
    fun disableShortcuts(context: Context) {
        // This runtime check still holds when callers ignore the annotation, and the safe call
        // covers a null system service.
        if (Build.VERSION.SDK_INT < VERSION_CODES.N_MR1) return
        val shortcutManager = context.getSystemService(ShortcutManager::class.java)
        shortcutManager?.disableShortcuts(DISABLED_SHORTCUT_IDS)
    }
}
