/*
 * Sets up the views of the circle list guide overlay once its layout is inflated. Tapping the like
 * image closes the guide and opens the post at the fragment's currentClickDetailPosition. The like
 * background is moved to the offsets held in the two IntRef values, and one of two hint images is
 * shown, chosen by showTopHint. The offsets are read inside a posted runnable, so it uses the
 * values they hold when it runs, not their values at construction.
 */
package flipboard.gui.circle

import android.view.View
import android.widget.ImageView
import com.app.hubert.guide.core.Controller
import com.app.hubert.guide.listener.OnLayoutInflatedListener
import flipboard.cn.R
import flipboard.model.HashtagStatusesResponse
import flipboard.model.PostPreview
import flipboard.toolbox.AndroidUtil
import flipboard.util.setMarginLeft
import flipboard.util.setMarginTop
import kotlin.jvm.internal.Ref

/**
 * 圈子列表guide蒙层的布局监听
 */
class GuideLayoutInflatedListener(
    private val fragment: MyCircleListFragment,
    private val likeButtonOffset: Ref.IntRef,
    private val hintOffset: Ref.IntRef,
    private val showTopHint: Boolean
) :
    OnLayoutInflatedListener {
    override fun onLayoutInflated(view: View?, mController: Controller?) {
        val ivLikeBg = view?.findViewById<ImageView>(R.id.iv_like_bg)
        val ivLike = view?.findViewById<ImageView>(R.id.iv_like)
        //点击点赞按钮时关闭guide并打开当前的item
        ivLike?.setOnClickListener {
            mController?.remove()
            // Reads the fragment's list at its current click position. Only a
            // HashtagStatusesResponse.Item opens a post; for any other entry the tap just closes
            // the guide.
            val item = fragment.circleDataList[fragment.currentClickDetailPosition]
            if (item is HashtagStatusesResponse.Item) {
                val tempItem = item
                // Opens with the first preview when there is one, otherwise with an empty
                // PostPreview.
                if (tempItem.previews.isNotEmpty()) {
                    val preview = tempItem.previews[0]
                    fragment.openItemPost(tempItem, preview)
                } else {
                    fragment.openItemPost(tempItem, PostPreview())
                }
            }
        }
        val ivTipTop = view?.findViewById<ImageView>(R.id.iv_hint_top)
        val ivTipBottom = view?.findViewById<ImageView>(R.id.iv_hint_bottom)
        //设置点赞按钮背景的位置
        ivLikeBg?.post {
            ivLikeBg?.setMarginLeft(likeButtonOffset.element - AndroidUtil.dpToPx(fragment.activity, 20f))
            ivLikeBg?.setMarginTop(hintOffset.element - AndroidUtil.dpToPx(fragment.activity, 20f))
        }
        //显示顶部或底部的tips
        if (showTopHint) {
            ivTipBottom?.visibility = View.GONE
            ivTipTop?.visibility = View.VISIBLE
            ivTipTop?.setOnClickListener {
                mController?.remove()
            }
        } else {
            ivTipTop?.visibility = View.GONE
            ivTipBottom?.visibility = View.VISIBLE
            ivTipBottom?.setOnClickListener {
                mController?.remove()
            }
        }

    }

}
