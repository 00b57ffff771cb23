/*
 * Rx Func3 that merges three results into one CommentariesData, passing commentaries, the status
 * response and article info through unchanged in that order, so one subscriber gets all three
 * together.
 */
package flipboard.activities.comment

import flipboard.model.ArticleInfo
import flipboard.model.BigVCommentaries
import flipboard.model.UserStatusDetailV2Response
import rx.functions.Func3

internal object CommentariesDataCombiner : Func3<BigVCommentaries, UserStatusDetailV2Response, ArticleInfo, CommentariesData> {
    override fun call(commentaries: BigVCommentaries,
                      response: UserStatusDetailV2Response,
                      info: ArticleInfo) : CommentariesData {
        return CommentariesData(commentaries, response, info)
    }
}
