/*
 * Connects the app's push interface to the platform's own push messaging service. init fetches a
 * token on a worker thread and caches it in pushToken, which getPushToken returns. Aliases are
 * stored only in the shared user_preferences DataStore under push_alias. Tags become topic
 * subscriptions, and stopPush and resumePush turn delivery off and on. Results of the asynchronous
 * push tasks only reach the log, so callers get no success or failure signal.
 */
package flipboard.cn.push

import android.content.Context
import android.text.TextUtils
import android.util.Log
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.huawei.hms.aaid.HmsInstanceId
import com.huawei.hms.common.ApiException
import com.huawei.hms.push.HmsMessaging
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import flipboard.cn.data.local.userDataStore

/**
 * 华为推送管理器
 */
class HuaweiPushManager(private val context: Context) : PushManager {

    companion object {
        private const val TAG = "HuaweiPushManager"
        
        /**
         * This key lives in the user_preferences store declared in UserDataStore: setAlias writes
         * it, and deleteAlias reads it and then removes it.
         */
        private val PUSH_ALIAS = stringPreferencesKey("push_alias")
    }

    /**
     * Stays null until the fetch in init returns a non-empty token, and only init's worker thread
     * assigns it.
     */
    private var pushToken: String? = null

    /**
     * getToken blocks, so it runs on a new thread. init returns before the token is known, which
     * means getPushToken called right afterwards can still return null.
     */
    override fun init(context: Context, debugMode: Boolean) {

        // 手动获取Token
        object : Thread() {
            override fun run() {
                try {
                    val appId = "YOUR_HUAWEI_APP_ID"
                    val tokenScope = "HCM"
                    val token = HmsInstanceId.getInstance(context).getToken(appId, tokenScope)
                    Log.d(TAG, "get token success")
                    // Null or empty tokens are dropped, so pushToken keeps its previous value and
                    // nothing is sent.
                    if (!TextUtils.isEmpty(token)) {
                        pushToken = token
                        sendRegTokenToServer(token)
                    }
                } catch (e: ApiException) {
                    // A token failure is only logged and leaves pushToken as it was.
                    Log.d(TAG, "get token failed, $e")
                }

            }
        }.start()
    }

    private fun sendRegTokenToServer(token: String) {
        // TODO: 实现将 Token 发送到你的服务端
        Log.i(TAG, "sending token to server.")
    }

    private fun deleteToken(context: Context) {
        object : Thread() {
            override fun run() {
                try {
                    val appId = "YOUR_HUAWEI_APP_ID"
                    val tokenScope = "HCM"

                    HmsInstanceId.getInstance(context).deleteToken(appId, tokenScope)
                    Log.i(TAG, "token deleted successfully")
                } catch (e: ApiException) {
                    Log.e(TAG, "delete token failed, $e")
                }

            }
        }.start()

    }

    override fun getPushToken(): String? = pushToken

    override suspend fun setAlias(alias: String) {
        // 华为推送使用 Token 而非别名，这里存储到本地
        context.userDataStore.edit { preferences ->
            preferences[PUSH_ALIAS] = alias
        }
        Log.d(TAG, "保存别名到本地: $alias (华为推送需在服务端实现别名推送)")
    }

    override suspend fun deleteAlias() {
        // first() takes a single snapshot of the store, so the removed value can still be logged
        // after the edit.
        val oldAlias = context.userDataStore.data.map { it[PUSH_ALIAS] }.first()
        context.userDataStore.edit { preferences ->
            preferences.remove(PUSH_ALIAS)
        }
        Log.d(TAG, "清除本地别名: $oldAlias (华为推送需在服务端实现别名推送)")
    }

    /**
     * Each tag becomes its own topic subscription, and an empty set does nothing. The tasks finish
     * later, so this returns before any result, and a failure for one tag does not stop the
     * others.
     */
    override fun setTags(tags: Set<String>) {
        try {
            val messaging = HmsMessaging.getInstance(context)
            tags.forEach { tag ->
                messaging.subscribe(tag)
                    .addOnSuccessListener {
                        Log.d(TAG, "订阅主题成功: $tag")
                    }
                    .addOnFailureListener { e ->
                        Log.e(TAG, "订阅主题失败: $tag", e)
                    }
            }
        } catch (e: Exception) {
            // This only catches errors thrown while the tasks are being started; failures of the
            // tasks themselves go to the failure listener above.
            Log.e(TAG, "设置标签失败", e)
        }
    }

    /**
     * Mirrors setTags, unsubscribing each topic separately with the same split between synchronous
     * and listener-reported errors.
     */
    override fun deleteTags(tags: Set<String>) {
        try {
            val messaging = HmsMessaging.getInstance(context)
            tags.forEach { tag ->
                messaging.unsubscribe(tag)
                    .addOnSuccessListener {
                        Log.d(TAG, "取消订阅主题成功: $tag")
                    }
                    .addOnFailureListener { e ->
                        Log.e(TAG, "取消订阅主题失败: $tag", e)
                    }
            }
        } catch (e: Exception) {
            Log.e(TAG, "删除标签失败", e)
        }
    }

    /**
     * Turns off message delivery for this app as a whole, and resumePush turns it back on; neither
     * call touches the topic subscriptions.
     */
    override fun stopPush() {
        try {
            HmsMessaging.getInstance(context).turnOffPush()
                .addOnSuccessListener {
                    Log.d(TAG, "停止推送成功")
                }
                .addOnFailureListener { e ->
                    Log.e(TAG, "停止推送失败", e)
                }
        } catch (e: Exception) {
            Log.e(TAG, "停止推送失败", e)
        }
    }

    override fun resumePush() {
        try {
            HmsMessaging.getInstance(context).turnOnPush()
                .addOnSuccessListener {
                    Log.d(TAG, "恢复推送成功")
                }
                .addOnFailureListener { e ->
                    Log.e(TAG, "恢复推送失败", e)
                }
        } catch (e: Exception) {
            Log.e(TAG, "恢复推送失败", e)
        }
    }

    override fun clearAllNotifications() {
        // 华为推送不支持清除通知
        Log.w(TAG, "华为推送不支持清除通知")
    }

    override fun getVendorName(): String = "huawei"
}
