/*
 * Holds the vote detail JSON payload as immutable data. Every property is nullable and defaults to
 * null, so a missing key and an explicit JSON null both end up as null.
 */
package flipboard.cn.data.remote.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class VoteDetailResponse(
    @Json(name = "id") val id: String? = null,
    @Json(name = "title") val title: String? = null,
    @Json(name = "description") val description: String? = null,
    @Json(name = "maxSelection") val maxSelection: Int? = null,
    @Json(name = "periodNumber") val periodNumber: Int? = null,
    @Json(name = "series") val series: String? = null,
    @Json(name = "images") val images: VoteDetailImages? = null,
    @Json(name = "attachments") val attachments: List<VoteAttachment>? = null,
    @Json(name = "createdAt") val createdAt: String? = null,
    @Json(name = "updatedAt") val updatedAt: String? = null,
    @Json(name = "options") val options: List<VoteOption>? = null,
    @Json(name = "link") val link: String? = null,
    @Json(name = "deeplink") val deeplink: String? = null,
    @Json(name = "participants") val participants: VoteDetailParticipants? = null,
    @Json(name = "hasLiked") val hasLiked: Boolean? = null,
    @Json(name = "metrics") val metrics: VoteDetailMetrics? = null
)
