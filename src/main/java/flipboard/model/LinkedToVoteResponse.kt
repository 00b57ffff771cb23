/*
 * Title and deepLink default to empty and code to zero; success is required.
 */
package flipboard.model

data class LinkedToVoteResponse(
    val title: String? = "",
    val deepLink: String? = "",
    val code: Int = 0,
    val success: Boolean
)
