/*
 * Supplies the trending-term views for a FlowLayout: each position becomes a text view that, when
 * tapped, either opens the term's deep link or passes the term text to the query callback, and
 * then logs the tap.
 */
package flipboard.gui.discovery.search.adapter.rencenttrending.holder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.bytedance.applog.tracker.Tracker

import flipboard.app.DeepLinkRouter
import flipboard.cn.R
import flipboard.gui.discovery.search.data.TrendingData
import flipboard.util.UsageEventUtils

class TrendingAdapter(
    private val trendingList: ArrayList<TrendingData>,             //集合数据源
    private val itemClickListener: ((String) -> Unit)?             //热词的点击事件
) : BaseAdapter() {

    override fun getCount(): Int = trendingList.size

    override fun getItem(position: Int): Any = trendingList[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // Reuses convertView when one is given; otherwise inflates from the parent's context. If
        // both are null, convertedView stays null and the !! on return throws
        // NullPointerException.
        val convertedView = convertView ?: parent?.context?.let {
            LayoutInflater.from(it).inflate(R.layout.holder_trend_item, parent, false)
        }              //重复利用

        val trendItemTextView = convertedView?.findViewById<TextView>(R.id.tv_trend_item) //获取子item的控件
        val trendingData = trendingList[position] //获取对应的单个热搜数据 TrendingData 类

        trendItemTextView?.setText(trendingData.itemText) //控件显示文字

        // Set again on every call because a reused view may now show another position; the lambda
        // captures this position's trendingData.
        convertedView?.setOnClickListener {
            Tracker.onClick(it)            //数据收集

            // A non-null, valid actionURL takes precedence over the callback; the usage log below
            // runs in either case.
            if (trendingData.actionURL != null && trendingData.actionURL.isValid()) {
                DeepLinkRouter.openActionURL(
                    trendingData.actionURL,
                    "search_quick_access",
                    null
                )
            } else {
                itemClickListener?.invoke(trendingData.itemText)
            }// 跳转地址，和地址校验
            UsageEventUtils.logSearchTrend(trendingData.itemText)           //记录点击事件
        }
        return convertedView!!
    }
}
