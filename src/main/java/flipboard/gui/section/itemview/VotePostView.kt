/*
 * Binds a home-feed vote post by loading the first preview's background and overlay images and
 * making the content open the vote status detail. Child views come from findCachedView, which
 * memoises findViewById results per id after the constructor inflates the layout.
 */
package flipboard.gui.section.itemview

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import flipboard.app.R as AppR
import flipboard.cn.R
import flipboard.gui.section.item.SectionViewHolder
import flipboard.model.FeedItem
import flipboard.service.Section
import flipboard.util.ActivityUtil
import flipboard.util.FlipboardUtil
import flipboard.util.Load
import flipboard.util.Log
import flipboard.util.isNotNullOrEmpty

class VotePostView(context: Context) : FrameLayout(context), SectionViewHolder {

    val logger: Log = Log.getLog(VotePostView::class.java.simpleName, FlipboardUtil.isCdnLogEnabled())
    var section: Section? = null
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Stores the section and item so getItem returns the bound item.
     */
    override fun bind(section: Section?, item: FeedItem?) {
        this.section = section
        this.feedItem = item

        if (item != null) {
            val previews = item.userVoteStatus?.previews
            // Images load only when there is at least one preview; otherwise neither image view is
            // touched by this bind.
            if (previews != null && previews.isNotNullOrEmpty()) {
                val preview = item.userVoteStatus?.previews?.get(0)
                // The background is loaded from image details, while the overlay is loaded from a
                // plain URL string.
                Load.with(context).loadImage(preview?.backgroundImageDetails).into(findCachedView(AppR.id.iv_background) as ImageView?)
                Load.with(context).load(preview?.homefeedOverlayUrl).into(findCachedView(AppR.id.iv_overlay) as ImageView?)
            }
        }

        val livLabel = findCachedView(AppR.id.ll_content) as LinearLayout
        // Opens the vote status detail, passing an empty id when the status has none.
        livLabel.setOnClickListener { v ->
            ActivityUtil.openStatusDetail(context, "", "homefeed", item?.userVoteStatus?.id ?: "", "", "homefeed", navFrom = "homefeed")
        }

    }

    /**
     * Ignores both the id and the listener.
     */
    override fun setActionClickListener(id: Int, listener: View.OnClickListener?) {

    }

    /**
     * Creates the map lazily. A miss or a cached null triggers findViewById again.
     */
    private fun findCachedView(resId: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var result = viewCache!![resId]
        if (result == null) {
            result = findViewById(resId)
            viewCache!![resId] = result
        }
        return result
    }


    init {
        LayoutInflater.from(context).inflate(R.layout.item_vote_post_view, this)
    }

    /**
     * Returns false without applying the padding.
     */
    override fun setTopPadding(padding: Int): Boolean {
        return false
    }

    override fun getItem(): FeedItem? {
        return feedItem
    }

    override fun getView(): View {
        return this
    }

    /**
     * Set by bind and returned by getItem.
     */
    var feedItem: FeedItem? = null


}
