/*
 * Shows a frameless dialog in which the user confirms a hashtag to share. The hashtag starts as
 * the "intent_hashtag" argument, or the default hashtag if there is none. Tapping the hashtag row
 * opens a hashtag list with request code 0. A successful result replaces the hashtag and rebinds
 * the views. Share passes the current hashtag to onSelected, cancel calls onCancel, and both then
 * dismiss the dialog.
 */
package flipboard.gui.dialog

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.bytedance.applog.tracker.Tracker

import flipboard.cn.R
import flipboard.model.Hashtag
import flipboard.model.getDefaultHashTag
import flipboard.util.ActivityUtil
import flipboard.util.Load

class ShareHashTagDialogFragment : FLDialogFragment() {
    /**
     * Set by the caller; it receives the shown hashtag when share is tapped, and if it is null the
     * tap only dismisses.
     */
    var onSelected: ((hashtag: Hashtag) -> Unit)? = null
    var onCancel: (() -> Unit)? = null

    /**
     * Assigned in onCreateView, which runs before onViewCreated reads it through bindHashtag.
     */
    lateinit var hashtag: Hashtag

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setStyle(STYLE_NO_FRAME, R.style.FloydThemeTransparent)
        // The fragment is not retained, so on recreation onCreateView reloads the hashtag from the
        // arguments.
        retainInstance = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        hashtag = arguments?.getParcelable<Hashtag>("intent_hashtag") ?: getDefaultHashTag()
        return inflater.inflate(R.layout.layout_share_hashtag_dialog, container, true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindHashtag()
        view.findViewById<RelativeLayout>(R.id.rl_share_hashtag_container).setOnClickListener {
            Tracker.onClick(it)
            // Request code 0 is the one onActivityResult checks for.
            ActivityUtil.startListHashTagFromFragment(this, 0, "comment")
        }
        view.findViewById<TextView>(R.id.share_btn).setOnClickListener {
            Tracker.onClick(it)
            if (hashtag != null) {
                onSelected?.invoke(hashtag)
            } else {
                onCancel?.invoke()
            }
            dismiss()
        }
        view.findViewById<TextView>(R.id.cancel_btn).setOnClickListener {
            Tracker.onClick(it)
            onCancel?.invoke()
            dismiss()
        }
    }

    /**
     * Reads the fragment's view, so it may only run after the view exists: from onViewCreated, or
     * after a pick.
     */
    private fun bindHashtag() {
        hashtag.run {
            // A bundled logo resource is used when no logo image is set
            if (logoImage.isNullOrBlank() && logoImageId != 0) {
                view!!.findViewById<ImageView>(R.id.ivTopicLogo).setImageResource(logoImageId)
            } else {
                // Otherwise the logoImage URL is loaded into the same ImageView.
                Load.with(context).loadUrl(logoImage).into(view?.findViewById<ImageView>(R.id.ivTopicLogo))
            }
            view!!.findViewById<TextView>(R.id.tv_hashtag_name).setText(displayName)
            view!!.findViewById<TextView>(R.id.tv_hashtag_description).setText(description)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result for request 0 replaces the hashtag; a cancelled pick keeps the current
        // one, and a result without the extra falls back to the default.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            hashtag = data?.getParcelableExtra<Hashtag>("result_intent_hashtag") ?: getDefaultHashTag()
            bindHashtag()
        }
    }

    companion object
}
