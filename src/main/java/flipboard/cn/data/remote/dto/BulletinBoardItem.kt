package flipboard.cn.data.remote.dto

import com.squareup.moshi.JsonClass

/**
 * 官方公告项
 */
@JsonClass(generateAdapter = true)
data class BulletinBoardItem(
    val title: String = "",
    val description: String = "",
    val imageURL: String = "",
    val deeplink: String = ""
)
