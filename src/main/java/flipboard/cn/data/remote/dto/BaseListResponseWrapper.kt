package flipboard.cn.data.remote.dto

import com.squareup.moshi.JsonClass

/**
 * 分页响应包装
 */
@JsonClass(generateAdapter = true)
data class BaseListResponseWrapper<T>(
    val items: List<T>? = null,
    val hasMore: Boolean = false,
    /** 下一页 cursor */
    val cursor: String? = null,
    val total: Int? = null
)
