/*
 * One-call SharedPreferences writers. Each put overload opens an editor, stores one typed value
 * and calls apply(), which updates memory at once and writes to disk in the background without
 * reporting failure.
 */
package flipboard.toolbox

import android.content.SharedPreferences

fun SharedPreferences.put(key: String, value: Float) {
    this.edit().putFloat(key, value).apply()
}

fun SharedPreferences.put(key: String, value: Int) {
    this.edit().putInt(key, value).apply()
}

fun SharedPreferences.put(key: String, value: Long) {
    this.edit().putLong(key, value).apply()
}

fun SharedPreferences.put(key: String, value: String) {
    this.edit().putString(key, value).apply()
}

fun SharedPreferences.put(key: String, value: Set<String>) {
    this.edit().putStringSet(key, value).apply()
}

fun SharedPreferences.put(key: String, value: Boolean) {
    this.edit().putBoolean(key, value).apply()
}

/**
 * The suffixed names and putBoolean each forward to the put overload that matches their value
 * type, so the name picks the setter rather than inference.
 */
fun SharedPreferences.putFloat2(key: String, value: Float) = put(key, value)

fun SharedPreferences.putInt2(key: String, value: Int) = put(key, value)

fun SharedPreferences.putLong2(key: String, value: Long) = put(key, value)

fun SharedPreferences.putString2(key: String, value: String) = put(key, value)

fun SharedPreferences.putStringSet2(key: String, value: Set<String>) = put(key, value)

fun SharedPreferences.putBoolean2(key: String, value: Boolean) = put(key, value)

fun SharedPreferences.putBoolean(key: String, value: Boolean) = put(key, value)
