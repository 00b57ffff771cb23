/*
 * Renders a mixed list of search results in a RecyclerView, one row per BaseSearchData entry. The
 * entry's runtime class picks the view type in getItemViewType, that type picks the holder class
 * in onCreateViewHolder, and onBindViewHolder checks the class again to call the matching holder's
 * bind with the matching click callback. The list is only read by position here, so whoever owns
 * it must notify the adapter after changing it. Only onTitleClick defaults to null; every other
 * callback must be passed, though any of them may be null.
 */
package flipboard.gui.discovery.search.adapter.search

import android.content.Context
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import flipboard.gui.discovery.search.adapter.search.holder.ArticleItemHolder
import flipboard.gui.discovery.search.adapter.search.holder.HashtagItemHolder
import flipboard.gui.discovery.search.adapter.search.holder.PartnerItemHolder
import flipboard.gui.discovery.search.adapter.search.holder.SearchTitleHolder
import flipboard.gui.discovery.search.adapter.search.holder.ShowMoreHolder
import flipboard.gui.discovery.search.adapter.search.holder.reffererholder.RefferItemHolder
import flipboard.gui.discovery.search.adapter.search.holder.topicsholder.TopicsItemHolder
import flipboard.model.BaseSearchData
import flipboard.model.Hashtag
import flipboard.model.RefferListData
import flipboard.model.SearchResponse
import flipboard.model.SearchShowMoreData
import flipboard.model.SearchTitle
import flipboard.model.TopicListData

class SearchAdapter(
        val searchDataList: List<BaseSearchData>,
        val onTitleClick: ((SearchTitle) -> Unit)? = null,
        val onSectionClick: ((SearchResponse.Section) -> Unit)?,
        val onArticleClick: ((SearchResponse.Item) -> Unit)?,
        val onTopicClick: ((SearchResponse.Topic) -> Unit)?,
        val onReferrerClick: ((SearchResponse.Referrer) -> Unit)?,
        val onHashtagClick: ((Hashtag) -> Unit)?,
        val onShowMoreClick: ((SearchShowMoreData, Int) -> Unit)?,
        val onHashtagFollowClick: ((Hashtag) -> Unit)?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * View-type codes. Each one is returned by getItemViewType and switched on in
     * onCreateViewHolder, so a new row kind needs an entry in both places and in onBindViewHolder.
     */
    companion object {
        const val TYPE_TITLE = 1
        const val TYPE_PARTNER = 2
        const val TYPE_ARTICLE = 3
        const val TYPE_TOPIC = 4
        const val TYPE_REFERRER = 5
        const val TYPE_HASHTAG = 6
        const val TYPE_SHOW_MORE = 7
    }
    override fun getItemViewType(position: Int): Int {
        val data = searchDataList[position]
        // Starts as the article type, so an entry of any class not listed below gets code 3 and an
        // article holder.
        var type = TYPE_ARTICLE
        when (data) {
            is SearchTitle -> type = TYPE_TITLE
            is SearchResponse.Item -> type = TYPE_ARTICLE
            is SearchResponse.Section -> type = TYPE_PARTNER
            is TopicListData -> type = TYPE_TOPIC
            is RefferListData -> type = TYPE_REFERRER
            is Hashtag -> type = TYPE_HASHTAG
            is SearchShowMoreData -> type = TYPE_SHOW_MORE
        }
        return type
    }

    /**
     * Runs for new and recycled holders alike, so each bind sets the row's content and listeners
     * again from the current entry.
     */
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val data = searchDataList[position]
        when (data) {
            is SearchTitle -> {
                // Safe casts skip binding instead of throwing when the holder's class does not
                // match the entry's class.
                val titleHolder = viewHolder as? SearchTitleHolder
                titleHolder?.bind(data, position)
                // A title row that offers "more" opens the full result list for its group.
                titleHolder?.itemView?.setOnClickListener { if (data.isShowMore) onTitleClick?.invoke(data) }
            }
            is SearchResponse.Item -> {
                val articleHolder = viewHolder as? ArticleItemHolder
                articleHolder?.bind(data, onArticleClick)
            }
            is SearchResponse.Section -> {
                val partnerHolder = viewHolder as? PartnerItemHolder
                partnerHolder?.bind(data, onSectionClick)
            }
            is TopicListData -> {
                val topicHolder = viewHolder as? TopicsItemHolder
                topicHolder?.bind(data, onTopicClick)
            }
            is RefferListData -> {
                val refferHolder = viewHolder as? RefferItemHolder
                refferHolder?.bind(data, onReferrerClick)
            }
            is Hashtag -> {
                val hashHolder = viewHolder as? HashtagItemHolder
                hashHolder?.bind(data, onHashtagClick ,onHashtagFollowClick)
            }
            is SearchShowMoreData -> {
                val moreHolder = viewHolder as? ShowMoreHolder
                // The adapter position is passed along so the show-more callback receives which
                // row was tapped.
                moreHolder?.bind(data, position, onShowMoreClick)
            }
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        val context: Context = viewGroup.context
        when (viewType) {
            TYPE_TITLE -> holder = SearchTitleHolder.create(context)
            TYPE_PARTNER -> holder = PartnerItemHolder.create(context)
            TYPE_ARTICLE -> holder = ArticleItemHolder.create(context)
            TYPE_TOPIC -> holder = TopicsItemHolder.createViewHolder(context)
            TYPE_REFERRER -> holder = RefferItemHolder.create(context)
            TYPE_HASHTAG -> holder = HashtagItemHolder.create(context)
            TYPE_SHOW_MORE -> holder = ShowMoreHolder.create(context)
            else -> holder = ArticleItemHolder.create(context)
        }
        return holder
    }

    override fun getItemCount(): Int {
        return searchDataList.size
    }
}
