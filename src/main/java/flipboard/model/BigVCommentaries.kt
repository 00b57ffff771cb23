/*
 * Holds one page of commentaries for an article with paging and status flags, plus optional
 * stickyCommentary and battleKing entries, both null by default.
 */
package flipboard.model

import java.util.ArrayList

data class BigVCommentaries(val article_id: String? = "", val commentaries:ArrayList<CommentariesItem>?, val page:Int? = 0,
                            val can_load_more: Boolean, val success: Boolean, val code: Int, val time: Long,
                            val stickyCommentary: CommentariesItem? = null,val battleKing: CommentariesItem? = null
)
