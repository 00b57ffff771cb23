/*
 * Binds one list row that shows up to three photo posts side by side. Each post gets its first
 * preview image, a round author avatar, its name, and a badge when it has more than one preview.
 * bindPhotoStatuses always fills slot one. It then fills or resets slots two and three depending
 * on how many entries splitItemList holds. Image taps go to the caller's onItemClick, avatar taps
 * open the author's profile, and onPreviewBind is called once for each filled slot while binding.
 */
package flipboard.gui.circle.holder

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bytedance.applog.tracker.Tracker

import flipboard.cn.R
import flipboard.io.GlideApp
import flipboard.model.Hashtag
import flipboard.model.HashtagStatusesResponse
import flipboard.model.PostPreview
import flipboard.util.ActivityUtil
import flipboard.util.hideView
import flipboard.util.GlideCircleTransform
import flipboard.util.Load

class PhotoStatusesItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * The view suffix matches the slot: 1 shows splitItemList[0], 2 shows [1] and 3 shows [2].
     */
    val imageView1 : ImageView = itemView.findViewById(R.id.iv_image1)
    val imageView2 : ImageView = itemView.findViewById(R.id.iv_image2)
    val imageView3 : ImageView = itemView.findViewById(R.id.iv_image3)

    val avatarView1 : ImageView = itemView.findViewById(R.id.iv_head1)
    val avatarView2 : ImageView = itemView.findViewById(R.id.iv_head2)
    val avatarView3 : ImageView = itemView.findViewById(R.id.iv_head3)

    val nameView1 : TextView = itemView.findViewById(R.id.tv_name1)
    val nameView2 : TextView = itemView.findViewById(R.id.tv_name2)
    val nameView3 : TextView = itemView.findViewById(R.id.tv_name3)

    /**
     * Each badge shows only when that slot's post has more than one preview.
     */
    val multiPicView1 : ImageView = itemView.findViewById(R.id.iv_multi_pic1)
    val multiPicView2 : ImageView = itemView.findViewById(R.id.iv_multi_pic2)
    val multiPicView3 : ImageView = itemView.findViewById(R.id.iv_multi_pic3)

    /**
     * splitItemList must hold at least one entry, and each shown item needs at least one preview;
     * otherwise the index reads throw. Entries after the third are ignored, and position is passed
     * unchanged to every onItemClick call.
     */
    fun bindPhotoStatuses(position : Int, photoStatuses : HashtagStatusesResponse.SplitItemsData,
                          onItemClick: ((HashtagStatusesResponse.Item, Hashtag?, PostPreview, Int) -> Unit)?,
                          onPreviewBind: ((HashtagStatusesResponse.Item, PostPreview) -> Unit)?) {

        // Slot one has no size check, so it is always overwritten on rebind.
        val item0 = photoStatuses.splitItemList[0]

        Load.with(itemView.context).load(item0.previews[0].imageDetails)
            .placeholder(R.color.color_D8D8D8).into(imageView1)

        nameView1.text = item0.user.displayName

        GlideApp.with(itemView.context)
            .load(item0.user.imageUrl)
            .placeholder(R.drawable.avatar_default_gray)
            .transform(GlideCircleTransform(1, Color.WHITE))
            .into(avatarView1)

        // For example, 3 previews makes the badge VISIBLE, and 1 preview makes it GONE.
        multiPicView1.visibility = if (item0.previews.size > 1) View.VISIBLE else View.GONE

        // The hashtag is the item's first hashtag, or null when the list is null or empty. The
        // click always passes the first preview and the position captured at bind time.
        imageView1.setOnClickListener {
            Tracker.onClick(it)
            var hashtag : Hashtag? = null
            if (item0.hashtags?.isNotEmpty() == true) {
                hashtag = item0.hashtags[0]
            }
            // When onItemClick is null, the tap is only tracked.
            onItemClick?.invoke(item0, hashtag, item0.previews[0], position)
        }
        // This runs during binding, not on click, so it fires each time the row is bound.
        onPreviewBind?.invoke(item0, item0.previews[0])
        avatarView1.setOnClickListener {
            Tracker.onClick(it)
            // The profile is opened with the fixed source string "postfeed".
            ActivityUtil.openBigVProfile(itemView.context, item0.user.userid, "postfeed")
        }

        // For example, with a list size of 2, slot two is filled here and slot three is reset by
        // its else branch.
        if (photoStatuses.splitItemList.size > 1) {
            val item1 = photoStatuses.splitItemList[1]
            // Visibility is set explicitly because an earlier bind of this recycled holder may
            // have hidden these views.
            imageView2.visibility = View.VISIBLE
            avatarView2.visibility = View.VISIBLE
            Load.with(itemView.context).load(item1.previews[0].imageDetails)
                .placeholder(R.color.color_D8D8D8).into(imageView2)

            nameView2.text = item1.user.displayName

            GlideApp.with(itemView.context)
                .load(item1.user.imageUrl)
                .placeholder(R.drawable.avatar_default_gray)
                .transform(GlideCircleTransform(1, Color.WHITE))
                .into(avatarView2)

            multiPicView2.visibility = if (item1.previews.size > 1) View.VISIBLE else View.GONE

            onPreviewBind?.invoke(item1, item1.previews[0])

            imageView2.setOnClickListener {
                Tracker.onClick(it)
                var hashtag : Hashtag? = null
                if (item1.hashtags?.isNotEmpty() == true) {
                    hashtag = item1.hashtags[0]
                }
                onItemClick?.invoke(item1, hashtag, item1.previews[0], position)
            }

            avatarView2.setOnClickListener {
                Tracker.onClick(it)
                ActivityUtil.openBigVProfile(itemView.context, item1.user.userid, "postfeed")
            }
        } else {
            // The image, avatar and badge are hidden and the name and listeners of an earlier
            // bind are cleared.
            hideView(imageView2)
            hideView(avatarView2)
            nameView2.text = null
            multiPicView2.visibility = View.GONE
            imageView2.setOnClickListener(null)
            avatarView2.setOnClickListener(null)
        }

        // Slot three is filled only when at least three entries exist.
        if (photoStatuses.splitItemList.size > 2) {
            val item2 = photoStatuses.splitItemList[2]
            imageView3.visibility = View.VISIBLE
            avatarView3.visibility = View.VISIBLE
            Load.with(itemView.context).load(item2.previews[0].imageDetails)
                .placeholder(R.color.color_D8D8D8).into(imageView3)

            nameView3.text = item2.user.displayName

            GlideApp.with(itemView.context)
                .load(item2.user.imageUrl)
                .placeholder(R.drawable.avatar_default_gray)
                .transform(GlideCircleTransform(1, Color.WHITE))
                .into(avatarView3)

            multiPicView3.visibility = if (item2.previews.size > 1) View.VISIBLE else View.GONE

            onPreviewBind?.invoke(item2, item2.previews[0])

            imageView3.setOnClickListener {
                Tracker.onClick(it)
                var hashtag : Hashtag? = null
                if (item2.hashtags?.isNotEmpty() == true) {
                    hashtag = item2.hashtags[0]
                }
                onItemClick?.invoke(item2, hashtag, item2.previews[0], position)
            }

            avatarView3.setOnClickListener {
                Tracker.onClick(it)
                ActivityUtil.openBigVProfile(itemView.context, item2.user.userid, "postfeed")
            }
        } else {
            // This resets slot three the same way slot two is reset above.
            hideView(imageView3)
            hideView(avatarView3)
            nameView3.text = null
            multiPicView3.visibility = View.GONE
            imageView3.setOnClickListener(null)
            avatarView3.setOnClickListener(null)
        }
    }

    companion object {
    }
}
