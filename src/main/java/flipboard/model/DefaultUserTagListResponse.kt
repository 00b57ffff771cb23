/*
 * Response value with code, success and time, where pageKey and taglist default to empty.
 */
package flipboard.model

data class DefaultUserTagListResponse(
    val code: Int,
    val pageKey: String = "",
    val success: Boolean,
    val taglist: List<String> = arrayListOf(),
    val time: Int)
