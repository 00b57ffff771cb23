/*
 * Shows a list of similar stories beneath one header row in a RecyclerView. Position 0 is always
 * the header, and positions 1 to items.size map to items[position - 1]. getItemCount,
 * getItemViewType and onBindViewHolder must therefore keep that one-row offset in step. The header
 * holder binds nothing. Story rows show a title and a publisher and, on tap, open the article
 * detail for the adapter's section.
 */
package flipboard.gui.section

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import butterknife.bindView
import com.bytedance.applog.tracker.Tracker
import flipboard.cn.R
import flipboard.gui.FLStaticTextView
import flipboard.model.FeedItem
import flipboard.service.Section
import flipboard.util.ActivityUtil

class SimilarStoryRecyclerViewAdapter(val context: Context, val section: Section, val items: List<FeedItem>) : RecyclerView.Adapter<RecyclerView.ViewHolder?>() {

    /**
     * The inflater is fetched once from the adapter's context and reused for every row.
     */
    private val inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any view type other than viewTypeStory gets a header row.
        return if (viewType == viewTypeStory) {
            val view = inflater.inflate(R.layout.similar_story, parent, false)
            SimilarStoryViewHolder(view)
        } else {
            val view = inflater.inflate(R.layout.similar_story_header, parent, false)
            SimilarStoryHeaderViewHolder(view)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is SimilarStoryViewHolder) {
            // The header takes position 0, so position 3 binds items[2].
            val item = items[position - 1]
            val storyHolder = holder
            storyHolder.storyTitle.text = item.title
            val sectionLink = item.authorSectionLink
            // The publisher text stays null when the item has no author section link.
            var title: String? = null
            if (sectionLink != null) {
                title = sectionLink.title
                // Publisher titles that point at the CDN are not shown
                if (title != null && title.contains("cdn.flipboard.com")) {
                    title = null
                }
            }
            // A null title clears the publisher text, so a recycled row never keeps an earlier
            // publisher.
            storyHolder.storyPublisher.text = title
            // The listener is set again on every bind, so a recycled row opens the item it now
            // shows.
            storyHolder.similarStoryView.setOnClickListener { view ->
                Tracker.onClick(view)
                ActivityUtil.openArticleDetail(
                    context,
                    item,
                    section,
                    false,
                    "layout",
                    null
                )
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0) viewTypeHeader else viewTypeStory
    }

    override fun getItemCount(): Int {
        // The header is counted on its own, so an empty items list still gives one row.
        return 1 + items.size
    }

    class SimilarStoryHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    }

    class SimilarStoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * bindView looks these views up lazily on first access.
         */
        val storyTitle: FLStaticTextView by bindView(R.id.similar_story_title)
        val storyPublisher: FLStaticTextView by bindView(R.id.similar_story_publisher)
        val similarStoryView: RelativeLayout by bindView(R.id.similar_story_view)
    }
}
