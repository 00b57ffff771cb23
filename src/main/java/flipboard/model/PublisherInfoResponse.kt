/*
 * Wraps a PublisherInfo with the response's code, success flag and time.
 */
package flipboard.model

data class PublisherInfoResponse(
        val code: Int,
        val publisherInfo: PublisherInfo,
        val success: Boolean,
        val time: Int
)
