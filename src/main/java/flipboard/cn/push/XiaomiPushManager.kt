/*
 * Implements PushManager on top of the Xiaomi MiPush SDK. init registers with an app id and key
 * read from manifest meta-data, but only when running in the app's main process. setAlias saves
 * the alias in userDataStore so that deleteAlias can later unset the same alias and clear it.
 * Every operation catches exceptions and only logs them, so callers never see a failure.
 */
package flipboard.cn.push

import android.app.ActivityManager
import android.content.Context
import android.util.Log

import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey

import com.xiaomi.mipush.sdk.MiPushClient

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import flipboard.cn.data.local.userDataStore

/**
 * 小米推送实现
 */
class XiaomiPushManager(private val context: Context) : PushManager {
    
    companion object {
        private const val TAG = "XiaomiPushManager"
        /**
         * DataStore key for the current alias. setAlias writes it and deleteAlias reads and then
         * removes it.
         */
        private val PUSH_ALIAS = stringPreferencesKey("push_alias")
    }
    
    /**
     * Works with the context passed in here, not the constructor's context, so this step can run
     * with whichever context the caller supplies.
     */
    override fun init(context: Context, debugMode: Boolean) {
        try {
            // 检查是否需要在当前进程初始化
            if (!shouldInit(context)) {
                Log.d(TAG, "非主进程，跳过小米推送初始化")
                return
            }
            
            // 从 Manifest 读取配置
            val appId = context.packageManager
                .getApplicationInfo(context.packageName, android.content.pm.PackageManager.GET_META_DATA)
                .metaData.getString("XIAOMI_APPID") ?: ""
            // A missing key becomes an empty string. If the manifest has no meta-data block, the
            // exception is caught below and init only logs it.
            val appKey = context.packageManager
                .getApplicationInfo(context.packageName, android.content.pm.PackageManager.GET_META_DATA)
                .metaData.getString("XIAOMI_APPKEY") ?: ""
            
            // Both values must be non-empty, otherwise registration is skipped entirely.
            if (appId.isEmpty() || appKey.isEmpty()) {
                Log.e(TAG, "小米推送配置为空，请检查 Manifest 中的 MIPUSH_APPID 和 MIPUSH_APPKEY")
                return
            }
            
            // 注册小米推送
            MiPushClient.registerPush(context, appId, appKey)
            
            Log.d(TAG, "小米推送初始化完成 - AppId: $appId")
        } catch (e: Exception) {
            Log.e(TAG, "小米推送初始化失败", e)
        }
    }
    
    /**
     * 检查是否需要初始化：使用 getRunningAppProcesses 判断当前是否为主进程
     */
    private fun shouldInit(context: Context): Boolean {
        // If the service or the process list is unavailable, this returns false and init is
        // skipped rather than registering in an unknown process.
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return false
        val processes = am.runningAppProcesses ?: return false
        val mainProcessName = context.applicationInfo.processName
        val myPid = android.os.Process.myPid()
        
        // True only when some entry has our pid and the main process name. For a secondary process
        // named like "pkg:remote", the name check fails, so the result is false.
        return processes.any { process ->
            process.pid == myPid && mainProcessName == process.processName
        }
    }
    
    /**
     * Returns null only when the SDK call throws. A null or empty regId, for example before
     * registration completes, is returned as is with a warning.
     */
    override fun getPushToken(): String? {
        return try {
            val regId = MiPushClient.getRegId(context)
            if (regId.isNullOrEmpty()) {
                Log.w(TAG, "RegId 为空，推送可能尚未注册成功")
                regId
            } else {
                Log.d(TAG, "获取 RegId 成功: $regId")
                regId
            }
        } catch (e: Exception) {
            Log.e(TAG, "获取 RegId 失败", e)
            null
        }
    }
    
    override suspend fun setAlias(alias: String) {
        try {
            // The SDK call runs before the save. If it throws, the alias is not stored.
            MiPushClient.setAlias(context, alias, null)
            
            // 保存别名到 DataStore
            context.userDataStore.edit { preferences ->
                preferences[PUSH_ALIAS] = alias
            }
            
            Log.d(TAG, "设置别名: $alias")
        } catch (e: Exception) {
            Log.e(TAG, "设置别名失败", e)
        }
    }
    
    override suspend fun deleteAlias() {
        try {
            // 从 DataStore 获取别名
            val alias = context.userDataStore.data
                .map { preferences -> preferences[PUSH_ALIAS] }
                .first()
            
            // If no alias was ever stored, the stored value is null and null is passed on here.
            MiPushClient.unsetAlias(context, alias, null)
            
            // 清除别名
            context.userDataStore.edit { preferences ->
                preferences.remove(PUSH_ALIAS)
            }
            
            Log.d(TAG, "删除别名: $alias")
        } catch (e: Exception) {
            Log.e(TAG, "删除别名失败", e)
        }
    }
    
    override fun setTags(tags: Set<String>) {
        try {
            // Each tag is subscribed as its own topic, for example {"a","b"} subscribes "a" and
            // "b". An empty set subscribes nothing.
            tags.forEach { tag -> MiPushClient.subscribe(context, tag, null) }
            Log.d(TAG, "设置标签: $tags")
        } catch (e: Exception) {
            Log.e(TAG, "设置标签失败", e)
        }
    }
    
    override fun deleteTags(tags: Set<String>) {
        try {
            // Each tag is unsubscribed as its own topic. A throw stops the loop, so later tags
            // stay subscribed.
            tags.forEach { tag -> MiPushClient.unsubscribe(context, tag, null) }
            Log.d(TAG, "删除标签: $tags")
        } catch (e: Exception) {
            Log.e(TAG, "删除标签失败", e)
        }
    }
    
    override fun stopPush() {
        try {
            MiPushClient.pausePush(context, null)
            Log.d(TAG, "停止推送")
        } catch (e: Exception) {
            Log.e(TAG, "停止推送失败", e)
        }
    }
    
    override fun resumePush() {
        try {
            MiPushClient.resumePush(context, null)
            Log.d(TAG, "恢复推送")
        } catch (e: Exception) {
            Log.e(TAG, "恢复推送失败", e)
        }
    }

    override fun clearAllNotifications() {
        try {
            MiPushClient.clearNotification(context)
            Log.d(TAG, "清除所有通知")
        } catch (e: Exception) {
            Log.e(TAG, "清除通知失败", e)
        }
    }
    
    /**
     * Fixed identifier for this vendor's implementation.
     */
    override fun getVendorName(): String = "xiaomi"
}
