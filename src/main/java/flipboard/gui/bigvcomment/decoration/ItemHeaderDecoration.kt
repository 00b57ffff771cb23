/*
 * Draws a sticky section title over the top of a RecyclerView, choosing its text from the tag of
 * the first visible item in the supplied list. The title view is inflated, measured, laid out and
 * drawn by hand on every onDrawOver pass and is never added to the view hierarchy. When the next
 * item starts a different section and the first visible view's bottom rises above the title
 * height, the canvas is shifted up so the new section pushes the old title out. The title height
 * is converted from 50dp to pixels once, in init.
 */
package flipboard.gui.bigvcomment.decoration

import android.content.Context
import android.graphics.Canvas
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import flipboard.cn.R
import flipboard.gui.bigvcomment.BaseCommentData

/**
 * 检测现在屏幕中第一个可见item属于哪个类别,并在列表顶部绘制对应的headView
 * 在滑动列表时遇到类别变化,需要平滑过渡
 */
class ItemHeaderDecoration(mContext: Context, mList: List<BaseCommentData>) : RecyclerView.ItemDecoration() {

    /**
     * Indexed by layout position, so it must match the adapter's items in size and order, or
     * get(position) throws or picks the wrong tag.
     */
    private val items: List<BaseCommentData> = mList
    private var headerHeight:Int = 50// topTitle高度
    private val inflater: LayoutInflater

    init {
        // Example: at density 3.0 this gives 150 px; toInt truncates any fraction.
        headerHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50f, mContext.getResources().getDisplayMetrics()).toInt()

        inflater = LayoutInflater.from(mContext)

    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // Only a LinearLayoutManager works here; any other layout manager makes this cast throw.
        val layoutManger = parent.getLayoutManager() as LinearLayoutManager
        //第一个可见位置
        val position = layoutManger.findFirstVisibleItemPosition()
        // A negative position means nothing is laid out, such as an empty list, so no title is
        // drawn.
        if (position < 0) {
            return
        }
        // 获取对应的显示数据
        val data = items.get(position)
        //获取对应view
        val viewHolder = parent.findViewHolderForLayoutPosition(position)
        // The !! throws if no view holder is found for the first visible position.
        val view = viewHolder!!.itemView
        //true, 表示 第二类和第一类“临界点” 即将推动第一类离开，第二类开始“顶替”过渡
        var flag = false
        // The last item has no successor, so it never triggers the push.
        if (position + 1 < items.size) {
            //下一项的类别
            val nextTag = items.get(position + 1).tag
            //如果当前的类别和下一项的类别不相同,就需要让topTitle的位置同步过渡
            if (data.tag != nextTag) {
                //获取第n个view距离顶部的距离+view高度,就是第n个view底部距离顶部的位置
                val viewBottom = view.getHeight() + view.getTop()
                // Example: headerHeight 150, view top -100, height 200 gives a bottom of 100,
                // which is less than 150, so the push starts.
                if (viewBottom < headerHeight) {
                    flag = true//开始推移动画
                    c.save()
                    val dx = 0f
                    // This value is negative. In the example it is 100 - 150 = -50, so the title
                    // is drawn 50 px higher and its bottom lines up with the section boundary.
                    val dy = (view.getHeight() + view.getTop() - headerHeight).toFloat()
                    c.translate(dx, dy)
                }
            }
        }

        // 要画的View
        val child = inflater.inflate(R.layout.holder_comment_detail_title, parent as ViewGroup?, false)
        val topTitle = child.findViewById<TextView>(R.id.tv_top_title) as TextView
        // 设置 topTitle 的显示
        if (data.tag == "tag_community_comments") {// 精选
            topTitle.setText("精选讨论")
        } else if (data.tag == "tag_square_comments") {// 最新
            child.visibility = View.VISIBLE
            topTitle.setText("最新讨论")
        }

        // 手动指定测量,布局,保证分类topTitle永远显示在最上方
        var lp: RecyclerView.LayoutParams? = child.getLayoutParams() as RecyclerView.LayoutParams
        if (lp == null) {
            lp = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            child.setLayoutParams(lp)
        }
        child.setLayoutParams(lp)
        // MATCH_PARENT gives exactly the parent's content width, WRAP_CONTENT gives at most that
        // width, and a fixed width is used exactly.
        val widthMode: Int = when (lp!!.width) {
            ViewGroup.LayoutParams.MATCH_PARENT -> {
                View.MeasureSpec.makeMeasureSpec(parent.width - parent.paddingLeft - parent.paddingRight, View.MeasureSpec.EXACTLY)
            }
            ViewGroup.LayoutParams.WRAP_CONTENT -> {
                View.MeasureSpec.makeMeasureSpec(parent.width - parent.paddingLeft - parent.paddingRight, View.MeasureSpec.AT_MOST)
            }
            else -> {
                View.MeasureSpec.makeMeasureSpec(lp!!.width, View.MeasureSpec.EXACTLY)
            }
        }
        val heightMode: Int = when (lp!!.height) {
            ViewGroup.LayoutParams.MATCH_PARENT -> {
                View.MeasureSpec.makeMeasureSpec(parent.height - parent.paddingTop - parent.paddingBottom, View.MeasureSpec.EXACTLY)
            }
            ViewGroup.LayoutParams.WRAP_CONTENT -> {
                View.MeasureSpec.makeMeasureSpec(parent.height - parent.paddingTop - parent.paddingBottom, View.MeasureSpec.AT_MOST)
            }
            else -> {
                // A fixed layout height is measured as headerHeight, not as the layout's own
                // value.
                View.MeasureSpec.makeMeasureSpec(headerHeight, View.MeasureSpec.EXACTLY)
            }
        }
        //头部评论不显示topTitle,高度测量为0
        if (data.tag == "tag_head_comments") {// 评论
            // Head-comment items get a zero-height title, so nothing visible is drawn above them.
            child.measure(widthMode, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY))
        } else {
            child.measure(widthMode, heightMode)
        }
        // The title is placed at the parent's padded top-left corner, and any earlier translate
        // moves it from there.
        child.layout(parent.paddingLeft, parent.paddingTop, parent.paddingLeft + child.getMeasuredWidth(), parent.paddingTop + child.measuredHeight)
        child.draw(c)

        // The restore matches the save above, which runs only when the push is active.
        if (flag) {
            c.restore()//恢复画布到之前保存的状态
        }

        if (!TextUtils.equals(data.tag, lastTag)) {
            lastTag = data.tag
        }

    }

    companion object {
        /**
         * Because it lives in the companion object, every ItemHeaderDecoration instance shares
         * this one value.
         */
        private var lastTag: String? = ""
    }
}
