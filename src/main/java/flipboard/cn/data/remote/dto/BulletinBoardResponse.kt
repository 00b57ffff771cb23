package flipboard.cn.data.remote.dto

import com.squareup.moshi.JsonClass

/**
 * 公告面板响应
 */
@JsonClass(generateAdapter = true)
data class BulletinBoardResponse(
    val title: String = "",
    val banner: List<BulletinBoardItem> = emptyList(),
    val grid: List<BulletinBoardItem> = emptyList()
)
