/*
 * Serializable holder for a feed item's ids, link, title, image and excerpt, all nullable and
 * defaulting to empty strings.
 */
package flipboard.activities

import java.io.Serializable

data class PublishDynamicsData(
    val feedItemId:String?="",
    val sourceUrl:String?="",
    val title:String?="",
    val imageUrl:String?="",
    val excerptText:String?="",
    val statusId:String?=""
):Serializable
