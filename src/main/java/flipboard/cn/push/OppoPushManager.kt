/*
 * Implements PushManager on top of HeytapPushManager, forwarding each call to the SDK and catching
 * and logging its exceptions instead of throwing them. init must run first: it initializes the SDK
 * and, only on a supported device, registers with a callback that caches the returned register ID
 * in pushToken. getPushToken prefers that cached ID and otherwise asks the SDK. setAlias and
 * deleteAlias pair an SDK call with writing or removing the push_alias entry in the user
 * DataStore, so the alias persists across restarts, while the tag methods only log warnings.
 */
package flipboard.cn.push

import android.content.Context
import android.util.Log

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore

import com.heytap.msp.push.HeytapPushManager
import flipboard.cn.data.local.userDataStore
import com.heytap.msp.push.callback.ICallBackResultService

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/**
 * OPPO 推送实现
 * 使用 OPPO 消息推送 SDK
 */
class OppoPushManager(private val context: Context) : PushManager {
    
    /**
     * Set asynchronously by the register callback in init and null until a success code arrives;
     * there is no reset on unregister.
     */
    private var pushToken: String? = null
    
    companion object {
        private const val TAG = "OppoPushManager"
        // OPPO 开放平台 Key 和 Secret（需要在 OPPO 开放平台申请）
        private const val APP_KEY = "YOUR_OPPO_APP_KEY"
        private const val APP_SECRET = "YOUR_OPPO_APP_SECRET"
        /**
         * Key of the alias entry in the shared user DataStore; setAlias writes it and deleteAlias
         * reads it and then removes it.
         */
        private val PUSH_ALIAS: Preferences.Key<String> = stringPreferencesKey("push_alias")
    }
    
    /**
     * Every failure, including an SDK exception or an unsupported device, is only logged, so
     * callers get no result. The SDK is given this context argument, not the constructor's.
     */
    override fun init(context: Context, debugMode: Boolean) {
        try {
            // 初始化 OPPO 推送 SDK
            HeytapPushManager.init(context, debugMode)
            
            // 检查是否支持推送
            if (HeytapPushManager.isSupportPush(context)) {
                // 注册推送
                HeytapPushManager.register(context, APP_KEY, APP_SECRET, object : ICallBackResultService {
                    // Only code 0 counts as success; any other code leaves pushToken as it was, so
                    // an earlier ID stays cached.
                    override fun onRegister(code: Int, registerID: String?, extra1: String?, extra2: String?) {
                        if (code == 0) {
                            pushToken = registerID
                            Log.d(TAG, "OPPO 推送注册成功，RegisterID: $registerID")
                        } else {
                            Log.e(TAG, "OPPO 推送注册失败，错误码: $code")
                        }
                    }
                    
                    override fun onUnRegister(code: Int, registerID: String?, extra1: String?) {
                        if (code == 0) {
                            Log.d(TAG, "OPPO 推送注销成功")
                        } else {
                            Log.e(TAG, "OPPO 推送注销失败，错误码: $code")
                        }
                    }
                    
                    override fun onSetPushTime(code: Int, result: String?) {
                        Log.d(TAG, "设置推送时间结果: $code")
                    }
                    
                    override fun onGetPushStatus(code: Int, status: Int) {
                        Log.d(TAG, "获取推送状态: code=$code, status=$status")
                    }
                    
                    override fun onGetNotificationStatus(code: Int, status: Int) {
                        Log.d(TAG, "获取通知状态: code=$code, status=$status")
                    }
                    
                    override fun onError(code: Int, msg: String?, extra1: String?, extra2: String?) {
                        Log.e(TAG, "OPPO 推送错误: code=$code, msg=$msg")
                    }
                })
                Log.d(TAG, "OPPO 推送初始化完成")
            } else {
                Log.w(TAG, "当前设备不支持 OPPO 推送")
            }
        } catch (e: Exception) {
            Log.e(TAG, "OPPO 推送初始化失败", e)
        }
    }
    
    override fun getPushToken(): String? {
        // Example: before the register callback has fired, pushToken is null, so whatever register
        // ID the SDK currently reports is returned instead.
        return pushToken ?: HeytapPushManager.getRegisterID()
    }
    
    /**
     * The SDK call runs before the DataStore write, so an exception from it skips persisting the
     * alias; a failing write after it leaves the SDK updated but the stored alias unchanged.
     */
    override suspend fun setAlias(alias: String) {
        try {
            // OPPO SDK 使用 setRegisterID 来设置用户标识
            HeytapPushManager.setRegisterID(alias)
            
            // 保存到 DataStore
            context.userDataStore.edit { preferences ->
                preferences[PUSH_ALIAS] = alias
            }
            
            Log.d(TAG, "设置别名: $alias")
        } catch (e: Exception) {
            Log.e(TAG, "设置别名失败", e)
        }
    }
    
    /**
     * The stored alias is read first only for the log line and is null when none was saved; the
     * SDK is cleared before the entry is removed.
     */
    override suspend fun deleteAlias() {
        try {
            // 从 DataStore 获取当前别名
            val currentAlias = context.userDataStore.data
                .map { preferences ->
                    preferences[PUSH_ALIAS]
                }
                .first()
            
            // OPPO SDK 使用空字符串来清除用户标识
            HeytapPushManager.setRegisterID("")
            
            // 从 DataStore 删除
            context.userDataStore.edit { preferences ->
                preferences.remove(PUSH_ALIAS)
            }
            
            Log.d(TAG, "删除别名: $currentAlias")
        } catch (e: Exception) {
            Log.e(TAG, "删除别名失败", e)
        }
    }
    
    /**
     * The given tags go nowhere; this method and deleteTags only log a warning.
     */
    override fun setTags(tags: Set<String>) {
        // 这里记录日志，实际标签设置应该在服务端进行
        Log.w(TAG, "OPPO 推送不支持客户端设置标签，请在服务端实现")
    }
    
    override fun deleteTags(tags: Set<String>) {
        Log.w(TAG, "OPPO 推送不支持客户端删除标签")
    }
    
    override fun stopPush() {
        try {
            // Pausing stays in effect until resumePush is called; a thrown exception is only
            // logged.
            HeytapPushManager.pausePush()
            Log.d(TAG, "停止推送")
        } catch (e: Exception) {
            Log.e(TAG, "停止推送失败", e)
        }
    }
    
    override fun resumePush() {
        try {
            HeytapPushManager.resumePush()
            Log.d(TAG, "恢复推送")
        } catch (e: Exception) {
            Log.e(TAG, "恢复推送失败", e)
        }
    }
    
    override fun clearAllNotifications() {
        try {
            HeytapPushManager.clearNotifications()
            Log.d(TAG, "清除所有通知")
        } catch (e: Exception) {
            Log.e(TAG, "清除通知失败", e)
        }
    }
    
    override fun getVendorName(): String {
        return "oppo"
    }
}
