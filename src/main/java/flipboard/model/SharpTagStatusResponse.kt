package flipboard.model

/**
 * A sharp tag's detail (sharptag) or a page of its statuses (items; pageKey fetches the next page).
 */
data class SharpTagStatusResponse(
        val success: Boolean = false,
        val code: Int = 0,
        val sharptag: SharpTag = SharpTag(),
        val items: List<HashtagStatusesResponse.Item> = emptyList(),
        val pageKey: String? = null)
