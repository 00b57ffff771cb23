/*
 * Builds a panel that lists either report reasons or comment actions in a RecyclerView. Which rows
 * appear is fixed once, in init, from the constructor flags, and the rows go into dataList. The
 * adapter holds that same list, so the rows it shows are exactly those added before it is
 * attached. Taps are handed to onItemClick for actions or to onReportClick for report reasons.
 */
package flipboard.gui

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.widget.FrameLayout
import flipboard.cn.R

class BottomCommentView@JvmOverloads constructor(context: Context,
                        private val reportMode: Boolean = false,
                        private val deletable: Boolean = true,
                        private val liked : Boolean = true,
                        onItemClick: ((BottomCommentViewItemType) -> Unit)? = null,
                            onReportClick: ((ReportType) -> Unit)? = null) : FrameLayout(context) {

    /**
     * The adapter keeps this same list object, so any later change here needs an adapter notify
     * before it shows.
     */
    val dataList: MutableList<BaseBottomData> = mutableListOf()
    private val adapter = BottomCommentViewAdapter(dataList, onItemClick,onReportClick)

    val bottomCommentViewAdapter: BottomCommentViewAdapter
        get() = adapter

    init {
        // Runs after adapter is built, because property initialisers run in declaration order
        // before this block.
        setupView(context)
    }

    private fun setupView(context: Context) {
        val viewRootView = inflate(context,R.layout.view_bottem_comment,this)
        val rvList = viewRootView.findViewById<RecyclerView>(R.id.recyclerView)
        rvList.layoutManager = LinearLayoutManager(context)
        // Report mode ignores liked and deletable and always shows the four report reasons in a
        // fixed order.
        if(reportMode){
            dataList.add(ReportType.AD)
            dataList.add(ReportType.SEX)
            dataList.add(ReportType.ABUSE)
            dataList.add(ReportType.OTHER)
        }else{
            // For example, liked=false and deletable=true give UNLIKE, REPLY, DELETE.
            if (liked){
                dataList.add(BottomCommentViewItemType.LIKE)
            }else{
                dataList.add(BottomCommentViewItemType.UNLIKE)
            }
            dataList.add(BottomCommentViewItemType.REPLY)
            // A comment offers exactly one of DELETE or REPORT, never both.
            if(deletable){
                dataList.add(BottomCommentViewItemType.DELETE)
            }else{
                dataList.add(BottomCommentViewItemType.REPORT)
            }
        }
        rvList.adapter = adapter
    }
}
