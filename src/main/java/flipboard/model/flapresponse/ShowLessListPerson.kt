/*
 * One person entry in a show-less list; unlike the read-only fields, introduction is settable and
 * defaults to an empty string.
 */
package flipboard.model.flapresponse

data class ShowLessListPerson(
    val userid: String,
    val screenName: String,
    val displayName: String,
    val description: String?,
    val imageUrl: String,
    val verifiedType: String?,
    val showLessCount: Int,
    var introduction: String? = ""
)
