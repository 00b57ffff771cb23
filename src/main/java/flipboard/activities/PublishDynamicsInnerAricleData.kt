/*
 * Serializable article record of source URL, title, image URL and publisher name; each field is
 * nullable and defaults to empty.
 */
package flipboard.activities

import java.io.Serializable

data class PublishDynamicsInnerAricleData(
    val sourceUrl: String? = "",
    val title: String? = "",
    val imageUrl: String? = "",
    val publisherName: String? = ""
) : Serializable
