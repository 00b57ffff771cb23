package flipboard.cn.push

import android.content.Context
import android.util.Log
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.vivo.push.IPushActionListener
import com.vivo.push.PushClient
import com.vivo.push.PushConfig
import com.vivo.push.listener.IPushQueryActionListener
import com.vivo.push.util.VivoPushException
import flipboard.cn.data.local.userDataStore
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Implements PushManager on top of the vivo PushClient, calling PushClient.getInstance(context)
 * for each operation. The bound alias is kept in userDataStore under PUSH_ALIAS, so deleteAlias
 * can unbind it later, even after a restart.
 */
class VivoPushManager(private val context: Context) : PushManager {

    companion object {
        private const val TAG = "VivoPushManager"

        /**
         * Written by setAlias only after a successful bind, and removed by deleteAlias only after
         * a successful unbind, so it holds the last alias the push service accepted.
         */
        internal val PUSH_ALIAS = stringPreferencesKey("push_alias")
    }

    /**
     * Uses the context parameter, not the constructor's context. Privacy consent is always passed
     * as agreed. Any exception from initialize, isSupport or turnOnPush is caught and logged, so
     * init never throws.
     */
    override fun init(context: Context, debugMode: Boolean) {
        try {
            val pushConfig = PushConfig.Builder()
                .agreePrivacyStatement(true)
                .build()
            PushClient.getInstance(context).initialize(pushConfig)

            // 开启 VIVO 推送服务
            if (PushClient.getInstance(context).isSupport()) {
                // turnOnPush reports its result asynchronously. A state of 0 is treated as
                // success, and only then is the RegId queried. The RegId is logged but not stored
                // anywhere.
                PushClient.getInstance(context).turnOnPush(object : IPushActionListener {
                    override fun onStateChanged(state: Int) {
                        if (state == 0) {
                            Log.d(TAG, "VIVO 推送开启成功")
                            PushClient.getInstance(context).getRegId(object : IPushQueryActionListener {
                                override fun onSuccess(regId: String?) {
                                    Log.d(TAG, "VIVO 推送 RegId: $regId")
                                }

                                override fun onFail(errorCode: Int?) {
                                    Log.e(TAG, "获取 RegId 失败，错误码: $errorCode")
                                }
                            })
                        } else {
                            Log.e(TAG, "VIVO 推送开启失败，状态码: $state")
                        }
                    }
                })
                // Logged as soon as turnOnPush returns, before its callback fires, so this does
                // not mean push was actually switched on.
                Log.d(TAG, "VIVO 推送初始化完成")
            } else {
                Log.w(TAG, "当前设备不支持 VIVO 推送")
            }
        } catch (e: VivoPushException) {
            Log.e(TAG, "VIVO 推送初始化失败，请检查配置", e)
        } catch (e: Exception) {
            Log.e(TAG, "VIVO 推送初始化失败", e)
        }
    }

    /**
     * Always returns null, because the RegId only arrives through the getRegId callback in init.
     */
    override fun getPushToken(): String? {
        // VIVO 推送 Token 获取是异步的
        Log.w(TAG, "VIVO 推送 Token 获取是异步的，请在初始化回调中获取")
        return null
    }

    /**
     * Suspends until the bindAlias callback reports a state. On a non-zero state nothing is saved,
     * so any previously stored alias stays. Errors are only logged, so the caller cannot tell
     * success from failure.
     */
    override suspend fun setAlias(alias: String) {
        try {
            // If the callback never fires, the coroutine stays suspended until it is cancelled.
            val success = suspendCancellableCoroutine<Boolean> { continuation ->
                PushClient.getInstance(context).bindAlias(alias, object : IPushActionListener {
                    override fun onStateChanged(state: Int) {
                        if (state == 0) {
                            Log.d(TAG, "设置别名成功: $alias")
                            // The empty onCancellation handler means a result arriving after
                            // cancellation is simply dropped.
                            continuation.resume(true) { }
                        } else {
                            Log.e(TAG, "设置别名失败，状态码: $state")
                            continuation.resume(false) { }
                        }
                    }
                })
            }

            if (success) {
                context.userDataStore.edit { prefs ->
                    prefs[PUSH_ALIAS] = alias
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "设置别名失败", e)
        }
    }

    override suspend fun deleteAlias() {
        try {
            // first() takes the current snapshot. A missing key maps to "", so the empty check
            // covers both a missing alias and a stored empty one.
            val alias =
                context.userDataStore.data.map { preferences -> preferences[PUSH_ALIAS] ?: "" }.first()
            if (alias.isEmpty()) {
                Log.w(TAG, "没有保存的别名，跳过删除操作")
                return
            }
            // Unbinds exactly the stored alias, for example a stored "u123" leads to
            // unBindAlias("u123").
            val success = suspendCancellableCoroutine<Boolean> { continuation ->
                PushClient.getInstance(context).unBindAlias(alias, object : IPushActionListener {
                    override fun onStateChanged(state: Int) {
                        if (state == 0) {
                            Log.d(TAG, "删除别名成功: $alias")
                            continuation.resume(true) { }
                        } else {
                            Log.e(TAG, "删除别名失败，状态码: $state, 别名: $alias")
                            continuation.resume(false) { }
                        }
                    }
                })
            }

            // The key is removed only on success, so a failed unbind leaves the alias stored for a
            // later retry.
            if (success) {
                context.userDataStore.edit { prefs ->
                    prefs.remove(PUSH_ALIAS)
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "删除别名失败", e)
        }
    }

    override fun setTags(tags: Set<String>) {
        try {
            // Each tag is sent as its own topic, e.g. {"a","b"} sets "a" and "b"; an empty set
            // sends nothing. The result is only logged, never returned.
            for (tag in tags) PushClient.getInstance(context).setTopic(tag, object : IPushActionListener {
                override fun onStateChanged(state: Int) {
                    if (state == 0) {
                        Log.d(TAG, "设置标签成功: $tags")
                    } else {
                        Log.e(TAG, "设置标签失败，状态码: $state")
                    }
                }
            })
        } catch (e: Exception) {
            // Reached if any setTopic call throws. The loop stops at that tag, so the tags after
            // it are never sent.
            Log.e(TAG, "设置标签失败", e)
        }
    }

    override fun deleteTags(tags: Set<String>) {
        try {
            // Each tag is removed as its own topic, the same shape setTags uses.
            for (tag in tags) PushClient.getInstance(context).delTopic(tag, object : IPushActionListener {
                override fun onStateChanged(state: Int) {
                    if (state == 0) {
                        Log.d(TAG, "删除标签成功: $tags")
                    } else {
                        Log.e(TAG, "删除标签失败，状态码: $state")
                    }
                }
            })
        } catch (e: Exception) {
            // Reached if any delTopic call throws, so the tags after the failing one are not
            // removed.
            Log.e(TAG, "删除标签失败", e)
        }
    }

    /**
     * turnOffPush is asynchronous, so this returns before the outcome is known. The outcome is
     * only logged.
     */
    override fun stopPush() {
        try {
            PushClient.getInstance(context).turnOffPush(object : IPushActionListener {
                override fun onStateChanged(state: Int) {
                    if (state == 0) {
                        Log.d(TAG, "停止推送成功")
                    } else {
                        Log.e(TAG, "停止推送失败，状态码: $state")
                    }
                }
            })
        } catch (e: Exception) {
            Log.e(TAG, "停止推送失败", e)
        }
    }

    /**
     * Same turnOnPush call as in init, but without the RegId query on success.
     */
    override fun resumePush() {
        try {
            PushClient.getInstance(context).turnOnPush(object : IPushActionListener {
                override fun onStateChanged(state: Int) {
                    if (state == 0) {
                        Log.d(TAG, "恢复推送成功")
                    } else {
                        Log.e(TAG, "恢复推送失败，状态码: $state")
                    }
                }
            })
        } catch (e: Exception) {
            Log.e(TAG, "恢复推送失败", e)
        }
    }

    /**
     * Does nothing apart from logging a warning, and no notifications are touched.
     */
    override fun clearAllNotifications() {
        Log.w(TAG, "VIVO 推送不支持清除通知")
    }

    /**
     * Fixed lowercase identifier for this vendor.
     */
    override fun getVendorName(): String = "vivo"
}
