/*
 * Binds one hashtag row in an index-lettered list. It looks up the row's child views, fills in the
 * name, description and icon, and shows the index letter only when it differs from the previous
 * hashtag's. The caller passes the preceding hashtag, or null for the first row, plus an optional
 * click callback. The holder keeps no state between binds. Each visibility and the index style are
 * set on every bind, so a recycled view does not keep the previous row's state.
 */
package flipboard.gui.hashtaglist

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bytedance.applog.tracker.Tracker

import flipboard.cn.R
import flipboard.model.Hashtag
import flipboard.model.ListHashtagsResponse
import flipboard.util.LetterSpacingUtils
import flipboard.util.Load

class HashTagItemHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {

    companion object

    fun onBindViewHolder(
        hashtag: Hashtag, preHashtag: Hashtag?,
        function: ((Hashtag) -> Unit)?
    ) {
        val viewIndex = itemView.findViewById<TextView>(R.id.tv_index)
        val circleName = itemView.findViewById<TextView>(R.id.tv_circle_name)
        val circleDescription = itemView.findViewById<TextView>(R.id.tv_circle_description)
        val viewWideLine = itemView.findViewById<View>(R.id.view_wide_line)
        val ivCircleIcon = itemView.findViewById<ImageView>(R.id.iv_circle_icon)
        val tvZine = itemView.findViewById<TextView>(R.id.tv_zine)
        val zineLine = itemView.findViewById<View>(R.id.line_zine)
        LetterSpacingUtils.applyLetterSpacing(circleDescription)
        // Equality is tested from the literal side, so a null layout compares false and hides both
        // the zine label and its divider.
        tvZine.visibility = if ("v1".equals(hashtag.layout)) View.VISIBLE else View.GONE
        zineLine.visibility = if ("v1".equals(hashtag.layout)) View.VISIBLE else View.GONE
        circleName.text = hashtag.displayName
        // The two listed result types use bundled drawables. Any other value, including null,
        // loads logoImage through Load.
        when (hashtag.resultType) {
            ListHashtagsResponse.ResultType.ONLY_SHARE_PROFILE_PAGE -> ivCircleIcon.setImageResource(R.drawable.change_circle_only_share_profile)
            ListHashtagsResponse.ResultType.NOT_SHARE_COMMENT -> ivCircleIcon.setImageResource(R.drawable.change_circle_not_share_comment)
            else -> Load.with(itemView.context).load(hashtag.logoImage)
                .into(ivCircleIcon)
        }
        if (!hashtag.description.isNullOrBlank()) {
            circleDescription.visibility = View.VISIBLE
            circleDescription.text = hashtag.description
        } else {
            circleDescription.visibility = View.GONE
        }
        if (hashtag.isShowLine) {
            viewWideLine.visibility = View.VISIBLE
        } else {
            viewWideLine.visibility = View.GONE
        }
        // The listener is replaced on every bind, so it always captures the hashtag currently
        // shown rather than the one from an earlier bind.
        itemView.setOnClickListener {
            Tracker.onClick(it)
            function?.invoke(hashtag)
        }
        // The index is reset to 16sp grey before header rows switch it to 12sp dark, so a recycled
        // holder does not keep header styling.
        viewIndex.textSize=16f
        viewIndex.setTextColor(itemView.context.resources.getColor(R.color.color_999999))
        if (hashtag.isIndexHeader) {
            viewIndex.textSize=12f
            viewIndex.setTextColor(itemView.context.resources.getColor(R.color.color_282828))
        }
        val indexValue = hashtag.displayNameCapital
        viewIndex.text = indexValue
        // For example, previous "A" and current "A" hides the index, previous "A" and current "B"
        // shows "B", and the first row always shows it.
        if (preHashtag == null) {
            viewIndex.visibility = View.VISIBLE
        } else {
            if (indexValue == preHashtag.displayNameCapital) {
                viewIndex.visibility = View.GONE
            } else {
                viewIndex.visibility = View.VISIBLE
            }
        }
    }
}
