/*
 * Draws a sticky section header over the top of a RecyclerView of hashtag entries. On each draw
 * pass it takes the first visible item, works out the entry count for that item's tag group, and
 * binds a title to a single header view that is inflated once and reused. It then measures the
 * header, lays it out at the parent's top padding and paints it onto the canvas. When the next
 * item starts a different tag group and the first item's bottom edge has moved above the header
 * height, the canvas is shifted up so the new group pushes the old header out.
 */
package flipboard.gui.allcircle.decoration

import android.content.Context
import android.graphics.Canvas
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import flipboard.cn.R
import flipboard.gui.allcircle.holder.ListAllHashtagTitleHolder
import flipboard.model.BaseListAllHashTag
import flipboard.model.ListAllHashtagsResponse
import flipboard.model.ListHashTagTitle

/**
 * hashTags is indexed by adapter layout position, so its order and size must match the adapter's
 * items.
 */
class AllCircleItemHeaderDecoration(context: Context?, mList: List<out BaseListAllHashTag>) : RecyclerView.ItemDecoration() {
    private var headerView: View? = null
    private var headerHeight = 40 //px
    private val inflater: LayoutInflater
    private val hashTags: List<out BaseListAllHashTag> = mList

    init {
        // Converts 40dp to pixels for the screen density; at density 3.0, headerHeight becomes
        // 120.
        headerHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40f, context?.resources?.displayMetrics).toInt()
        inflater = LayoutInflater.from(context)
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // The cast throws unless the RecyclerView uses a LinearLayoutManager.
        val helperLayoutManager = parent.layoutManager as LinearLayoutManager
        val position = helperLayoutManager.findFirstVisibleItemPosition()
        // A negative position means nothing is laid out, for example when the list is empty, so no
        // header is drawn.
        if (position < 0) {
            return
        }
        val helperTitle = hashTags[position]
        val view = parent.findViewHolderForLayoutPosition(position)!!.itemView
        var isDraw = false
        //判断第二个是否为title,若是,则操作以实现推动标题头推出的效果
        if (position + 1 < hashTags.size && helperTitle.tag != hashTags[position + 1].tag) {
            if (view.height + view.top < headerHeight) {
                c.save()
                isDraw = true
                // Example: headerHeight 120, item top -50, item height 100. The item's bottom is
                // at 50, so the canvas moves by 50 - 120 = -70 and the header's bottom lines up
                // with the item's bottom.
                c.translate(0f, (view.height + view.top - headerHeight).toFloat())
            }
        }
        //确认title是否通过inflate方式初始化了,没有则进行赋值初始化
        if (headerView == null) {
            headerView = inflater.inflate(R.layout.list_all_cirle_title_holder, parent, false)
        }
        // For a Hashtag item, this counts the Hashtag items sharing its tag. A title row carries
        // its own hashtagNum, and any other type shows 0.
        val topCount = when (helperTitle) {
            is ListAllHashtagsResponse.Hashtag -> hashTags.count { it is ListAllHashtagsResponse.Hashtag && it.tag == helperTitle.tag }
            is ListHashTagTitle -> helperTitle.hashtagNum
            else -> 0
        }
        // Only these two tags rebind the header. Any other tag leaves whatever title was bound on
        // an earlier pass.
        when (helperTitle.tag) {
            "tag_title_is_follow" -> {
                val title = ListHashTagTitle("我的关注", topCount, true)
                ListAllHashtagTitleHolder.bind(title, headerView!!)
            }
            "tag_title_no_follow" -> {
                val title = ListHashTagTitle("未关注的", topCount, false)
                ListAllHashtagTitleHolder.bind(title, headerView!!)
            }
        }

        //绘制该title
        var layoutParams = headerView?.layoutParams as RecyclerView.LayoutParams
        if (layoutParams == null) {
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            headerView?.layoutParams = layoutParams
        }
        headerView?.layoutParams = layoutParams

        //获取宽高信息
        val widthSpec: Int
        var heightSpec: Int

        // MATCH_PARENT and WRAP_CONTENT both measure against the parent's width minus its
        // horizontal padding. A fixed width is used as it is.
        widthSpec = if (layoutParams.width == ViewGroup.LayoutParams.MATCH_PARENT) {
            View.MeasureSpec.makeMeasureSpec(parent.width - parent.paddingLeft - parent.paddingRight, View.MeasureSpec.EXACTLY)
        } else if (layoutParams.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
            View.MeasureSpec.makeMeasureSpec(parent.width - parent.paddingLeft - parent.paddingRight, View.MeasureSpec.AT_MOST)
        } else {
            View.MeasureSpec.makeMeasureSpec(layoutParams.width, View.MeasureSpec.EXACTLY)
        }

        heightSpec = if (layoutParams.height == ViewGroup.LayoutParams.MATCH_PARENT) {
            View.MeasureSpec.makeMeasureSpec(parent.height - parent.paddingTop - parent.paddingBottom, View.MeasureSpec.EXACTLY)
        } else if (layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            View.MeasureSpec.makeMeasureSpec(parent.height - parent.paddingTop - parent.paddingBottom, View.MeasureSpec.AT_MOST)
        } else {
            // A fixed height is ignored here, and the header is measured at exactly headerHeight.
            View.MeasureSpec.makeMeasureSpec(headerHeight, View.MeasureSpec.EXACTLY)
        }
        // An item tagged "tag_head_comments" forces the header to zero height, so nothing visible
        // is drawn for it.
        if (helperTitle.tag == "tag_head_comments") {
            heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY)
        }
        headerView?.measure(widthSpec, heightSpec)

        //将生成出来的标题头放出屏幕
        headerView?.apply {
            // The header is never attached to a parent, so it is laid out here to give it measured
            // bounds before draw can render it.
            layout(parent.paddingLeft, parent.paddingTop, parent.paddingLeft + measuredWidth, parent.paddingTop + measuredHeight)
        }

        //将headerTitle绘制到屏幕上
        headerView?.draw(c)
        //将之前保存的画布恢复到原来状态
        if (isDraw) {
            // Pairs with the save made only when the canvas was translated. This keeps the save
            // and restore calls balanced for later drawing.
            c.restore()
        }
        if (!TextUtils.equals(helperTitle.tag, lastTag)) {
            lastTag = helperTitle.tag
        }
    }

    companion object {
        private var lastTag = ""
    }
}
