/*
 * Immutable record of one article item's text, publisher, feed and link fields, plus its images.
 */
package flipboard.model

data class Data(
    val articleDateExactMatch: Boolean,
    val author: String,
    val display: String,
    val excerpt2: String,
    val excerptWeb: String,
    val feed_title: String,
    val feed_url: String,
    val flitId: String,
    val flitTranspiled: Boolean,
    val images: List<ImageItem> = arrayListOf(),
    val itemId: String,
    val language: String,
    val publisherAvatar: String,
    val publisherName: String,
    val publisherPrimaryFeed: String,
    val shareType: String,
    val shortExcerpt: String,
    val title: String,
    val type: String,
    val url: String
)
