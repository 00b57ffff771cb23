package flipboard.cn.data.remote.dto.ad

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Android 广告请求头
 */
@JsonClass(generateAdapter = true)
data class AdRequest(
    val ua: String,
    @Json(name = "device_type") val deviceType: String = "android",
    val make: String,
    val model: String,
    // 操作系统
    val os: String,
    // 操作系统的版本号
    val osv: String,
    // 运营商类型，使用String
    @Json(name = "operator_type") val operatorType: String,
    // 网络类型
    @Json(name = "connection_type") val connectionType: String,
    @Json(name = "boot_mark") val bootMark: String?,
    @Json(name = "update_mark") val updateMark: String?,
    val width: Int,
    val height: Int,
    // 屏幕分辨率宽度(px) 整型
    @Json(name = "screen_width") val screenWidth: Int,
    // 屏幕分辨率高度(px) 整型
    @Json(name = "screen_height") val screenHeight: Int,
    // 匿名设备标识符（匿名的设备id）
    val oaid: String? = null,
    // 国际移动设备身份码（手机IMEI号）
    val imei: String? = null,
    val aid: String? = null,
    // MAC地址
    val mac: String? = null,
    // OpenUDID
    val openudid: String? = null,

    val slot: String,
    val inflight: Boolean? = null
)
