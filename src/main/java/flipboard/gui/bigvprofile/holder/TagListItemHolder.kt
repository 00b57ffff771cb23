package flipboard.gui.bigvprofile.holder

import android.graphics.Typeface
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import flipboard.cn.R
import flipboard.toolbox.AndroidUtil
import flipboard.util.ActivityUtil

internal class TagListItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    companion object

    // The text colours the layout gives tv_tag, put back on ordinary tags.
    private val tagTextColors = (itemView.findViewById(R.id.tv_tag) as TextView).textColors

    /**
     * Ordinary tags get back the plain look of the layout and no click listener, so a recycled
     * view that once held the button keeps none of its styling.
     */
    fun bindTag(item:String,taglist:java.util.ArrayList<String>) {
        var tvTag = itemView.findViewById(R.id.tv_tag) as TextView
        tvTag.text = item

        // The "挑选标签" entry is matched by its exact text, the same string TagListHolder appends,
        // and is styled as a button.
        if (item=="挑选标签"){
            tvTag.setBackgroundResource(R.drawable.rectangle_gray_stroke)
            tvTag.setTextColor(itemView.resources.getColor(R.color.color_999999))
            tvTag.setCompoundDrawablesWithIntrinsicBounds(itemView.resources.getDrawable(R.drawable.add_tag_icon_profile),null,null,null)
            tvTag.compoundDrawablePadding= AndroidUtil.dpToPx(itemView.context, 8f)

            var paddingLR= AndroidUtil.dpToPx(itemView.context, 16f)
            var paddingTB= AndroidUtil.dpToPx(itemView.context, 5f)
            tvTag.setPadding(paddingLR,paddingTB,paddingLR,AndroidUtil.dpToPx(itemView.context, 5f))
            tvTag.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
            tvTag.setOnClickListener {
                // The button entry itself is filtered out so only real tags are passed on as the
                // current selection.
                val selectedValue = taglist.filter {
                    return@filter it != "挑选标签"
                }
                ActivityUtil.openSelectTags(itemView.context,ArrayList(selectedValue))
            }
        } else {
            tvTag.background = null
            tvTag.setTextColor(tagTextColors)
            tvTag.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null)
            tvTag.setPadding(0,0,0,0)
            tvTag.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL))
            tvTag.setOnClickListener(null)
        }
    }
}
