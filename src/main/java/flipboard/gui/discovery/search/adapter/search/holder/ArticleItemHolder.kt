/*
 * Shows one article search result: a title rendered from HTML, an optional thumbnail, and a line
 * that joins the publisher name with a relative creation date. Taps on the row go to the given
 * callback.
 */
package flipboard.gui.discovery.search.adapter.search.holder

import android.content.Context
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bytedance.applog.tracker.Tracker

import flipboard.cn.R
import flipboard.model.FlTagHandler
import flipboard.model.SearchResponse
import flipboard.util.hide
import flipboard.util.show
import flipboard.util.Load
import flipboard.util.TimeUtil

class ArticleItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    companion object {
        fun create(context: Context): RecyclerView.ViewHolder {
            return ArticleItemHolder(View.inflate(context, R.layout.holder_search_article, null))
        }
    }

    fun bind(articleItem: SearchResponse.Item, function: ((SearchResponse.Item) -> Unit)?) {
        val title = itemView.findViewById<TextView>(R.id.tv_title)
        val sourceAndDate = itemView.findViewById<TextView>(R.id.tv_source_and_time)
        val img = itemView.findViewById<ImageView>(R.id.iv_article_img)
        // Html.fromHtml does not know the leading inject tag, so it hands that tag to
        // FlTagHandler, which is built with the brand red color.
        val text = "<inject/>" + articleItem.title
        title.text = Html.fromHtml(text, null, FlTagHandler(itemView.context.resources.getColor(R.color.brand_red)))
        // A recycled row may have hidden the image for an earlier item, so the image is shown
        // again explicitly when this item has one.
        if (articleItem.image != null) {
            img.show()
            Load.with(itemView.context).placeholder(R.drawable.light_gray_box).load(articleItem.image.mediumURL).into(img)
        } else {
            img.hide()
        }
        val formatter = itemView.context.getString(R.string.search_article_item_source_time_format);
        // The format string receives the publisher name first and the formatted creation date
        // second.
        val sourceAndDateString = String.format(formatter, articleItem.publisherName, TimeUtil.formatRelativeDate(articleItem.dateCreated))
        sourceAndDate.text = sourceAndDateString
        itemView.setOnClickListener {
            Tracker.onClick(it)
            function?.invoke(articleItem)
        }
    }
}
