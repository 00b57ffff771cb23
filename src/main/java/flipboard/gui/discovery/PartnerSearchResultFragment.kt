/*
 * Runs a partner search for the query given to newInstance and lists the matching sections, each
 * with an icon, title, description and follow button. onCreateView reads the query from the
 * arguments and starts the first search. searchObserver receives the pages and posts to
 * resultView's UI thread: the first page replaces the list and later pages are appended. While the
 * adapter holds a nextPage token it shows a load-more row, and tapping that row searches again
 * with the token. Tapping a result opens its remote section through DeepLinkRouter.
 */
package flipboard.gui.discovery

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import flipboard.activities.FlipboardPageFragment
import flipboard.app.DeepLinkRouter
import flipboard.cn.R
import flipboard.gui.TextFollowButtonNew
import flipboard.model.FeedSectionLink
import flipboard.model.SearchPartnerResult
import flipboard.model.SearchSection
import flipboard.service.FLSearchManager
import flipboard.service.Flap
import flipboard.util.Load
import flipboard.util.getAppContext

@Suppress("CanBeParameter", "MemberVisibilityCanBePrivate")
class PartnerSearchResultFragment : FlipboardPageFragment() {
    companion object {
        /**
         * Argument key under which newInstance stores the query and onCreateView reads it back.
         */
        val queryKey = "query"
        fun newInstance(query: String) = PartnerSearchResultFragment().apply {
            arguments = Bundle().apply { putString(queryKey, query) }
        }
    }

    val adapter = PartnerResultAdapter()
    /**
     * Only onFirstPage and onNextPage change the list. onFinished does nothing and onError only
     * prints the stack trace.
     */
    val searchObserver = object : Flap.SearchObserver<SearchPartnerResult> {
        override fun onFinished(query: String?, time: Long) {

        }

        override fun onError(error: Throwable?, query: String?, time: Long) {
            error?.printStackTrace()
        }

        override fun onNextPage(query: String?, page: SearchPartnerResult?, time: Long) {
            resultView.post {
                // A page with null sections is dropped entirely, so neither the list nor nextPage
                // changes.
                page?.sections?.let {
                    adapter.nextPage = page.nextPage
                    // Later pages are appended with no duplicate check, and the load-more row
                    // moves to the new end.
                    adapter.sections.addAll(it)
                    adapter.notifyDataSetChanged()
                }
            }
        }

        override fun onFirstPage(query: String?, page: SearchPartnerResult?, time: Long) {
            resultView.post {
                page?.sections?.let {
                    adapter.nextPage = page.nextPage
                    // Clearing first makes a new first page replace earlier results instead of
                    // adding to them.
                    adapter.sections.clear()
                    adapter.sections.addAll(it)
                    adapter.notifyDataSetChanged()
                }
            }
        }

    }

    /**
     * Kept so that a load-more tap repeats the same query that the first page used.
     */
    var currentQuery = ""

    /**
     * Observer callbacks post through this view. It is set in onCreateView just before the search
     * starts, so it is ready when results arrive.
     */
    lateinit var resultView: RecyclerView

    val searchManager = FLSearchManager()


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.search_result_partner, null)
        resultView = root.findViewById(R.id.rv_partner_result)
        resultView.adapter = adapter
        resultView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        // If the argument is missing, the search runs with an empty query.
        currentQuery = arguments?.getString(queryKey) ?: ""
        // The first page is requested with an empty page token, and a load-more tap passes
        // nextPage in the same position.
        searchManager.search(currentQuery, Flap.SearchType.PARTNER, searchObserver, "", Flap.SortType.RELEVANCE)
        return root
    }

    class PartnerResultItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun getIconView() = itemView.findViewById<ImageView>(R.id.icon)

        fun getTitleView() = itemView.findViewById<TextView>(R.id.title)

        fun getSubtitleView() = itemView.findViewById<TextView>(R.id.subtitle)

        fun getFollowButton() = itemView.findViewById<TextFollowButtonNew>(R.id.followButton)

    }

    inner class PartnerResultAdapter : RecyclerViewAdapterWithLoadMore() {

        /**
         * A null or empty nextPage means there are no more pages, so the base class adds no
         * load-more row.
         */
        override fun hasNextPage() = !TextUtils.isEmpty(nextPage)

        val sections: MutableList<SearchSection> = ArrayList()

        override fun getDataCount() = sections.size

        var nextPage: String? = null

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is PartnerResultItemViewHolder) {
                // Item rows occur only at positions below getDataCount, so this index is always
                // within sections.
                val section = sections[position]
                Load.with(holder.getIconView().context).load(section.imageURL).withDefaults().into(holder.getIconView())
                holder.getTitleView().text = section.title
                holder.getSubtitleView().text = section.description
                holder.itemView.setOnClickListener {
                    DeepLinkRouter.instance.openRemoteSection(section.remoteid)
                }
                val followButton = holder.getFollowButton()
                // The follow button gets a section link holding only the result's remoteid and
                // title, and is tagged as coming from search.
                followButton.setSectionLink(FeedSectionLink().apply {
                    remoteid = section.remoteid
                    title = section.title
                })
                followButton.setFrom("search")
            } else if (holder is LoadMoreViewHolder) {
                val textView = holder.getHintView()
                val formatter = String.format(getAppContext().getString(R.string.see_all_search_results), "")
                textView.text = formatter
                holder.itemView.setOnClickListener {
                    // Reads nextPage when the row is tapped. The reply arrives through onNextPage,
                    // which appends it and replaces the token.
                    searchManager.search(currentQuery, Flap.SearchType.PARTNER, searchObserver, nextPage, Flap.SortType.RELEVANCE)
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Any view type other than the item type gets the see-all layout and a
            // LoadMoreViewHolder.
            return if (viewType == getItemType()) {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.search_result_partner_item, parent, false)
                PartnerResultItemViewHolder(view)
            } else {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.search_see_all, parent, false)
                LoadMoreViewHolder(view)
            }
        }

    }
}
