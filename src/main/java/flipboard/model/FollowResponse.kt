/*
 * Follow result with status code, success flag, time and sections defaulting to empty.
 */
package flipboard.model

data class FollowResponse(
        val code: Int,
        val sections: List<Section> = arrayListOf(),
        val success: Boolean,
        val time: Int
)
