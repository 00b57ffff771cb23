/*
 * Holds section display data as Serializable; only authorImageURL may be null.
 */
package flipboard.model

import java.io.Serializable

data class Section(
        val title: String,
        val description: String,
        val authorImageURL: String?,
        val imageURL: String,
        val remoteid: String): Serializable
