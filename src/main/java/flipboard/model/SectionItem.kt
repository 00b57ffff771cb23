/*
 * Holds one section entry's display text, counts, identifiers and ActionURL, all mutable and all
 * strings except actionURL.
 */
package flipboard.model

data class SectionItem(var title: String, var description: String, var itemType: String, var topic: String, var duration: String,
                       var readCount: String, var likeCount: String, var kicker: String, var itemId: String,var remoteid:String,var imageURL:String,var preview:String,
                       var actionURL:ActionURL
)
