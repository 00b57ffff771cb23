/*
 * Recommendation model whose extra Bundle is optional and defaults to null, so it can be left out
 * when building one.
 */
package flipboard.model

import android.os.Bundle

/**
 * 推荐对象。
 */
data class Recommendation(
        /**推荐对象的标题*/
        val title: String,
        /**推荐对象远程ID*/
        val remoteid: String,
        /**推荐对象的图片*/
        val imageURL: String,
        /**点击推荐对象的行为*/
        val actionURL: ActionURL?,

        val extra: Bundle? = null
) {
    /**
     * Returns true only when remoteid and imageURL both contain non-whitespace characters;
     * actionURL does not change the result once those two pass.
     */
    fun isValid(): Boolean {
        return remoteid.isNotBlank() && imageURL.isNotBlank() && (remoteid.isNotBlank() || actionURL?.isValid() ?: false)
    }
}
