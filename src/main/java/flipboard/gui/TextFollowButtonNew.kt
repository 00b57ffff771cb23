/*
 * Gives FollowButton its follow and following text views, both inflated from
 * text_follow_button_new. initViews attaches that layout to this view and stores both views in
 * lateinit fields, and the overridden getters hand those fields to the parent. setFollowText
 * changes only the label of the follow view.
 */
package flipboard.gui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import flipboard.cn.R

/**
 * A custom button for following something.
 */
class TextFollowButtonNew(context: Context, attr: AttributeSet): FollowButton(context, attr) {
    override val followView: View
        get() = _followView

    override val followingView: View
        get() = _followingView

    /**
     * Lateinit, so reading it, or calling setFollowText, before initViews has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var _followView: FLTextView
    lateinit var _followingView: FLTextView


    fun setFollowText(text:CharSequence){
        _followView.text = text
    }

    override fun initViews(context: Context) {
        val inflater = LayoutInflater.from(context)
        // Passing true attaches the inflated layout to this button, so the returned root is this
        // view and both lookups below search inside it.
        val rootView = inflater.inflate(R.layout.text_follow_button_new, this, true)
        _followView = rootView.findViewById<View>(R.id.follow_button_internal) as FLTextView
        _followingView = rootView.findViewById<View>(R.id.following_button_internal) as FLTextView
    }
}
