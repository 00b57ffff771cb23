/*
 * Describes a shareable content preview as an immutable value, with an empty string or a fresh
 * default object for every field, so a Preview can be built with no arguments.
 */
package flipboard.model.userstatus

import flipboard.model.FlMetadata
import flipboard.model.Image
import flipboard.model.UserStatusDetailV2Response

/**
 * shareType defaults to the webpage string "webpage". coverImage and playInfoList are nullable but
 * default to an empty string and an empty list, not null.
 */
data class Preview(val commentId: String = "",
                   val description: String = "",
                   val flMetadata: FlMetadata = FlMetadata(),
                   val image: String = "",
                   val itemId: String = "",
                   val mediaId: String = "",
                   val publisherDisplayName: String = "",
                   val title: String = "",
                   val type: String = "",
                   val url: String = "",
                   val shareType: String = ShareType.SHARE_WEBPAGE.type,
                   val imageDetails: Image = Image(),
                   val coverImage: String? = "",
                   val playInfoList: List<UserStatusDetailV2Response.PlayInfo>? = mutableListOf()
)
