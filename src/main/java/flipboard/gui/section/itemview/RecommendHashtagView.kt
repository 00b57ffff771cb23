/*
 * Renders a home-feed card that recommends a hashtag circle. It shows up to three cover images, a
 * scrolling strip of up to eight member avatars, member and status counts, and the circle's logo
 * and name. bind stores the section and item for getItem and fills every view from the item on
 * each call, so a recycled view is overwritten. Tapping the container opens the circle by its
 * hashtagId.
 */
package flipboard.gui.section.itemview

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import flipboard.app.R.id as appId
import flipboard.cn.R
import flipboard.gui.section.item.SectionViewHolder
import flipboard.gui.view.avaterautoscrollview.AvatarAutoScrollView
import flipboard.io.GlideApp
import flipboard.model.FeedItem
import flipboard.service.Section
import flipboard.util.ActivityUtil
import flipboard.util.FlipboardUtil
import flipboard.util.GlideCircleTransform
import flipboard.util.Load
import flipboard.util.Log
import flipboard.util.appContext
import flipboard.util.isNotEmpty
import flipboard.util.isNotNullOrEmpty

class RecommendHashtagView(context: Context) : FrameLayout(context), SectionViewHolder {
    var section: Section? = null
    var feedItem: FeedItem? = null

    val logger: Log = Log.create("ImagePostView", FlipboardUtil.isCdnLogEnabled())
    init {
        LayoutInflater.from(context).inflate(R.layout.item_recommend_hashtag_view, this)
    }

    override fun bind(section: Section?, item: FeedItem?) {
        this.section = section
        this.feedItem = item

        // Sizes 1 and 2 fill only the first slots; three or more images fill all three and ignore
        // the rest. Slots left unfilled are cleared so an earlier bind's images do not remain.
        findViewById<ImageView>(appId.cover_iv1).setImageDrawable(null)
        findViewById<ImageView>(appId.cover_iv2).setImageDrawable(null)
        findViewById<ImageView>(appId.cover_iv3).setImageDrawable(null)
        if (item?.coverImages.isNotNullOrEmpty()) {
            when (item?.coverImages?.size ?: 0) {
                0->{

                }
                1 -> {
                    Load.with(appContext()).load(item?.coverImages?.get(0)).into(findViewById<ImageView>(appId.cover_iv1))
                }
                2 -> {
                    Load.with(appContext()).load(item?.coverImages?.get(0)).into(findViewById<ImageView>(appId.cover_iv1))
                    Load.with(appContext()).load(item?.coverImages?.get(1)).into(findViewById<ImageView>(appId.cover_iv2))
                }
                else -> {
                    Load.with(appContext()).load(item?.coverImages?.get(0)).into(findViewById<ImageView>(appId.cover_iv1))
                    Load.with(appContext()).load(item?.coverImages?.get(1)).into(findViewById<ImageView>(appId.cover_iv2))
                    Load.with(appContext()).load(item?.coverImages?.get(2)).into(findViewById<ImageView>(appId.cover_iv3))
                }
            }
        }

        // The avatar strip is cleared and rebuilt only when the item has logos, and at most eight
        // are added: twelve logos give eight heads, three give three.
        if (item?.userLogo.isNotNullOrEmpty()) {
            findViewById<AvatarAutoScrollView>(appId.container_v).removeAllViews()
            val amount = 8
            val total = item?.userLogo?.size ?: 0
            for (position in 0 until Math.min(amount, total)) {
                val imageURL = item?.userLogo!![position]
                // Each avatar is a fresh layout_head view inflated without a parent. It loads as a
                // circle with a 3-wide white border, shows the default avatar as placeholder, and
                // is appended to the strip.
                val view = inflate(context, R.layout.layout_head, null)
                val iv = view.findViewById<ImageView>(R.id.iv_head)
                GlideApp.with(appContext())
                    .load(imageURL)
                    .placeholder(R.drawable.avatar_default)
                    .transform(GlideCircleTransform(3, Color.WHITE))
                    .into(iv)
                findViewById<AvatarAutoScrollView>(appId.container_v).addView(view)
            }
        }
        // The format string receives the member count first and the status count second.
        findViewById<TextView>(appId.tv_person_num_mind_num).text = context.resources.getString(R.string.person_num_mind_num,item?.flMemberCount,item?.statusCount)
        Load.with(appContext()).load(item?.logoImage).into(findViewById<ImageView>(appId.card_logo_iv))

        findViewById<TextView>(appId.tv_circle_name).text = item?.displayName

        // A blank or missing hashtagId makes the tap do nothing.
        findViewById<LinearLayout>(appId.container).setOnClickListener {
            if (!item?.hashtagId.isNullOrBlank()) {
                ActivityUtil.openCircleById(context, item?.hashtagId, "homefeed")
            }
        }
    }

    override fun getItem(): FeedItem? = feedItem

    override fun getView(): View = this

    override fun setTopPadding(topPaddingPx: Int): Boolean {
        return false
    }

    override fun setActionClickListener(actionViewId: Int, actionClickListener: OnClickListener?) {
    }
}
