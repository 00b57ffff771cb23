/*
 * Only success must be supplied; payInfo defaults to empty but may still be null.
 */
package flipboard.model

data class PayInfoResponse(
    val payInfo: String? = "",
    val code: Int = 0,
    val success: Boolean
)
