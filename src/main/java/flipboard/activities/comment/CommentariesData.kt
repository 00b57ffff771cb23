/*
 * Immutable value holding commentaries, a user status detail response and article info, which
 * CommentariesDataCombiner builds from its three inputs.
 */
package flipboard.activities.comment

import flipboard.model.ArticleInfo
import flipboard.model.BigVCommentaries
import flipboard.model.UserStatusDetailV2Response

data class CommentariesData(val bigVCommentaries: BigVCommentaries,
                            val userStatusDetailV2Response: UserStatusDetailV2Response,
                            val articleInfo: ArticleInfo)
