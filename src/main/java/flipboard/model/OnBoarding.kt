/*
 * Pairs a success flag with a numeric user id; both fields are required.
 */
package flipboard.model

data class OnBoarding(
    val success: Boolean,
    val userid: Long
)
