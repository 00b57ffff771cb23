/*
 * Implements the user repository on top of the API service, the local preferences store and the
 * session store. Every call except logout runs inside runCatching, so network errors and non-zero
 * envelope codes come back as a failed Result. requireSuccess and requireData turn an ApiResponse
 * into a value or an exception. A successful login stores the token before the user data. A
 * profile edit changes the local copy only after the server accepts it.
 */
package flipboard.cn.data.repository

import android.content.Context
import android.net.Uri

import dagger.hilt.android.qualifiers.ApplicationContext

import flipboard.cn.data.local.SessionManager
import flipboard.cn.data.local.UserData
import flipboard.cn.data.local.UserPreferences
import flipboard.cn.data.remote.ApiService
import flipboard.cn.data.remote.dto.ApiResponse
import flipboard.cn.data.remote.dto.BulletinBoardResponse
import flipboard.cn.data.remote.dto.LoginRequest
import flipboard.cn.data.remote.dto.LoginResponse
import flipboard.cn.data.remote.dto.MenuResponse
import flipboard.cn.data.remote.dto.ProfileResponse
import flipboard.cn.data.remote.dto.RegisterRequest
import flipboard.cn.data.remote.dto.SmsCodeRequest
import flipboard.cn.data.remote.dto.SmsLoginRequest
import flipboard.cn.data.remote.dto.ThirdLoginData
import flipboard.cn.data.remote.dto.ThirdLoginRequest

import javax.inject.Inject

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * 用户相关仓库实现: account calls go to the API; what a login or profile call returns is stored
 * in UserPreferences, and the access token also in SessionManager, which signs later requests.
 */
class UserRepositoryImpl @Inject constructor(
    @ApplicationContext private val context: Context,
    private val apiService: ApiService,
    private val userPreferences: UserPreferences,
    private val sessionManager: SessionManager
) : UserRepository {

    companion object {
        /** Menu and bulletin board are static JSON files beside the config on the static host. */
        const val MENU_URL = "https://static.newsfeed.example/api/app/menu.json"
        const val BULLETIN_BOARD_URL = "https://static.newsfeed.example/api/app/bulletin-board.json"

        /** Path uid used by the login calls before an account is known. */
        private const val NO_USER_ID = "0"
    }

    /**
     * These hold the last successful fetch: collectors see null until the first success, and a
     * failed fetch leaves the earlier value in place.
     */
    private val menuItems = MutableStateFlow<MenuResponse?>(null)
    private val bulletinBoard = MutableStateFlow<BulletinBoardResponse?>(null)

    override suspend fun fetchMenuItems(): Result<MenuResponse> = runCatching {
        apiService.getMenuItems(MENU_URL)
    }.onSuccess { menuItems.value = it }

    override fun getMenuItems(): Flow<MenuResponse?> = menuItems.asStateFlow()

    override suspend fun fetchBulletinBoard(): Result<BulletinBoardResponse> = runCatching {
        // A null body is turned into a failure, so a fetch never sets bulletinBoard back to null.
        apiService.getBulletinBoardItems(BULLETIN_BOARD_URL) ?: throw Exception("公告栏为空")
    }.onSuccess { bulletinBoard.value = it }

    override fun getBulletinBoard(): Flow<BulletinBoardResponse?> = bulletinBoard.asStateFlow()

    override suspend fun fetchUserProfile(): Result<ProfileResponse> = runCatching {
        // requireData throws on a non-zero code or missing data, and in that case nothing is
        // written to preferences.
        val profile = apiService.getProfile().requireData()
        val user = profile.user
        // provider collapses the linked third-party logins into a set of provider names, or null
        // when that list is absent, and the counts are taken from metrics when it is present.
        userPreferences.saveUserFullData(
            id = user.id,
            name = user.name,
            avatarUrl = user.avatarUrl,
            phone = user.phone,
            email = user.email,
            dob = user.dob,
            signature = user.signature,
            gender = user.gender,
            provider = profile.thirdPartyLogin?.map { it.provider }?.toSet(),
            likeCount = profile.metrics?.likeCount,
            collectCount = profile.metrics?.collectCount
        )
        profile
    }

    override suspend fun login(loginRequest: LoginRequest): Result<LoginResponse> = runCatching {
        // saveLogin runs inside also, so it happens only after requireData succeeds, and an error
        // while saving also fails the Result.
        apiService.postLogin(loginRequest).requireData().also { saveLogin(it.id, it.name, it.accessToken, it.avatarUrl) }
    }

    override suspend fun register(registerRequest: RegisterRequest): Result<LoginResponse> = runCatching {
        apiService.postRegister(registerRequest).requireData().also { saveLogin(it.id, it.name, it.accessToken, it.avatarUrl) }
    }

    override suspend fun sendSmsCode(phone: String): Result<Unit> = runCatching {
        val response = apiService.postSmsCode(SmsCodeRequest(phone))
        // Only the code is checked, since no data is expected back, and a null message falls back
        // to a fixed text.
        if (!response.isSuccess()) throw Exception(response.message ?: "发送验证码失败")
    }

    override suspend fun loginWithSmsCode(uid: String, request: SmsLoginRequest): Result<UserData> = runCatching {
        // The SMS login answers with a full UserData, so the saveLogin overload that also stores
        // phone and email is used.
        apiService.postLoginWithSmsCode(uid, request).requireData().also { saveLogin(it) }
    }

    override fun getUserData(): Flow<UserData?> = userPreferences.userData

    /**
     * This is not wrapped in runCatching, so an exception from either store reaches the caller.
     * The token is cleared first, so SessionManager stops holding it even if clearing the user
     * data throws.
     */
    override suspend fun logout() {
        sessionManager.clearAuthToken()
        userPreferences.clearUserData()
    }

    override suspend fun uploadAvatar(imageUri: Uri): Result<String> = runCatching {
        // The user id comes from preferences, so with no stored id the upload fails before any
        // bytes are read.
        val uid = userPreferences.userId.first() ?: throw Exception("未登录")
        val mimeType = context.contentResolver.getType(imageUri) ?: "image/jpeg"
        // The whole image is read into memory as one byte array, and a null stream from the
        // resolver becomes a failure.
        val bytes = context.contentResolver.openInputStream(imageUri)?.use { it.readBytes() }
            ?: throw Exception("无法读取图片")
        // The form field is named file, and its file name is the URI's last path segment, or
        // avatar.jpg when there is none.
        val part = MultipartBody.Part.createFormData(
            "file", imageUri.lastPathSegment ?: "avatar.jpg", bytes.toRequestBody(mimeType.toMediaTypeOrNull())
        )
        val url = apiService.uploadAvatar(uid, part).requireData().url
        userPreferences.saveAvatarUrl(url)
        url
    }

    /**
     * Each profile edit sends one key and value through patchProfile, which runs the local save
     * only after the server reports success.
     */
    override suspend fun updateSignature(value: String): Result<Boolean> =
        patchProfile("signature", value) { userPreferences.saveUserSignature(value) }

    override suspend fun updateDob(value: String): Result<Boolean> =
        patchProfile("dob", value) { userPreferences.saveUserDob(value) }

    override suspend fun updateUserName(value: String): Result<Boolean> =
        patchProfile("name", value) { userPreferences.saveUserName(value) }

    override suspend fun updateGender(value: String): Result<Boolean> =
        patchProfile("gender", value) { userPreferences.saveUserGender(value) }

    override suspend fun loginWithSocialAccount(
        socialAccountType: String,
        token: String,
        openId: String?
    ): Result<UserData> = runCatching {
        val request = ThirdLoginRequest(socialAccountType, ThirdLoginData(token = token, openId = openId))
        // NO_USER_ID fills the uid path slot, because no account is known before this login.
        apiService.postSocialLogin(NO_USER_ID, request).requireData().also { saveLogin(it) }
    }

    /**
     * This answers from local state only, without asking the server, and it never fails.
     */
    override suspend fun isSocialAccountBound(type: String): Result<Boolean> =
        Result.success(userPreferences.isBound(type))

    override suspend fun bindWechatAccount(code: String?): Result<Boolean> = bindSocialAccount("wechat", code)

    override suspend fun bindQQAccount(code: String?): Result<Boolean> = bindSocialAccount("qq", code)

    override suspend fun unbindWechatAccount(): Result<Boolean> = unbindSocialAccount("wechat")

    override suspend fun unbindQQAccount(): Result<Boolean> = unbindSocialAccount("qq")

    private suspend fun bindSocialAccount(provider: String, code: String?): Result<Boolean> = runCatching {
        // A null or empty code fails before any request is sent.
        if (code.isNullOrEmpty()) throw Exception("授权码为空")
        apiService.bindSocialAccount(mapOf("provider" to provider, "code" to code)).requireSuccess()
        // saveBindStatus is called only when the stored state does not already show this provider
        // as bound.
        if (!userPreferences.isBound(provider)) userPreferences.saveBindStatus(provider)
        true
    }

    private suspend fun unbindSocialAccount(provider: String): Result<Boolean> = runCatching {
        apiService.unbindSocialAccount(mapOf("provider" to provider)).requireSuccess()
        // Here saveBindStatus is called only when the stored state shows the provider as bound.
        if (userPreferences.isBound(provider)) userPreferences.saveBindStatus(provider)
        true
    }

    private suspend fun patchProfile(key: String, value: String, save: suspend () -> Unit): Result<Boolean> =
        runCatching {
            // The body carries only the changed key, for example {"signature": "hi"} for
            // updateSignature, and save runs only if this call does not throw.
            apiService.patchUpdateProfile(mapOf(key to value)).requireSuccess()
            save()
            true
        }

    private suspend fun saveLogin(user: UserData) {
        saveLogin(user.id, user.name, user.accessToken, user.avatarUrl, user.phone, user.email)
    }

    private suspend fun saveLogin(
        id: String, name: String, accessToken: String, avatarUrl: String?,
        phone: String? = null, email: String? = null
    ) {
        // The token reaches SessionManager before the user is written, so if storing the user
        // fails, the token is already set.
        sessionManager.saveAuthToken(accessToken)
        userPreferences.saveUserData(id, name, accessToken, avatarUrl, phone, email)
    }

    /**
     * For example, code 0 with data null throws with message, or with the fixed text when message
     * is also null, while code 3 throws from requireSuccess before data is looked at.
     */
    private fun <T> ApiResponse<T>.requireData(): T {
        requireSuccess()
        return data ?: throw Exception(message ?: "数据为空")
    }

    private fun ApiResponse<*>.requireSuccess() {
        if (!isSuccess()) throw Exception(message ?: "请求失败")
    }
}
