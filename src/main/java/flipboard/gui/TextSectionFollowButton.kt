/*
 * Works like the text follow button, but inflates text_section_follow_button and has only a
 * context constructor. initViews stores both inflated text views in lateinit fields, and the
 * followView and followingView getters return them to FollowButton. setFollowText relabels only
 * the follow view.
 */
package flipboard.gui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import flipboard.cn.R

/**
 * A custom button for following something.
 */
class TextSectionFollowButton(context: Context): FollowButton(context) {
    override val followView: View
        get() = _followView

    override val followingView: View
        get() = _followingView

    /**
     * Both fields stay unset until initViews runs, and reading either before then throws.
     */
    lateinit var _followView: FLTextView
    lateinit var _followingView: FLTextView


    fun setFollowText(text:CharSequence){
        _followView.text = text
    }

    override fun initViews(context: Context) {
        val inflater = LayoutInflater.from(context)
        val rootView = inflater.inflate(R.layout.text_section_follow_button, this, true)
        _followView = rootView.findViewById<View>(R.id.follow_button_internal) as FLTextView
        _followingView = rootView.findViewById<View>(R.id.following_button_internal) as FLTextView
    }
}
