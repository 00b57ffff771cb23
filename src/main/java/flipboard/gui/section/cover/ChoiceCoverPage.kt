/*
 * Builds a cover page for a chosen feed: a background image, either a fixed badge or today's date,
 * and a vertical list of the cover's feed items. Init inflates the layout and, only when the cover
 * item is not null, fills every part. The background comes from the section's cover image URL;
 * without one it falls back to the first item's main image, then the largest image among the
 * section's items, then the configured default magazine image. ChoiceCoverMediaAdapter hands each
 * item to a ChoiceCoverMediaHolder and forwards taps to a callback that opens the article. The
 * PageboxView methods do nothing.
 */
package flipboard.gui.section.cover

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.bindView
import flipboard.activities.MainActivity
import flipboard.cn.R
import flipboard.gui.FLMediaView
import flipboard.gui.recyclerutil.LinearLayoutItemDecoration
import flipboard.gui.section.item.PageboxView
import flipboard.model.ChoiceFeedCoverItem
import flipboard.model.FeedItem
import flipboard.model.Image
import flipboard.model.SidebarGroup
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.util.ActivityUtil
import flipboard.util.FlipboardUtil
import flipboard.util.Load
import flipboard.util.dp
import flipboard.util.isSmallDevice
import flipboard.util.setHorizontalPadding
import flipboard.util.setVerticalPadding
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.LinkedList
import java.util.Locale

/**
 * 自选封面页
 */
@SuppressLint("ViewConstructor", "SetTextI18n")
class ChoiceCoverPage(context: Context, coverItem: ChoiceFeedCoverItem?) : FrameLayout(context), PageboxView {
    /**
     * These views are bound lazily and are only read in init after the layout has been inflated.
     */
    private val coverItemImage by bindView<FLMediaView>(R.id.cover_item_image)
    private val tvChoiceDate by bindView<TextView>(R.id.tv_choice_date)
    private val ivChoice10ForToday by bindView<ImageView>(R.id.iv_choice_10_for_today)
    private val rvItemContainer by bindView<RecyclerView>(R.id.rv_item_container)
    private val tvChoiceFlipTip by bindView<TextView>(R.id.tv_choice_flip_tip)

    override fun setPagebox(sidebarGroup: SidebarGroup?) {

    }

    override fun getItem(): FeedItem? {
        return null
    }

    override fun isItemSelectable(offset: Int): Boolean {
        return false
    }

    override fun bind(section: Section?, item: FeedItem?) {

    }

    override fun setActionClickListener(index: Int, v: OnClickListener?) {

    }

    override fun getView(): View {
        return this
    }

    fun getNavFrom(): String {
        return "ChoiceCover"
    }

    /**
     * Collects the non-null images of the section's items in order; a null section gives an empty
     * list to getLargestImage.
     */
    fun findSectionImage(s: Section?): Image? {
        val images = LinkedList<Image>()
        (s?.items ?: ArrayList<FeedItem>()).forEach {
            it.image?.let { image ->
                images.add(image)
            }
        }
        return FlipboardUtil.getLargestImage(images)
    }

    init {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.cover_page_choice, this)?.let {
            coverItem?.let { coverCover ->
                val section = coverCover.section
                val coverImageUrl = section?.meta?.coverImageUrl
                // isEmpty is true for both a null and an empty URL, so either case takes the
                // fallback path.
                if (TextUtils.isEmpty(coverImageUrl)) {
                    // firstOrNull() yields null when feedItems is null or empty.
                    val firstItem = coverCover.feedItems?.firstOrNull()
                    // When the first item has a main item, only that main item's image is used; if
                    // it has none, the section images are skipped and the default URL is loaded.
                    val firstImage = if (firstItem?.mainItem != null) {
                        firstItem.mainItem.image
                    } else {
                        findSectionImage(coverCover.section)
                    }
                    (if (firstImage != null) {
                        Load.with(context).loadImage(firstImage).withImage(firstImage)
                    } else {
                        Load.with(context).load(FlipboardManager.instance.configSetting.DefaultMagazineImageURLString)
                    }).withDefaults().into(coverItemImage)
                } else {
                    Load.with(context).load(coverImageUrl).withDefaults().into(coverItemImage)
                }
                // Only an exact match on this feed name shows the fixed badge; every other feed
                // shows the date.
                if (coverCover.section?.dynamicFeedName == "dyn_深度") {
                    ivChoice10ForToday.visibility = VISIBLE
                    tvChoiceDate.visibility = GONE
                } else {
                    ivChoice10ForToday.visibility = GONE
                    tvChoiceDate.visibility = VISIBLE
                    // The month is the three-letter English abbreviation in upper case, placed
                    // above the day of the month with no leading zero, both taken from the device
                    // clock.
                    val month = SimpleDateFormat("MMM", Locale.ENGLISH).format(Date()).uppercase()
                    val day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH)
                    tvChoiceDate.text = "$month\n$day"
                }
                rvItemContainer.layoutManager = LinearLayoutManager(context)
                // Small devices get 4dp gaps, 20dp horizontal and 16dp vertical padding; others
                // get 10dp gaps and 30dp padding on every side.
                if (isSmallDevice()) {
                    rvItemContainer.addItemDecoration(LinearLayoutItemDecoration(dp(context, 4F)))
                    rvItemContainer.setHorizontalPadding(dp(context, 20F))
                    rvItemContainer.setVerticalPadding(dp(context, 16F))
                } else {
                    rvItemContainer.addItemDecoration(LinearLayoutItemDecoration(dp(context, 10F)))
                    rvItemContainer.setHorizontalPadding(dp(context, 30F))
                    rvItemContainer.setVerticalPadding(dp(context, 30F))
                }
                // The article opens only when both the tapped item and the cover's section are
                // non-null; the section's dynamic feed name goes with it.
                rvItemContainer.adapter = ChoiceCoverMediaAdapter(coverCover.feedItems) { item ->
                    item?.let {
                        coverCover.section?.let { it1 ->
                            ActivityUtil.openArticleDetail(context, it, it1, false, it1.dynamicFeedName, null)
                        }
                    }
                }
                // The refresh runs only when the hosting context is MainActivity; otherwise the
                // tap does nothing.
                tvChoiceFlipTip.setOnClickListener {
                    if (context is MainActivity) {
                        context.refreshHomeSection()
                    }
                }
            }
        }
    }

    /**
     * Shows a null list as zero rows, so get is never called on a null list.
     */
    class ChoiceCoverMediaAdapter(private val feedItems: List<FeedItem>?, private val onItemClick: ((FeedItem?) -> Unit)?) :
            RecyclerView.Adapter<ChoiceCoverMediaHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChoiceCoverMediaHolder {
            return ChoiceCoverMediaHolder(LayoutInflater.from(parent.context)
                    .inflate(R.layout.cover_page_choice_media_item, parent, false))
        }

        override fun onBindViewHolder(holder: ChoiceCoverMediaHolder, position: Int) {
            val item = feedItems?.get(position)
            holder.bind(item)
            // The listener is set again on each bind so a recycled holder reports the item it now
            // shows.
            holder.itemView.setOnClickListener {
                onItemClick?.invoke(item)
            }
        }

        override fun getItemCount(): Int = feedItems?.size ?: 0
    }

    /**
     * The three views are looked up once, when the holder is created, and reused on every bind.
     */
    class ChoiceCoverMediaHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val titleView = view.findViewById<TextView>(R.id.tv_media_title)
        private val authorView = view.findViewById<TextView>(R.id.tv_media_author)
        private val voteLayout = view.findViewById<LinearLayout>(R.id.lyt_link_vote)

        @SuppressLint("SetTextI18n")
        fun bind(item: FeedItem?) {
            titleView.text = item?.title ?: ""
            var authorDisplayName = item?.authorDisplayName
            if (authorDisplayName == null) {
                // Falls back to the first referring item's author; getOrNull(0) yields null if
                // referredByItems is empty.
                authorDisplayName = item?.referredByItems?.getOrNull(0)?.authorDisplayName
            }
            authorView.text = authorDisplayName
            // The vote row is shown only when linkedToVote is true; null counts as false.
            voteLayout.visibility = if (item?.linkedToVote ?: false) View.VISIBLE else View.GONE
        }
    }

}
