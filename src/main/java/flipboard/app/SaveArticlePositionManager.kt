/*
 * Remembers a position per article id, in memory, for this process.
 */
package flipboard.app

object SaveArticlePositionManager {

    /** The object itself, for callers that name it through instance. */
    @JvmField
    val instance: SaveArticlePositionManager = this
    private val articlePositions = HashMap<String, Int>()
    fun saveArticlePosition(articleId: String?, position: Int) {
        if (articleId == null) {
            return
        }
        articlePositions[articleId] = position
    }

    fun getArticlePosition(articleId: String?): Int {
        // Null ids and ids never saved both return 0, so a saved 0 cannot be told apart from no
        // entry.
        return articleId?.run { articlePositions[articleId] ?: 0 } ?: 0
    }
}
