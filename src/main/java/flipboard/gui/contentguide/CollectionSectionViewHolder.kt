/*
 * Base for content-guide section rows that show a title and an optional refresh action. bind shows
 * the action only when DeepLinkRouter treats the group's deep link as a refresh link. A tap then
 * spins the action button and downloads a replacement group from the link's url parameter on an IO
 * thread. The new group is stored in ContentGuideDataSource, and this same holder is rebound with
 * it.
 */
package flipboard.gui.contentguide

import android.animation.ValueAnimator
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import butterknife.bindView
import com.bytedance.applog.tracker.Tracker
import flipboard.app.DeepLinkRouter
import flipboard.cn.R
import flipboard.gui.hints.FLHintView
import flipboard.model.CollectionGroup
import flipboard.service.ContentGuideDataSource
import flipboard.util.createUpdateAnimator
import java.net.URL
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action0
import rx.schedulers.Schedulers

abstract class CollectionSectionViewHolder(itemView: View) : ContentGuideBaseViewHolder(itemView) {
    val sectionTitle by bindView<TextView>(R.id.section_title)
    val sectionActionText by bindView<TextView>(R.id.section_action_text)
    val sectionActionButton by bindView<ImageView>(R.id.section_action_button)
    val hintView by bindView<FLHintView>(R.id.hint_view)
    /**
     * Created on first use. Each animation frame writes the animated value into the button's
     * rotation.
     */
    val loadingAnimator by lazy {
        createUpdateAnimator(
                ValueAnimator.AnimatorUpdateListener { animation ->
                    sectionActionButton.rotation = animation.animatedValue as Float
                })
    }

    /**
     * Data that is not a CollectionGroup is ignored, and the row keeps its previous content.
     */
    override fun bind(data: Any) {
        if (data !is CollectionGroup) return
        sectionTitle.text = data.title
        if (DeepLinkRouter.instance.isRefreshLink(data.actionURL.deepLink)) {  // Only add action to these type of group
            sectionActionButton.setImageResource(R.drawable.change_icon)
            itemView.setOnClickListener {
                Tracker.onClick(it)
                handleRefreshAction(data)
            }
            sectionActionButton.visibility = View.VISIBLE
            sectionActionText.text = data.actionText
        } else {
            // Each field set in the refresh branch is reset here because holders are reused across
            // positions. Without the reset, a recycled row would keep a stale click listener and
            // icon.
            sectionActionText.text = EMPTY_DATA
            sectionActionButton.setImageResource(R.drawable.arrow_right)
            itemView.setOnClickListener(null)
            sectionActionButton.visibility = View.GONE
        }

    }

    private fun handleRefreshAction(group: CollectionGroup) {
        loadingAnimator.start()
        // This chain yields the deep link's url query parameter. When the link or the parameter is
        // absent it yields null, and no request is made.
        group.actionURL.deepLink?.run {
            val uri = Uri.parse(this)
            uri?.getQueryParameter("url")
        }?.let {
            Observable.just(URL(it))
                    .map(RefreshUrlMapper)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnError { loadingAnimator.cancel() }
                    .subscribe({ newData ->
                        newData ?: return@subscribe
                        // The stored group is replaced before rebinding, so the data source
                        // matches what the row now shows.
                        ContentGuideDataSource.instance.invalidateCollectionGroup(group, newData)
                        bind(newData)
                    }, RefreshErrorLogger, Action0 {
                        loadingAnimator.cancel()
                    })
        }
    }
}
