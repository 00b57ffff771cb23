@file:JvmName("XiaomiPushManagerKt")

package flipboard.cn.push

import android.content.Context

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * DataStore 扩展属性（用于持久化推送别名）
 */
internal val Context.userDataStore: DataStore<Preferences> by preferencesDataStore(name = "user_preferences")
