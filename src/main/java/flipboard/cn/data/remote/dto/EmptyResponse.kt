package flipboard.cn.data.remote.dto

import com.squareup.moshi.JsonClass

/**
 * 空响应体
 */
@JsonClass(generateAdapter = true)
class EmptyResponse
