/*
 * Shows the share target for a dynamic picture post. It is either a hashtag with its name, logo
 * and description row, or a generic share entry with a fixed icon and label. Setting hashTag
 * rewrites the inflated child views, so the lateinit views must be bound first, and init binds
 * them during construction.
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
import flipboard.util.hideView
import flipboard.util.showView

class DynamicPictureSelectHashTagView(context: Context, attr: AttributeSet?) :
    FrameLayout(context, attr) {

    var hashTag: Hashtag? = null
        set(value) {
            field = value
            // Setting null stores null but leaves the views showing what the previous value drew.
            value?.let { data ->
                when (data.resultType) {
                    ListHashtagsResponse.ResultType.HASHTAG -> {
                        tvHashtagName.text = data.displayName
                        Load.with(context).load(data.logoImage).into(ivShareToHashtag)
                        // The description is shown again because an earlier non-hashtag value may
                        // have hidden it.
                        showView(tvHashtagDescription)
                    }
                    ListHashtagsResponse.ResultType.ONLY_SHARE_PROFILE_PAGE -> {
                        ivShareToHashtag.setImageResource(R.drawable.circle_share_icon)
                        tvHashtagName.text = context.resources.getString(R.string.share_to_hashtag)
                        hideView(tvHashtagDescription)
                    }
                    else -> {
                        ivShareToHashtag.setImageResource(R.drawable.circle_share_icon)
                        tvHashtagName.text = context.resources.getString(R.string.share_to_hashtag)
                        hideView(tvHashtagDescription)
                    }
                }
            }
        }

    /**
     * These are only assigned in initViews, so reading them before init runs would throw.
     */
    private lateinit var tvHashtagName: TextView
    private lateinit var tvHashtagDescription: TextView
    private lateinit var ivShareToHashtag: ImageView

    init {
        initViews()
    }

    private fun initViews() {
        val view =
            View.inflate(context, R.layout.layout_dynamic_picture_comment_share_hashtag, this)
        tvHashtagName = view.findViewById(R.id.tv_hashtag_name)
        ivShareToHashtag = view.findViewById(R.id.iv_share_to_hashtag)
        tvHashtagDescription = view.findViewById(R.id.tv_hashtag_description)
    }
}
