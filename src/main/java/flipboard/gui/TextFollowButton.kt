/*
 * Gives FollowButton text-based follow and following views, inflated from its own layout, and lets
 * callers change the follow label.
 */
package flipboard.gui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

import flipboard.cn.R

class TextFollowButton(context: Context, attr: AttributeSet) : FollowButton(context, attr) {

    lateinit var _followView: FLTextView
    lateinit var _followingView: FLTextView

    /**
     * Both lateinit views are assigned only here, so followView, followingView and setFollowText
     * throw if used before initViews has run.
     */
    override fun initViews(context: Context) {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.text_follow_button, this, true)
        _followView = view.findViewById<View>(R.id.follow_button_internal) as FLTextView
        _followingView = view.findViewById<View>(R.id.following_button_internal) as FLTextView
    }

    override val followView: View
        get() = _followView

    override val followingView: View
        get() = _followingView

    fun setFollowText(text: CharSequence) {
        _followView.text = text
    }

}
