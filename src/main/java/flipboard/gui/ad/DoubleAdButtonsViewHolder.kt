/*
 * Binds a list row that shows two ad buttons side by side. Each button takes its label from its
 * own AdButtonInfo and opens that info's action URL through DeepLinkRouter when tapped. Both views
 * resolve lazily by the platform ids button1 and button2.
 */
package flipboard.gui.ad

import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import butterknife.bindView
import flipboard.app.DeepLinkRouter
import flipboard.model.AdButtonInfo

class DoubleAdButtonsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val firstButton: Button by bindView(android.R.id.button1)

    private val secondButton: Button by bindView(android.R.id.button2)

    /**
     * Each call replaces the buttons' single click listeners, so a recycled holder always opens
     * the URLs from its latest bind.
     */
    fun bind(firstAdButtonInfo: AdButtonInfo, secondAdButtonInfo: AdButtonInfo) {
        firstButton.text = firstAdButtonInfo.text
        firstButton.setOnClickListener {
            DeepLinkRouter.instance.openActionURL(firstAdButtonInfo.actionURL)
        }

        secondButton.text = secondAdButtonInfo.text
        secondButton.setOnClickListener {
            DeepLinkRouter.instance.openActionURL(secondAdButtonInfo.actionURL)
        }
    }

}
