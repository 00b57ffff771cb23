/*
 * Response data saying whether there is something new, with a code and time.
 */
package flipboard.model

data class HasNewSubscriptionStatusesResponse(
    val hasNew: Boolean = false,
    val code: Int = 0,
    val time: Int = 0
)
