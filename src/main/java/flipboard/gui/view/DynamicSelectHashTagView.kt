/*
 * Shows a chosen hashtag in one of two panels inflated from a single layout: a circle panel with
 * name and logo, or a no-circle panel. Every constructor inflates the layout and looks up the
 * child views, so the lateinit fields are set before hashTag can be assigned. Assigning hashTag
 * then switches which panel is visible according to its result type.
 */
package flipboard.gui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import flipboard.cn.R
import flipboard.model.Hashtag
import flipboard.model.ListHashtagsResponse
import flipboard.util.Load

class DynamicSelectHashTagView : FrameLayout {
    constructor(context: Context) : super(context) {
        initViews()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initViews()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        initViews()
    }

    /**
     * Each view field is assigned in initViews, and reading it before then throws.
     */
    lateinit var rl_has_circle: View

    lateinit var rl_no_circle: View

    lateinit var tv_hashtag_name: TextView

    lateinit var iv_icon_share_hashtag: ImageView

    /**
     * 初始化view
     */
    private fun initViews() {
        // With this view passed as root, the layout is attached inside the frame, and the returned
        // view is the frame itself.
        val rootView = View.inflate(context, R.layout.layout_dynamic_comment_share_hashtag, this)
        rl_no_circle = rootView.findViewById(R.id.rl_no_circle)
        rl_has_circle = rootView.findViewById(R.id.rl_has_circle)
        tv_hashtag_name = rootView.findViewById(R.id.tv_hashtag_name)
        iv_icon_share_hashtag = rootView.findViewById(R.id.iv_icon_share_hashtag)
    }

    var hashTag: Hashtag? = null
        set(value) {
            field = value
            // A null hashtag or any other result type falls to the else branch and leaves
            // visibility, name and logo as they were.
            when (field?.resultType) {
                ListHashtagsResponse.ResultType.HASHTAG -> {
                    rl_has_circle.visibility = View.VISIBLE
                    rl_no_circle.visibility = View.GONE
                    tv_hashtag_name.text = field?.displayName
                    // The default circle icon shows whenever the hashtag's logo is not loaded.
                    Load.with(context).load(field?.logoImage).placeholder(R.drawable.default_circle_icon).into(iv_icon_share_hashtag)
                }
                ListHashtagsResponse.ResultType.ONLY_SHARE_PROFILE_PAGE -> {
                    rl_has_circle.visibility = View.GONE
                    rl_no_circle.visibility = View.VISIBLE
                }
                else -> {}
            }
        }
}
