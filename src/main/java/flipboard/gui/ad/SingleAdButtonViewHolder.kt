/*
 * Binds one ad button, as inflated by FullPageStaticAdViewHolder for single-button ads: it shows
 * the button's text and opens its action URL through DeepLinkRouter on click.
 */
package flipboard.gui.ad

import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import butterknife.bindView
import flipboard.app.DeepLinkRouter
import flipboard.model.AdButtonInfo

class SingleAdButtonViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val button1: Button by bindView(android.R.id.button1)

    fun bind(adButton: AdButtonInfo) {
        button1.text = adButton.text
        button1.setOnClickListener { DeepLinkRouter.openActionURL(adButton.actionURL) }
    }

}
