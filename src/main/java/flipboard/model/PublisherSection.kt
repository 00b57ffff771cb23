/*
 * Plain value holder for a section's title, images, category, id and createTime.
 */
package flipboard.model

data class PublisherSection(val authorImageURL: String, val category: String, val categoryId: String, val createTime: Long,
                            val description: String, val imageURL: String, val remoteid: String, val title: String)
