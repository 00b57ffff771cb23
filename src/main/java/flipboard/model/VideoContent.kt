/*
 * Holds fourteen non-null, read-only String fields as a value object whose generated equals,
 * hashCode, copy and toString cover all of them.
 */
package flipboard.model

data class VideoContent(
        val vid: String,
        val title: String,
        val publisher: String,
        val videourl: String,
        val videoteaserurl: String,
        val videolength: String,
        val avatarurl: String,
        val articleurl: String,
        val articletitle: String,
        val articledate: String,
        val articledescription: String,
        val articleimage: String,
        val date_created: String,
        val sourceUrl: String)
