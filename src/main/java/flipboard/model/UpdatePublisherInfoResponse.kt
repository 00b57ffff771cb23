/*
 * Holds a response's code, success flag and time, plus an optional error message and meta.
 */
package flipboard.model

data class UpdatePublisherInfoResponse(
        val code: Int,
        val errormessage: String? = "",
        val meta: Meta? = null,
        val success: Boolean,
        val time: Int
)
