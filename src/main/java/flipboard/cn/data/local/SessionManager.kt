/*
 * Keeps the auth token in a Preferences DataStore and exposes it as a StateFlow. Calls to save and
 * clear write to the store, and the flow then emits the new value.
 */
package flipboard.cn.data.local

import android.content.Context

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey

import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

@Singleton
class SessionManager @Inject constructor(
    @ApplicationContext context: Context
) {
    // Use the top-level, non-suspending helper to get the DataStore instance.
    private val dataStore: DataStore<Preferences> = context.getDataStore()

    /**
     * Starts eagerly in its own IO scope, so it reads null until the first load finishes. Null
     * also means no token is stored.
     */
    val authToken: StateFlow<String?> = dataStore.data
        .map { preferences ->
            preferences[AUTH_TOKEN]
        }.stateIn(
            scope = CoroutineScope(Dispatchers.IO + SupervisorJob()),
            started = SharingStarted.Eagerly,
            initialValue = null
        )

    suspend fun saveAuthToken(token: String) {
        // The edit suspends until the change is persisted.
        dataStore.edit { preferences ->
            preferences[AUTH_TOKEN] = token
        }
    }

    suspend fun clearAuthToken() {
        // Removing the key makes authToken emit null.
        dataStore.edit { preferences ->
            preferences.remove(AUTH_TOKEN)
        }
    }

    companion object {
        /**
         * Renaming this key would orphan tokens already saved under it.
         */
        val AUTH_TOKEN = stringPreferencesKey("auth_token")
    }
}
