/*
 * Holds a category's title and image URL with nullable publisher, topic and section lists;
 * sections defaults to null when omitted.
 */
package flipboard.model

import java.io.Serializable

data class Category(
    val title: String,
    val imageURL: String,
    val publishers: List<Section>?,
    val topics: List<Section>?,
    val sections: List<Section>? = null
) : Serializable
