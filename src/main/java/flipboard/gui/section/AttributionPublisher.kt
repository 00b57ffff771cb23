/*
 * Text view that shows an item's author attribution, built by ItemDisplayUtil from the bound
 * section and item. bind stores both and rebuilds the text. setInverted and setTimeSpanVisible
 * each change one display flag and rebuild the text only when the value actually changes.
 */
package flipboard.gui.section

import android.content.Context
import android.util.AttributeSet
import flipboard.cn.R
import flipboard.gui.FLTextView
import flipboard.model.FeedItem
import flipboard.service.Section
import flipboard.toolbox.getColorCompat

class AttributionPublisher(context: Context, attrs: AttributeSet) : FLTextView(context, attrs), Attribution {
    private var item: FeedItem? = null
    private var section: Section? = null
    private var timeSpanVisible = false
    private var inverted = false

    override fun bind(section: Section, item: FeedItem) {
        this.item = item
        this.section = section

        refreshText()
    }

    /**
     * Inverted mode uses white for both plain text and links; normal mode uses light gray text
     * with darker blue links.
     */
    private fun refreshText() {
        val default: Int
        val linkColor: Int
        if (inverted) {
            default = resources.getColorCompat(R.color.white)
            setTextColor(default)
            linkColor = resources.getColorCompat(R.color.white)
        } else {
            default = resources.getColorCompat(R.color.text_lightgray)
            setTextColor(default)
            linkColor = resources.getColorCompat(R.color.text_link_darker_blue)
        }
        // If a setter runs before bind, section and item are still null when they are passed here.
        text = ItemDisplayUtil.getAuthorAttribution(context, section, item, timeSpanVisible, linkColor)
    }

    override fun setInverted(inverted: Boolean) {
        if (this.inverted != inverted) {
            this.inverted = inverted
            refreshText()
        }
    }

    fun setTimeSpanVisible(visible: Boolean) {
        if (timeSpanVisible != visible) {
            timeSpanVisible = visible
            refreshText()
        }
    }
}
