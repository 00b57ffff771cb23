/*
 * Holds a hashtag list reply: code, success flag, time, and separate recommended and plain hashtag
 * lists, each defaulting to an empty mutable list.
 */
package flipboard.model

data class ListHashtagsResponse(
        val code: Int = 0,
        val recommendHashtags: MutableList<Hashtag> = arrayListOf(),
        val hashtags: MutableList<Hashtag> = arrayListOf(),
        val success: Boolean = false,
        val time: Long = 0L
){
    enum class ResultType {
        NOT_SHARE_COMMENT,
        ONLY_SHARE_PROFILE_PAGE,
        HASHTAG
    }
    /**
     * Groups request-source strings as compile-time constants, reachable without an instance.
     */
    class RequestHashtagListFrom {
        companion object {
            const val FROM_ALL: String = ""
            const val FROM_COMMENT: String = "comment"
            const val FROM_POST: String = "post"
            const val FROM_SHARE: String = "share"
        }
    }
}
