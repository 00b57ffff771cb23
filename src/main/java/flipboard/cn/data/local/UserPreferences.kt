/*
 * Keeps a signed-in user's profile and the app's settings in a preferences DataStore and exposes
 * them as flows. Each read is a flow mapped from userDataStore.data, and each write is a suspend
 * edit of one or more keys. A cached UserData lives in a MutableStateFlow. A collector launched in
 * the application scope rebuilds it after every store change, and several setters also patch it
 * right after writing. Provider binding reads only that cache, so it does nothing until the
 * collector has produced a value. clearUserData wipes every key, settings included, and sets the
 * cache to null.
 */
package flipboard.cn.data.local

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import dagger.hilt.android.qualifiers.ApplicationContext
import flipboard.cn.di.ApplicationScope
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * As a singleton the init block runs once, so only one collector feeds _userData for the life of
 * the application scope.
 */
@Singleton
class UserPreferences @Inject constructor(
    @ApplicationContext private val context: Context,
    @ApplicationScope private val applicationScope: CoroutineScope
) {
    /**
     * The string names are the keys on disk, so renaming one makes any value already saved under
     * the old name unreachable.
     */
    companion object {
        internal val USER_ID = stringPreferencesKey("user_id")
        internal val USER_NAME = stringPreferencesKey("user_name")
        internal val ACCESS_TOKEN = stringPreferencesKey("access_token")
        internal val AVATAR_URL = stringPreferencesKey("avatar_url")
        internal val PHONE = stringPreferencesKey("phone")
        internal val EMAIL = stringPreferencesKey("email")
        internal val SIGNATURE = stringPreferencesKey("signature")
        internal val GENDER = intPreferencesKey("gender")
        internal val DOB = stringPreferencesKey("dob")
        internal val PROVIDER = stringSetPreferencesKey("provider")
        /**
         * The like and collect counts are stored as strings, not ints, and go straight into
         * UserData as stored.
         */
        internal val LIKE_COUNT = stringPreferencesKey("likeCount")
        internal val COLLECT_COUNT = stringPreferencesKey("collectCount")
        internal val DEVICE_INFO_ACCESS_COUNT = intPreferencesKey("device_info_access_count")
        internal val RECEIVE_PERSONAL_CONTENT = booleanPreferencesKey("key_receive_personal_content")
        internal val RECEIVE_PERSONAL_ADVERTISE = booleanPreferencesKey("key_receive_personal_advertise")
        internal val RECEIVE_PUSH_NOTIFICATIONS = booleanPreferencesKey("key_receive_push_notifications")
        internal val PERSONALIZED_PUSH = booleanPreferencesKey("key_personalized_push")
        internal val EDITORS_PICKS_PUSH = booleanPreferencesKey("key_editors_picks_push")
        internal val SYSTEM_NOTIFICATION = booleanPreferencesKey("key_system_notification")
        internal val PUSH_ALIAS = stringPreferencesKey("push_alias")
        internal val WEBVIEW_THEME = stringPreferencesKey("webview_theme")
        internal val PRIVACY_AGREED = booleanPreferencesKey("privacy_agreed")
    }

    /**
     * Each of these flows emits again on every store change, even changes to unrelated keys. A
     * flow yields null while its key is absent.
     */
    val userId = context.userDataStore.data.map { it[USER_ID] }
    val userName = context.userDataStore.data.map { it[USER_NAME] }
    val accessToken = context.userDataStore.data.map { it[ACCESS_TOKEN] }
    val avatarUrl = context.userDataStore.data.map { it[AVATAR_URL] }
    /**
     * This reads 0 until incrementDeviceInfoAccessCount first runs, and again after clearUserData.
     */
    val deviceInfoAccessCount = context.userDataStore.data.map { it[DEVICE_INFO_ACCESS_COUNT] ?: 0 }

    /**
     * The cache stays null until the store holds an id, a token and a name. clearUserData sets it
     * back to null.
     */
    internal val _userData = MutableStateFlow<UserData?>(null)
    val userData: Flow<UserData?> = _userData.asStateFlow()

    init {
        // Keep the in-memory user data in sync with the stored preferences
        applicationScope.launch {
            // This collection runs for the whole life of the application scope. Every DataStore
            // change, including writes from saveUserData, rebuilds the full UserData, so fields
            // written without a local copy still reach userData. A store without an id, token and
            // name (logged out) leaves the value as it is.
            context.userDataStore.data.collect { preferences ->
                _userData.value = UserData(
                    id = preferences[USER_ID] ?: return@collect,
                    accessToken = preferences[ACCESS_TOKEN] ?: return@collect,
                    name = preferences[USER_NAME] ?: return@collect,
                    phone = preferences[PHONE],
                    email = preferences[EMAIL],
                    avatarUrl = preferences[AVATAR_URL],
                    signature = preferences[SIGNATURE],
                    gender = preferences[GENDER],
                    dob = preferences[DOB],
                    provider = preferences[PROVIDER],
                    likeCount = preferences[LIKE_COUNT],
                    collectCount = preferences[COLLECT_COUNT]
                )
            }
        }
    }

    /**
     * Both a missing token and an empty one count as logged out.
     */
    val isLoggedIn = accessToken.map { !it.isNullOrEmpty() }

    /**
     * A null optional argument leaves the earlier stored value in place, so this call cannot
     * remove an avatar, phone or email. The cache is not touched here; the collector rebuilds it
     * from the new store contents.
     */
    suspend fun saveUserData(id: String, name: String, accessToken: String, avatarUrl: String? = null, phone: String? = null, email: String? = null) {
        context.userDataStore.edit { preferences ->
            preferences[USER_ID] = id
            preferences[USER_NAME] = name
            preferences[ACCESS_TOKEN] = accessToken
            avatarUrl?.let { preferences[AVATAR_URL] = it }
            phone?.let { preferences[PHONE] = it }
            email?.let { preferences[EMAIL] = it }
        }
    }

    /**
     * No token is written here. If the store has none yet, the collector returns early and
     * userData keeps its old value even though the keys were saved.
     */
    suspend fun saveUserFullData(
        id: String,
        name: String,
        avatarUrl: String? = null,
        phone: String? = null,
        email: String? = null,
        dob: String? = null,
        signature: String? = null,
        gender: Int? = null,
        provider: Set<String>? = null,
        likeCount: String? = null,
        collectCount: String? = null
    ) {
        context.userDataStore.edit { preferences ->
            preferences[USER_ID] = id
            preferences[USER_NAME] = name
            avatarUrl?.let { preferences[AVATAR_URL] = it }
            phone?.let { preferences[PHONE] = it }
            email?.let { preferences[EMAIL] = it }
            dob?.let { preferences[DOB] = it }
            signature?.let { preferences[SIGNATURE] = it }
            gender?.let { preferences[GENDER] = it }
            provider?.let { preferences[PROVIDER] = it }
            likeCount?.let { preferences[LIKE_COUNT] = it }
            collectCount?.let { preferences[COLLECT_COUNT] = it }
        }
    }

    suspend fun saveUserName(value: String) {
        context.userDataStore.edit { preferences ->
            preferences[USER_NAME] = value
        }
        // The copy applies only when a cache exists. The collector also rebuilds the cache after
        // this edit, and both paths end with the same name.
        _userData.value = _userData.value?.copy(name = value)
    }

    suspend fun saveUserSignature(value: String) {
        context.userDataStore.edit { preferences ->
            preferences[SIGNATURE] = value
        }
        _userData.value = _userData.value?.copy(signature = value)
    }

    suspend fun saveAvatarUrl(value: String) {
        context.userDataStore.edit { preferences ->
            preferences[AVATAR_URL] = value
        }
        _userData.value = _userData.value?.copy(avatarUrl = value)
    }

    /**
     * value.toInt() runs inside the edit transform, so a non-numeric string throws and nothing is
     * written. For example, "2" is stored as 2.
     */
    suspend fun saveUserGender(value: String) {
        context.userDataStore.edit { preferences ->
            preferences[GENDER] = value.toInt()
        }
        _userData.value = _userData.value?.copy(gender = value.toInt())
    }

    suspend fun saveUserDob(value: String) {
        context.userDataStore.edit { preferences ->
            preferences[DOB] = value
        }
        _userData.value = _userData.value?.copy(dob = value)
    }

    /**
     * The read and the write happen in one edit, and DataStore runs edits one at a time, so two
     * concurrent calls give +2. For example, absent becomes 0 + 1 = 1.
     */
    suspend fun incrementDeviceInfoAccessCount() {
        context.userDataStore.edit { preferences ->
            val current = preferences[DEVICE_INFO_ACCESS_COUNT] ?: 0
            preferences[DEVICE_INFO_ACCESS_COUNT] = current + 1
        }
    }

    /**
     * The call returns without writing if no cached user exists. For example, with providers
     * {"a"}, passing "b" stores {"a", "b"}, and passing "a" then stores {"b"}. The whole set is
     * replaced each time.
     */
    suspend fun saveBindStatus(provider: String) {
        // Toggles the binding: a provider that is not bound is added, a bound one is removed.
        if (!isBound(provider)) {
            val newProviders = addProvider(_userData.value ?: return, provider)
            context.userDataStore.edit { preferences ->
                preferences[PROVIDER] = newProviders
            }
            _userData.value = _userData.value?.copy(provider = newProviders)
        } else {
            val newProviders = removeProvider(_userData.value ?: return, provider)
            context.userDataStore.edit { preferences ->
                preferences[PROVIDER] = newProviders
            }
            _userData.value = _userData.value?.copy(provider = newProviders)
        }
    }

    /**
     * A null provider set counts as empty, and adding a name already present changes nothing. The
     * result is a new set, so the cached UserData is not changed in place.
     */
    fun addProvider(userData: UserData, newProvider: String): Set<String> {
        val existingProviders = userData.provider.orEmpty().toMutableSet()
        existingProviders.add(newProvider)
        return existingProviders
    }

    /**
     * Removing a name that isn't in the set returns an equal copy of it.
     */
    fun removeProvider(userData: UserData, providerToRemove: String): Set<String> {
        val existingProviders = userData.provider.orEmpty().toMutableSet()
        existingProviders.remove(providerToRemove)
        return existingProviders
    }

    /**
     * This is false while the cache is null, so it reflects only what the collector or
     * saveBindStatus last put there.
     */
    fun isBound(socialType: String): Boolean {
        return _userData.value?.provider?.contains(socialType) == true
    }

    /**
     * clear() removes every key, not just the profile. Notification toggles, the push alias, the
     * WebView theme and the privacy flag all fall back to their defaults.
     */
    suspend fun clearUserData() {
        context.userDataStore.edit { preferences ->
            preferences.clear()
        }
        // This must be set here because the collector returns early once the id is gone and would
        // otherwise keep the old user.
        _userData.value = null
    }

    /**
     * This is off until the user saves a choice.
     */
    val receivePersonalContent = context.userDataStore.data.map { it[RECEIVE_PERSONAL_CONTENT] ?: false }

    suspend fun saveReceivePersonalContent(enabled: Boolean) {
        context.userDataStore.edit { preferences ->
            preferences[RECEIVE_PERSONAL_CONTENT] = enabled
        }
    }

    /**
     * Personalized advertising is likewise off until it is saved.
     */
    val receivePersonalAdvertise = context.userDataStore.data.map { it[RECEIVE_PERSONAL_ADVERTISE] ?: false }

    suspend fun saveReceivePersonalAdvertise(enabled: Boolean) {
        context.userDataStore.edit { preferences ->
            preferences[RECEIVE_PERSONAL_ADVERTISE] = enabled
        }
    }

    /**
     * Unlike the two settings above, this defaults to true when never saved.
     */
    val receivePushNotifications = context.userDataStore.data.map { it[RECEIVE_PUSH_NOTIFICATIONS] ?: true }
    
    suspend fun saveReceivePushNotifications(enabled: Boolean) {
        context.userDataStore.edit { preferences ->
            preferences[RECEIVE_PUSH_NOTIFICATIONS] = enabled
        }
    }

    /**
     * This defaults to false, while the editors' picks and system notification flags below default
     * to true.
     */
    val personalizedPush = context.userDataStore.data.map { it[PERSONALIZED_PUSH] ?: false }
    suspend fun savePersonalizedPush(enabled: Boolean) {
        context.userDataStore.edit { preferences ->
            preferences[PERSONALIZED_PUSH] = enabled
        }
    }

    val editorsPicksPush = context.userDataStore.data.map { it[EDITORS_PICKS_PUSH] ?: true }
    suspend fun saveEditorsPicksPush(enabled: Boolean) {
        context.userDataStore.edit { preferences ->
            preferences[EDITORS_PICKS_PUSH] = enabled
        }
    }

    val systemNotification = context.userDataStore.data.map { it[SYSTEM_NOTIFICATION] ?: true }
    suspend fun saveSystemNotification(enabled: Boolean) {
        context.userDataStore.edit { preferences ->
            preferences[SYSTEM_NOTIFICATION] = enabled
        }
    }

    /**
     * This yields an empty string when the key is absent, so an alias never set and one cleared by
     * clearPushAlias read the same.
     */
    val pushAlias = context.userDataStore.data.map { it[PUSH_ALIAS] ?: "" }

    suspend fun savePushAlias(alias: String) {
        context.userDataStore.edit { preferences ->
            preferences[PUSH_ALIAS] = alias
        }
    }

    /**
     * This stores an empty string rather than removing the key. pushAlias maps both cases to the
     * same value.
     */
    suspend fun clearPushAlias() {
        context.userDataStore.edit { preferences ->
            preferences[PUSH_ALIAS] = ""
        }
    }

    /**
     * This falls back to "default" when no theme has been saved.
     */
    val webViewTheme = context.userDataStore.data.map { it[WEBVIEW_THEME] ?: "default" }

    suspend fun saveWebViewTheme(value: String) {
        context.userDataStore.edit { preferences ->
            preferences[WEBVIEW_THEME] = value
        }
    }

    /**
     * This reads false until savePrivacyAgreed stores true, and again after clearUserData.
     */
    val privacyAgreed = context.userDataStore.data.map { it[PRIVACY_AGREED] ?: false }

    suspend fun savePrivacyAgreed(agreed: Boolean) {
        context.userDataStore.edit { preferences ->
            preferences[PRIVACY_AGREED] = agreed
        }
    }
}
