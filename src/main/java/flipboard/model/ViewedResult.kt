/*
 * Immutable result that pairs a success flag with two integers, code and time.
 */
package flipboard.model

data class ViewedResult(
        val success: Boolean,
        val code: Int,
        val time: Int)
