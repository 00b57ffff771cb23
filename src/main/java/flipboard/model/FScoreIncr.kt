/*
 * Holds score values with timestamps, a code and a success flag; only incr is mutable, and every
 * field defaults to zero or false.
 */
package flipboard.model

data class FScoreIncr(
        val current: Int = 0,
        var incr: Int = 0,
        val old: Int = 0,
        val currentTimestamp: Long = 0,
        val oldTimestamp: Long = 0,
        val code: Int = 0,
        val success: Boolean = false,
        val time: Int = 0
)
