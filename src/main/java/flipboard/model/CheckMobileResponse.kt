/*
 * Groups a success flag, an exists flag and a string code into one immutable value.
 */
package flipboard.model

data class CheckMobileResponse(
    val success: Boolean,
    val exists: Boolean,
    val code: String
)
