/*
 * Turns the item view into a search box. It shows a leading search icon. A tap logs a search-entry
 * usage event and then opens the search screen. The hint names one trending search.
 */
package flipboard.gui.contentguide

import android.view.View

import androidx.core.content.res.ResourcesCompat

import flipboard.app.DeepLinkRouter
import flipboard.cn.R
import flipboard.gui.FLTextView
import flipboard.service.FlipboardManager
import flipboard.toolbox.usage.UsageEvent

import java.util.Random

internal class SearchBoxViewHolder(itemView: View) : ContentGuideBaseViewHolder(itemView) {
    /**
     * The cast throws ClassCastException if the inflated view is not an FLTextView.
     */
    private var searchView: FLTextView = itemView as FLTextView
    val searchTag = "cg_search"
    fun bind(){
        var drawable = ResourcesCompat.getDrawable(searchView.resources, R.drawable.discovery_search, null)
        if (drawable != null) {
            // setCompoundDrawables draws with the drawable's own bounds, so without this step the
            // icon would have empty bounds.
            drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight);
        }
        searchView.setCompoundDrawables(drawable, null, null, null)
        searchView.setOnClickListener {
            UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.search).submit()
            DeepLinkRouter.handleOpenHost(DeepLinkRouter.searchUri, searchTag, null)
        }

        // Suggest one of the trending searches, picked at random, as the hint
        val trendingSearches = FlipboardManager.instance.trendingSearches
        // With no trending searches the hint keeps whatever value it already had.
        if (trendingSearches.size > 0) {
            // nextInt(size) yields an index from 0 to size - 1, e.g. 0 to 3 for four searches. The
            // hint can therefore change on every bind.
            searchView.hint = String.format(itemView.context.getString(R.string.search_hint_formatter), trendingSearches[Random().nextInt(trendingSearches.size)])
        }
    }

    /**
     * The data is ignored; the box always shows the same content.
     */
    override fun bind(data: Any) {
        bind()
    }

}
