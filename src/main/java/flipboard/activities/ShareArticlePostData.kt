/*
 * Parcelable bundle of article and post fields passed to the share card screen; every field has a
 * default, so partial instances stay valid.
 */
package flipboard.activities

import android.os.Parcelable

import flipboard.model.Hashtag

import kotlinx.android.parcel.Parcelize

@Parcelize
data class ShareArticlePostData(
    val statusId: String = "",
    val title: String = "",
    val authorName: String? = "",
    val displayText: String? = "",
    val imageUrl: String? = "",
    val hashtag: Hashtag? = null,
    val postTitle: String? = "",
    val publisherName: String? = ""
) : Parcelable
