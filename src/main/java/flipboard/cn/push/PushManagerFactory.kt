/*
 * Chooses a push vendor implementation from the device manufacturer and keeps it as one
 * process-wide instance. getInstance uses double-checked locking on the volatile field, so
 * concurrent first calls build only one manager, and later calls return the cached one without
 * locking. createPushManager compares lowercase substrings in a fixed order and falls back to the
 * Xiaomi manager for any unmatched brand.
 */
package flipboard.cn.push

import android.content.Context
import android.os.Build
import android.util.Log

/**
 * 推送管理器工厂
 * 根据设备品牌自动创建对应的推送管理器
 */
object PushManagerFactory {

    private const val TAG = "PushManagerFactory"

    /**
     * 推送管理器单例
     */
    @Volatile
    private var instance: PushManager? = null

    /**
     * 获取推送管理器实例
     */
    fun getInstance(context: Context): PushManager {
        return instance ?: synchronized(this) {
            // The second null check inside the lock stops a thread that waited on the lock from
            // building a second manager. Only the context from the first successful call reaches a
            // constructor; contexts passed on later calls are ignored.
            instance ?: createPushManager(context).also { instance = it }
        }
    }

    /**
     * 根据设备品牌创建对应的推送管理器
     */
    private fun createPushManager(context: Context): PushManager {
        // Lowercasing lets mixed-case values match. For example, a MANUFACTURER of "OnePlus"
        // becomes "oneplus" and selects the OPPO branch.
        val brand = Build.MANUFACTURER.lowercase()
        Log.d(TAG, "设备品牌: $brand")

        return try {
            // Branches are tested top to bottom and the first match wins, so a brand containing
            // two keywords gets the earlier vendor.
            when {
                // 小米设备
                brand.contains("xiaomi") || brand.contains("redmi") -> {
                    Log.d(TAG, "使用小米推送")
                    XiaomiPushManager(context)
                }
                
                // 华为、荣耀设备
                brand.contains("huawei") || brand.contains("honor") -> {
                    Log.d(TAG, "使用华为推送")
                    HuaweiPushManager(context)
                }
                
                // OPPO、realme、一加设备
                brand.contains("oppo") || brand.contains("realme") || 
                brand.contains("oneplus") -> {
                    Log.d(TAG, "使用 OPPO 推送")
                    OppoPushManager(context)
                }
                
                // VIVO 设备
                brand.contains("vivo") || brand.contains("iqoo") -> {
                    Log.d(TAG, "使用 VIVO 推送")
                    VivoPushManager(context)
                }
                
                // 默认使用小米推送
                else -> {
                    android.util.Log.w(TAG, "未识别的设备品牌: $brand，使用小米推送作为默认")
                    XiaomiPushManager(context)
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "创建推送管理器失败", e)
            // Because the exception is rethrown, instance stays null and the next getInstance call
            // retries creation.
            throw e
        }
    }
}
