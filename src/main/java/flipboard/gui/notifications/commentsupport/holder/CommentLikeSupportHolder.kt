package flipboard.gui.notifications.commentsupport.holder

import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import flipboard.app.flipping.fromHtmlWithImage
import flipboard.app.flipping.tagContent
import flipboard.util.replaceLinks
import flipboard.widget.LinkMovementMethodOverride

class CommentLikeSupportHolder(view: View): RecyclerView.ViewHolder(view) {

    fun setCommentText(content: String, v: TextView) {
        val urls = content.tagContent()
        var formatText = content
        // Replace every URL in the text with a clickable "web link" anchor
        // All URLs are replaced in one pass, longest first, so a URL that is a prefix of
        // another, or appears twice, is wrapped exactly once per occurrence.
        formatText = replaceLinks(formatText, urls) { "<a href='$it'>网页链接</a>" }
        v.text = itemView.context.fromHtmlWithImage(formatText, 62f, 15.8f)
        // Without a link movement method, the anchor spans render but do not respond to taps.
        v.movementMethod = LinkMovementMethod.getInstance()
        v.setOnTouchListener(LinkMovementMethodOverride())
    }
}
