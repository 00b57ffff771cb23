/*
 * Pull-to-refresh indicator: setWillRefresh flips the arrow and swaps the prompt text when the
 * refresh state changes.
 */
package flipboard.gui.section

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import butterknife.bindView
import flipboard.cn.R
import flipboard.gui.FLTextView

class PullToRefreshPage(context: Context, attrs: AttributeSet) : RelativeLayout(context, attrs) {
    val arrowView: View by bindView(R.id.pull_to_refresh_arrow)
    val textView: FLTextView by bindView(R.id.pull_to_refresh_text)

    private var willRefresh = false

    fun setWillRefresh(willRefresh: Boolean) {
        // The change check keeps rotations paired, so each +180 degree turn is undone by a -180
        // turn and the arrow ends where it started.
        if (willRefresh != this.willRefresh) {
            this.willRefresh = willRefresh
            if (willRefresh) {
                arrowView.animate().rotationBy(180f).setDuration(300).start()
                textView.setText(R.string.release_to_refresh)
            } else {
                arrowView.animate().rotationBy(-180f).setDuration(300).start()
                textView.setText(R.string.flip_down_to_refresh)
            }
        }
    }
}
