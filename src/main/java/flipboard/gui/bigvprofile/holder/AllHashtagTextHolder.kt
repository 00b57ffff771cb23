/*
 * Shows a placeholder text only when the hashtag list has no items, picking one of two fixed
 * messages based on isPublisherAndMySelf.
 */
package flipboard.gui.bigvprofile.holder

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import flipboard.cn.R
import flipboard.model.userstatus.AllHashtagTextData

class AllHashtagTextHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {


    private val whitePaperText: TextView = itemView.findViewById(R.id.tv_white_paper)

    fun bindData(allHashtagTextData: AllHashtagTextData) {
        whitePaperText.visibility = if (allHashtagTextData.hasItems) View.GONE else View.VISIBLE
        // The text is set even when the view is hidden.
        whitePaperText.text = if (allHashtagTextData.isPublisherAndMySelf) "灵感收不住了? 快把这里填满" else "一张白纸有待发挥～"

    }

    companion object {
    }
}
