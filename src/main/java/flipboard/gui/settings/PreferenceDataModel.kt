/*
 * Wraps one SharedPreferences key together with the title, input hint and fallback summary used to
 * show it, and reads or writes that key with the getter and putter that match clazz. getValue and
 * setValue both branch on clazz, and the other accessors are built on them: getSummary reads
 * through getValue, setValueFromString parses text and then calls setValue, and resetToDefault
 * calls remove. A clazz outside Boolean, Float, Int, Long, String and Set gets no matching branch
 * in any of them.
 */
package flipboard.gui.settings

import android.content.SharedPreferences
import flipboard.toolbox.putBoolean2
import flipboard.toolbox.putFloat2
import flipboard.toolbox.putInt2
import flipboard.toolbox.putLong2
import flipboard.toolbox.putString2
import flipboard.toolbox.putStringSet2

class PreferenceDataModel<T>(
        val sharedPreferences: SharedPreferences,

        /**
         * 标题
         */
        val title: String,

        val inputHint: String,

        /**
         * 相应数据的key
         */
        val prefKey: String,

        val fallbackSummary: String,

        /**
         * 数据类型
         */
        val clazz: Class<T>
) {

    /**
     * Returns the stored value, or false, 0, 0f, 0L, "" or an empty set when the key is absent;
     * the when branch is picked by comparing clazz with each Class object.
     */
    fun getValue(): T {
        return when (clazz) {
            Boolean::class.java -> sharedPreferences.getBoolean(prefKey, false)
            Float::class.java -> sharedPreferences.getFloat(prefKey, 0f)
            Int::class.java -> sharedPreferences.getInt(prefKey, 0)
            Long::class.java -> sharedPreferences.getLong(prefKey, 0L)
            String::class.java -> sharedPreferences.getString(prefKey, "")
            Set::class.java -> sharedPreferences.getStringSet(prefKey, emptySet<String>())
            else -> Unit
        } as T
    }

    /**
     * Writes o under prefKey with the put*2 helper for clazz; for a clazz with no branch nothing
     * is written.
     */
    fun setValue(o: T) {
        when (clazz) {
            Boolean::class.java -> sharedPreferences.putBoolean2(prefKey, o as Boolean)
            Float::class.java -> sharedPreferences.putFloat2(prefKey, o as Float)
            Int::class.java -> sharedPreferences.putInt2(prefKey, o as Int)
            Long::class.java -> sharedPreferences.putLong2(prefKey, o as Long)
            String::class.java -> sharedPreferences.putString2(prefKey, o as String)
            Set::class.java -> sharedPreferences.putStringSet2(prefKey, o as Set<String>)
        }
    }

    /**
     * Deletes the key, so getValue then returns its type's default and getSummary falls back to
     * fallbackSummary.
     */
    fun remove() {
        sharedPreferences.edit().remove(prefKey).apply()
    }

    val key: String
        get() = prefKey

    fun getHint(): String = inputHint

    /** The stored value as text, or the fallback summary while nothing is stored. */
    fun getSummary(): String = getValue()?.toString()?.takeIf { it.isNotEmpty() } ?: fallbackSummary

    /**
     * Parses text in the form getValue().toString() gives (a set as comma-separated items) and
     * stores it; text that does not parse as the number type throws.
     */
    @Suppress("UNCHECKED_CAST")
    fun setValueFromString(text: String) {
        // A String clazz, or any other unmatched clazz, takes the else branch and passes the text
        // through unchanged.
        setValue(when (clazz) {
            // Only "true", in any letter case, gives true; every other text, including "", gives
            // false.
            Boolean::class.java -> text.toBoolean()
            Float::class.java -> text.toFloat()
            Int::class.java -> text.toInt()
            Long::class.java -> text.toLong()
            // Example: "[a, b,]" loses its brackets, splits into "a", " b", "", is trimmed, drops
            // the empty item and becomes the set {a, b}; "[]" becomes an empty set.
            Set::class.java -> text.removeSurrounding("[", "]").split(",").map { it.trim() }.filter { it.isNotEmpty() }.toSet()
            else -> text
        } as T)
    }

    /** The default is no stored value. */
    fun resetToDefault() {
        remove()
    }
}
