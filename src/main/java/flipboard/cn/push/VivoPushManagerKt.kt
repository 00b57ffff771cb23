@file:JvmName("VivoPushManagerKt")

package flipboard.cn.push

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * Context 扩展，用于创建 DataStore
 */
private val Context.userDataStore: DataStore<Preferences> by preferencesDataStore(name = "user_preferences")
