/*
 * Holds the decoded menu as a list of MenuItem entries.
 */
package flipboard.cn.data.remote.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MenuResponse(val menu: List<MenuItem>)
