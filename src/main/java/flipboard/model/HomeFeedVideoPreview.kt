/*
 * Describes a video preview on the home feed; every field defaults to empty, false or an empty
 * list.
 */
package flipboard.model

data class HomeFeedVideoPreview(
    val coverImage: String = "",
    val isDisplayOnHomefeed: Boolean = false,
    val playInfoList: List<UserStatusDetailV2Response.PlayInfo> = arrayListOf(),
    val type: String = "",
    val videoId: String = ""
)
