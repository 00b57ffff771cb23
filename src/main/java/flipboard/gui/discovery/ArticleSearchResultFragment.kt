package flipboard.gui.discovery

import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bytedance.applog.tracker.Tracker

import flipboard.activities.FlipboardPageFragment
import flipboard.app.DeepLinkRouter
import flipboard.cn.R
import flipboard.gui.FLTextView
import flipboard.model.FlTagHandler
import flipboard.model.SearchArticleResult
import flipboard.model.SearchResultItem
import flipboard.service.FLSearchManager
import flipboard.service.Flap
import flipboard.util.Load
import flipboard.util.TimeUtil
import flipboard.util.appContext
import flipboard.util.hideView
import flipboard.util.showView

class ArticleSearchResultFragment : FlipboardPageFragment() {
    var query: String = ""
    var sortType = Flap.SortType.RELEVANCE

    lateinit var resultView: RecyclerView
    lateinit var sortTypeView: FLTextView

    val adapter = SearchResultAdapter(ArrayList())

    val searchManager = FLSearchManager()

    val observer = object : Flap.SearchObserver<SearchArticleResult> {
        override fun onNextPage(searchQuery: String, searchResult: SearchArticleResult?, timestamp: Long) {
            // Results are applied through post so that adapter changes happen on the UI thread in
            // the RecyclerView's queue.
            resultView.post {
                // A null result or null item list leaves the adapter untouched, and nextPage keeps
                // its old value.
                searchResult?.items?.run {
                    adapter.nextPage = searchResult.nextPage
                    adapter.data.addAll(this)
                    adapter.notifyDataSetChanged()
                }
            }
        }

        override fun onFinished(searchQuery: String, timestamp: Long) {
        }

        override fun onFirstPage(searchQuery: String, searchResult: SearchArticleResult?, timestamp: Long) {
            resultView.post {
                searchResult?.items?.run {
                    adapter.nextPage = searchResult.nextPage
                    // The first page replaces the list, so a re-sort does not append to the old
                    // ordering.
                    adapter.data.clear()
                    adapter.data.addAll(this)
                    adapter.notifyDataSetChanged()
                }
            }
        }

        override fun onError(error: Throwable?, searchQuery: String, timestamp: Long) {
            error?.printStackTrace()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.article_search_result_fragment, null)
        resultView = view.findViewById(R.id.rv_article_search_result)
        resultView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        resultView.adapter = adapter

        query = arguments?.getString(queryArgKey) ?: ""
        searchManager.search(query, Flap.SearchType.ARTICLE, observer, null, sortType)

        sortTypeView = view.findViewById(R.id.search_sort_type)
        sortTypeView.setOnClickListener {
            Tracker.onClick(it)
            if (sortType == Flap.SortType.RELEVANCE) {
                sortType = Flap.SortType.TIME
                // The label shows the order a tap would switch to, not the current one: after
                // switching to TIME it reads "relevance".
                sortTypeView.setText(R.string.search_sort_type_relevance)
            } else {
                sortType = Flap.SortType.RELEVANCE
                sortTypeView.setText(R.string.search_sort_type_time)
            }
            // Each toggle starts a fresh search with no page token, so results arrive through
            // onFirstPage and the list is reset.
            searchManager.search(query, Flap.SearchType.ARTICLE, observer, null, sortType)
        }

        return view
    }

    inner class SearchResultAdapter(val data: MutableList<SearchResultItem>) : RecyclerViewAdapterWithLoadMore() {
        var nextPage: String? = null

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, index: Int) {
            if (holder is ArticleItemViewHolder) {
                val item = data[index]

                // The "<inject/>" prefix makes FlTagHandler get a tag callback before the title,
                // and the title's own tags go through the same handler.
                holder.titleView.text = Html.fromHtml("<inject/>" + item.title, null, FlTagHandler(appContext.resources.getColor(R.color.brand_red)))
                holder.sourceAndTimeView.text = String.format(appContext.getString(R.string.search_article_item_source_time_format), item.publisherName, TimeUtil.formatRelativeDate(item.dateCreated))
                if (item.image == null) {
                    hideView(holder.imageView) // hide imageView
                } else {
                    showView(holder.imageView)
                    // The image is checked again because item.image is a property that cannot be
                    // smart-cast after the null test above.
                    item.image?.let {
                        Load.with(holder.imageView.context).loadImage(it).into(holder.imageView)
                    }
                }

                holder.itemView.setOnClickListener {
                    Tracker.onClick(it)
                    DeepLinkRouter.openFeedItem(null, "post", item.url, "search", null)
                }
            } else if ((holder is LoadMoreViewHolder)) {
                val text = appContext.getString(R.string.see_all_search_results)
                holder.getHintView().text = String.format(text, "")
                (holder.getHintView() as View).setOnClickListener {
                    Tracker.onClick(it)
                    // Uses the nextPage from the last response, so a tap appends the following
                    // page via onNextPage.
                    searchManager.search(query, Flap.SearchType.ARTICLE, observer, nextPage, sortType)
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val holder: RecyclerView.ViewHolder
            when (viewType) {
                TYPE_ITEM -> {
                    val context = parent.context
                    val inflater = LayoutInflater.from(context)
                    val v = inflater.inflate(R.layout.content_drawer_row_search_result, parent, false)
                    holder = ArticleItemViewHolder(v)
                }
                else -> {
                    val context = parent.context
                    val inflater = LayoutInflater.from(context)
                    val v = inflater.inflate(R.layout.search_see_all, parent, false)
                    holder = LoadMoreViewHolder(v)
                }
            }

            return holder
        }

        override fun getDataCount() = data.size

        override fun hasNextPage(): Boolean {
            // A null or empty token means no more pages, so no load-more row is offered.
            return !nextPage.isNullOrEmpty()
        }
    }


    class ArticleItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: TextView = itemView.findViewById(R.id.title)
        val sourceAndTimeView: TextView = itemView.findViewById(R.id.source_and_time)
        val imageView: ImageView = itemView.findViewById(R.id.iv_article_img)
    }

    companion object {
        var queryArgKey = "query"

        fun newInstance(query: String): ArticleSearchResultFragment {
            val fragment = ArticleSearchResultFragment()

            val bundle = Bundle()
            bundle.putString(queryArgKey, query)
            fragment.arguments = bundle
            return fragment
        }
    }
}
