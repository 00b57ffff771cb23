/*
 * Fills one video row of a RecyclerView from a hashtag status item, reading almost everything from
 * the item's first preview. bind sizes the row, picks an animated or still cover, sets the title,
 * sticky badge, duration and display count, then lays out the item's keywords as wrapping tags.
 * Tapping the row or any tag opens the same post detail screen with the preview URL, a sticky or
 * feed source label and the given feed name.
 */
package flipboard.gui.home.holder

import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import butterknife.bindView

import com.bytedance.applog.tracker.Tracker
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent

import flipboard.cn.R
import flipboard.model.HashtagStatusesResponse
import flipboard.model.HashtagStatusesResponse.FlType
import flipboard.model.PostPreview
import flipboard.toolbox.AndroidUtil
import flipboard.toolbox.usage.UsageEvent
import flipboard.util.ActivityUtil
import flipboard.util.Load
import flipboard.util.TimeUtil
import flipboard.util.formatCount
import flipboard.util.isNotEmptyList
import flipboard.util.setViewHeight

class VideoFeedHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val ivStickIcon: ImageView by bindView(R.id.iv_stick_icon)
    val tvTitle: TextView by bindView(R.id.tv_title)
    val tvDuration: TextView by bindView(R.id.tv_duration)
    val tvDisplayCount: TextView by bindView(R.id.tv_display_count)
    val coverImage: ImageView by bindView(R.id.cover_image)
    val fytRoot: FrameLayout by bindView(R.id.fyt_root)
    val rvTagList: RecyclerView by bindView(R.id.rv_tag_list)
    internal lateinit var tagListAdapter: TagListAdapter
    fun bind(feedName: String, item: HashtagStatusesResponse.Item, position: Int, onPreviewClick: ((HashtagStatusesResponse.Item, PostPreview) -> Unit)?) {
        when (position) {
            // The first row is drawn taller, at 370dp; every later position uses 280dp.
            0 -> fytRoot.setViewHeight(AndroidUtil.dpToPx(itemView.context, 370F))
            else -> fytRoot.setViewHeight(AndroidUtil.dpToPx(itemView.context, 280F))
        }
        // All later steps read previews[0], so an item without previews is only sized.
        if (!item.previews.isNotEmptyList()) return
        // The callback fires during binding with the first preview, not on a tap.
        onPreviewClick?.invoke(item, item.previews[0])
        // The cover loads the clip GIF when a cover image also exists; otherwise it loads the cover
        // image, or the placeholder colour when there is none.
        if (item.previews[0].coverImage != null && !TextUtils.isEmpty(item.previews[0].clipGifUrl)) {
            Load.with(itemView.context)
                .load(item.previews[0].clipGifUrl)
                .placeholder(R.color.lightgray_background)
                .into(coverImage)
        } else {
            Load.with(itemView.context)
                .load(item.previews[0].coverImage)
                .placeholder(R.color.lightgray_background)
                .into(coverImage)
        }
        tvTitle.text = item.title

        if (item.fltype == FlType.TYPE_STICKY_STATUS.type) ivStickIcon.visibility = View.VISIBLE
        else ivStickIcon.visibility = View.GONE
        item.previews[0].playInfoList?.let {
            if (it.isNotEmptyList()) {
                // A missing duration counts as "0"; for example "125.7" becomes "125" and is
                // formatted as 125 seconds, while text that cannot parse as an integer falls back
                // to 0.
                var duration = item.previews[0].playInfoList?.get(0)?.duration ?: "0"
                // Drop the fractional part so the value parses as whole seconds
                if (duration.indexOf('.') > 0) duration = duration.substring(0, duration.indexOf('.'))
                tvDuration.text = TimeUtil.formatDuration(duration.toIntOrNull() ?: 0)
            }
        }
        // statusInteractiveData must be non-null here, or the !! throws.
        tvDisplayCount.text = formatCount(item.statusInteractiveData!!.displayV2)
        // Tags flow left to right and wrap onto new lines as the row fills.
        val flexboxLayoutManager = FlexboxLayoutManager(itemView.context).apply {
            flexDirection = FlexDirection.ROW
            justifyContent = JustifyContent.FLEX_START
            flexWrap = FlexWrap.WRAP
        }
        rvTagList.apply {
            setHasFixedSize(true)
            isNestedScrollingEnabled = false
            layoutManager = flexboxLayoutManager
        }
        // Keywords are copied into a fresh list, and a new adapter is built on each bind.
        val pageKeywords: MutableList<String> = (item.keywords).toMutableList()
        if (pageKeywords.isNotEmptyList()) {
            // A tag tap opens the same post detail as a tap on the row.
            tagListAdapter = TagListAdapter(pageKeywords) {
                ActivityUtil.openPostDetail(
                    itemView.context, item.previews[0].url,
                    if (item.fltype == FlType.TYPE_STICKY_STATUS.type) "sticky_post" else "postfeed",
                    item.id, "", UsageEvent.FeedType.following.toString(), "", item.isPublished(), "video_feed",feedName)
            }
            rvTagList.adapter = tagListAdapter
            tagListAdapter.notifyDataSetChanged()
            rvTagList.visibility = View.VISIBLE
        } else {
            rvTagList.visibility = View.GONE
        }
        // The click is passed to the tracker first, then the post detail opens with the same
        // arguments as a tag tap.
        fytRoot.setOnClickListener {
            Tracker.onClick(it)
            ActivityUtil.openPostDetail(itemView.context, item.previews[0].url,
                if (item.fltype == FlType.TYPE_STICKY_STATUS.type) "sticky_post" else "postfeed",
                item.id, "", UsageEvent.FeedType.following.toString(), "", item.isPublished(), "video_feed",feedName)
        }
    }

    companion object
}
