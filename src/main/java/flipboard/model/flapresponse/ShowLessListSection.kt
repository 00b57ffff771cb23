/*
 * One section entry in a show-less list; type defaults to "section" and introduction to an empty
 * string.
 */
package flipboard.model.flapresponse

data class ShowLessListSection(
    var remoteid: String,
    var title: String,
    var imageURL: String,
    var verifiedType: String?,
    var description: String,
    var showLessCount: Int,
    var type: String = "section",
    var introduction: String? = "",
)
