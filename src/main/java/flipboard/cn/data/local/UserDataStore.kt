package flipboard.cn.data.local

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * The delegate yields one DataStore per process for the file "user_preferences"; all access must
 * go through this property to avoid opening the same file twice.
 */
internal val Context.userDataStore: DataStore<Preferences> by preferencesDataStore(name = "user_preferences")

/**
 * Top-level, non-suspending access to the same store, for SessionManager.
 */
internal fun Context.getDataStore(): DataStore<Preferences> = userDataStore
