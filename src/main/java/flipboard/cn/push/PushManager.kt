package flipboard.cn.push

import android.content.Context

/**
 * 推送管理器接口
 * 封装不同厂商的推送功能，提供统一的推送管理接口
 */
interface PushManager {
    /**
     * 初始化推送服务
     * @param context Android 上下文
     * @param debugMode 是否为调试模式
     */
    fun init(context: Context, debugMode: Boolean = false)
    
    /**
     * 获取推送 Token（用于服务器发送推送消息）
     * @return 推送 Token，如果未初始化或失败则返回 null
     */
    fun getPushToken(): String?
    
    /**
     * 设置推送别名（用于识别设备/用户）
     * @param alias 别名字符串
     */
    suspend fun setAlias(alias: String)
    
    /**
     * 删除推送别名
     */
    suspend fun deleteAlias()
    
    /**
     * 设置推送标签（用于分组推送）
     * @param tags 标签集合
     */
    fun setTags(tags: Set<String>)
    
    /**
     * 删除推送标签
     * @param tags 要删除的标签集合
     */
    fun deleteTags(tags: Set<String>)
    
    /**
     * 停止推送服务
     */
    fun stopPush()
    
    /**
     * 恢复推送服务
     */
    fun resumePush()
    
    /**
     * 清除所有通知
     */
    fun clearAllNotifications()
    
    /**
     * 获取推送厂商名称
     * @return 厂商名称（如 oppo）
     */
    fun getVendorName(): String
}
