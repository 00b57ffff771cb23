/*
 * Each click hands the constructor's hashtag to the optional callback, and a null callback leaves
 * the click with no effect.
 */
package flipboard.gui.allcircle.holder

import android.view.View

import flipboard.model.ListAllHashtagsResponse

class ListAllHashtagItemHolderClickListener3(private val listener: ((hashtag: ListAllHashtagsResponse.Hashtag) -> Unit)?, private val hashtag: ListAllHashtagsResponse.Hashtag) : View.OnClickListener {
    override fun onClick(view: View) {
        listener?.invoke(hashtag)
    }
}
