/*
 * Holds integer code, fscore, rank and time values with a success flag and a list of users under
 * rankings.
 */
package flipboard.model

data class CircleRankInfo(
    val code: Int,
    val fscore: Int,
    val rank: Int,
    val rankings: List<User>,
    val success: Boolean,
    val time: Int
)
