/*
 * Keeps a section-list tip flag and the last seen section list version in shared preferences.
 * checkShouldShowCategoryTip sets the flag when the server list version grows,
 * shouldShowSectionListTip reads it, and dismissSectionListTip clears it.
 */
package flipboard.service

import android.content.SharedPreferences

import rx.Observable

object TipManager {
    private val prefs: SharedPreferences = FlipboardManager.instance.sharedPreferences

    fun getPrefs(): SharedPreferences = prefs

    fun checkShouldShowCategoryTip(): Observable<Boolean> {
        // A pending flag short-circuits to true with no network call, until dismissSectionListTip
        // clears it.
        if (prefs.getBoolean("pref.key.should_show_section_list_tip", false)) {
            return Observable.just(true)
        }
        return FlapClient.getSectionList(1)
                .map { list ->
                    val shouldShow = list.version > prefs.getLong("pref.key.last_section_list_version", 0)
                    if (shouldShow) {
                        prefs.edit()
                                .putLong("pref.key.last_section_list_version", list.version)
                                .putBoolean("pref.key.should_show_section_list_tip", true)
                                .apply()
                    }
                    shouldShow
                }
    }

    fun shouldShowSectionListTip(): Boolean {
        return prefs.getBoolean("pref.key.should_show_section_list_tip", false)
    }

    fun dismissSectionListTip() {
        prefs.edit().putBoolean("pref.key.should_show_section_list_tip", false).apply()
    }
}
