/*
 * Immutable value type that pairs a success flag, a count and a liked state.
 */
package flipboard.model

data class DailyVideoResponse(
    val success: Boolean,
    val count: Int,
    val liked:Boolean)
