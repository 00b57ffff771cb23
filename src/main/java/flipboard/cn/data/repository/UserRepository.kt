package flipboard.cn.data.repository

import android.net.Uri
import flipboard.cn.data.local.UserData
import flipboard.cn.data.remote.dto.BulletinBoardResponse
import flipboard.cn.data.remote.dto.LoginRequest
import flipboard.cn.data.remote.dto.LoginResponse
import flipboard.cn.data.remote.dto.MenuResponse
import flipboard.cn.data.remote.dto.ProfileResponse
import flipboard.cn.data.remote.dto.RegisterRequest
import flipboard.cn.data.remote.dto.SmsLoginRequest
import kotlinx.coroutines.flow.Flow

/**
 * 用户相关仓库接口
 */
interface UserRepository {
    /**
     * 获取菜单项数据
     */
    suspend fun fetchMenuItems(): Result<MenuResponse>
    
    /**
     * 获取菜单项数据（Flow 形式）
     */
    fun getMenuItems(): Flow<MenuResponse?>
    
    /**
     * 获取留言板数据
     */
    suspend fun fetchBulletinBoard(): Result<BulletinBoardResponse>
    
    /**
     * 获取留言板数据（Flow 形式）
     */
    fun getBulletinBoard(): Flow<BulletinBoardResponse?>
    
    /**
     * 获取用户信息数据
     */
    suspend fun fetchUserProfile(): Result<ProfileResponse>
    
    /**
     * 用户登录
     */
    suspend fun login(loginRequest: LoginRequest): Result<LoginResponse>
    
    /**
     * 用户注册
     */
    suspend fun register(registerRequest: RegisterRequest): Result<LoginResponse>
    
    /**
     * 发送短信验证码
     */
    suspend fun sendSmsCode(phone: String): Result<Unit>
    
    /**
     * 使用短信验证码登录/注册
     */
    suspend fun loginWithSmsCode(uid: String, request: SmsLoginRequest): Result<UserData>
    
    /**
     * 获取用户信息（Flow 形式）
     */
    fun getUserData(): Flow<UserData?>
    
    /**
     * 登出
     */
    suspend fun logout()
    
    /**
     * 上传头像
     */
    suspend fun uploadAvatar(imageUri: Uri): Result<String>
    
    /**
     * 更新签名
     */
    suspend fun updateSignature(value: String): Result<Boolean>
    
    /**
     * 更新生日
     */
    suspend fun updateDob(value: String): Result<Boolean>
    
    /**
     * 更新昵称
     */
    suspend fun updateUserName(value: String): Result<Boolean>
    
    /**
     * 更新性别
     */
    suspend fun updateGender(value: String): Result<Boolean>
    
    /**
     * 第三方账号登录
     * @param openId OpenId（可选）
     * @param token 授权凭证
     */
    suspend fun loginWithSocialAccount(
        socialAccountType: String,
        token: String,
        openId: String? = null
    ): Result<UserData>

    /**
     * 检查第三方账号绑定状态
     */
    suspend fun isSocialAccountBound(type: String): Result<Boolean>

    /**
     * 绑定微信账号
     */
    suspend fun bindWechatAccount(code: String?): Result<Boolean>

    /**
     * 绑定QQ账号
     */
    suspend fun bindQQAccount(code: String?): Result<Boolean>

    /**
     * 解绑微信账号
     */
    suspend fun unbindWechatAccount(): Result<Boolean>

    /**
     * 解绑QQ账号
     */
    suspend fun unbindQQAccount(): Result<Boolean>
}
