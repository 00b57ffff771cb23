/*
 * Diagnostic helpers that log device details and exercise the shared push manager. testPushInit
 * runs on the caller's thread and logs the vendor and current token. testPushFeatures launches a
 * coroutine that sets an alias and tags, either in the given lifecycle scope or in a lazily
 * created IO scope kept in testScope. cleanup cancels that kept scope and clears it, so the next
 * call without an owner builds a fresh one. All exceptions are logged, not rethrown.
 */
package flipboard.cn.push

import android.content.Context
import android.os.Build
import android.util.Log
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * 推送功能测试辅助类
 */
object PushTestHelper {

    private const val TAG = "PushTestHelper"

    /**
     * Created only when testPushFeatures is called without a lifecycle owner.
     */
    private var testScope: CoroutineScope? = null

    /**
     * 获取设备信息
     */
    fun getDeviceInfo(): String {
        // trimIndent strips the shared leading indentation, leaving four unindented lines.
        return """
            设备品牌: ${Build.MANUFACTURER}
            设备型号: ${Build.MODEL}
            Android 版本: ${Build.VERSION.RELEASE}
            SDK 版本: ${Build.VERSION.SDK_INT}
        """.trimIndent()
    }

    /**
     * 测试推送初始化
     */
    fun testPushInit(context: Context) {
        Log.d(TAG, "========== 推送测试开始 ==========")
        Log.d(TAG, getDeviceInfo())
        
        try {
            val pushManager = PushManagerFactory.getInstance(context)
            Log.d(TAG, "推送厂商: ${pushManager.getVendorName()}")
            
            // 尝试获取推送 Token
            val token = pushManager.getPushToken()
            // A null token means none is available yet. This method does not wait for one.
            if (token != null) {
                Log.d(TAG, "推送 Token: $token")
            } else {
                Log.w(TAG, "推送 Token 尚未获取，请稍后重试")
            }
            
            Log.d(TAG, "========== 推送测试完成 ==========")
        } catch (e: Exception) {
            Log.e(TAG, "推送测试失败", e)
        }
    }

    /**
     * 测试推送功能
     * @param context 应用上下文
     * @param lifecycleOwner 生命周期所有者（可选），如果提供则使用其 lifecycleScope
     */
    fun testPushFeatures(context: Context, lifecycleOwner: LifecycleOwner? = null) {
        // 如果提供了 lifecycleOwner，使用其 lifecycleScope；否则使用 testScope
        val scope = lifecycleOwner?.lifecycleScope ?: run {
            if (testScope == null) {
                // SupervisorJob keeps one failed child from cancelling the scope, so later
                // launches still run. The work runs on Dispatchers.IO.
                testScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
            }
            testScope!!
        }
        
        // Returns at once while the work runs asynchronously. When lifecycleScope is used, the
        // work is cancelled if the owner is destroyed. If setAlias throws, setTags is skipped.
        scope.launch {
            try {
                val pushManager = PushManagerFactory.getInstance(context)
                
                // 测试别名设置
                Log.d(TAG, "测试设置别名...")
                pushManager.setAlias("test_user_123")
                
                // 测试标签设置
                Log.d(TAG, "测试设置标签...")
                pushManager.setTags(setOf("tag1", "tag2", "tag3"))
                
                Log.d(TAG, "推送功能测试完成")
            } catch (e: Exception) {
                Log.e(TAG, "推送功能测试失败", e)
            }
        }
    }
    
    /**
     * 清理资源
     * 在不再需要时调用（可选）
     */
    fun cleanup() {
        // A cancelled scope cannot launch new work, so it is dropped and recreated on demand.
        testScope?.cancel()
        testScope = null
    }
}
