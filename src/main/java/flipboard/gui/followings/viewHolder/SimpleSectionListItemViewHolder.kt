package flipboard.gui.followings.viewHolder

import androidx.recyclerview.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import butterknife.bindView

import flipboard.app.DeepLinkRouter
import flipboard.cn.R
import flipboard.model.SectionInfo
import flipboard.service.FlipboardManager
import flipboard.service.SectionInfoProvider
import flipboard.util.Load

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.Subscription

class SimpleSectionListItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val iconView: ImageView by bindView(R.id.icon)
    val titleView: TextView by bindView(R.id.title)
    var tag: String ?= null
    private var subscription: Subscription? = null

    /**
     * Rows are recycled, so each bind resets the title and click target, then loads details
     * asynchronously.
     */
    fun bind(item: SectionInfo) {
        titleView.text = FlipboardManager.instance.sectionMap.getSection(item.remoteid)?.title
        itemView.setOnClickListener {
            // A null tag is passed to the router as an empty string.
            DeepLinkRouter.instance.openRemoteSection(item.remoteid, tag ?: "")
        }
        // Loading runs on a background scheduler and the result is delivered on the main thread,
        // where views are touched. A rebind cancels the previous load, so a late result cannot land
        // on a reused row.
        subscription?.unsubscribe()
        subscription = SectionInfoProvider
                .getSectionInfo(item.remoteid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ info ->
                    val title = titleView.text
                    // The title from the local section map takes precedence; the loaded title
                    // fills in only when it is missing.
                    if (title.isEmpty()) {
                        titleView.text = info?.title
                    }
                    val authorImageURL = info?.authorImageURL ?: info?.imageURL
                    if (TextUtils.isEmpty(authorImageURL)) {
                        // No image from the loaded info: fall back to the local section's image, then its topic image
                        val section = FlipboardManager.instance.sectionMap.getSection(item.remoteid)
                        if (!TextUtils.isEmpty(section?.image)) {
                            Load.with(itemView.context).load(section?.image).prepare().into(iconView)
                        } else {
                            Load.with(itemView.context).load(section?.topicImage).prepare().into(iconView)
                        }
                    } else {
                        Load.with(itemView.context).load(authorImageURL).prepare().into(iconView)
                    }
                }, { it.printStackTrace() })
    }
}
