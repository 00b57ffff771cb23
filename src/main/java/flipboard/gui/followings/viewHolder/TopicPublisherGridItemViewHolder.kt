/*
 * Binds one followed topic or publisher (a ProfileSection) into a grid cell. It picks a cover
 * image, sets the title and an update-count label, routes clicks to the section, and loads a
 * publisher logo in the background. The cover comes from the first source that has one: the item's
 * coverImageURL, then the user's matching section's image or topicImage, then a FlapClient
 * section-info request. Logo loading uses two Rx subscriptions kept in fields, and bind cancels
 * both before starting new ones, so a reused holder gets no callbacks from an earlier item.
 */
package flipboard.gui.followings.viewHolder

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import butterknife.bindView

import flipboard.app.DeepLinkRouter
import flipboard.cn.R
import flipboard.gui.FLMediaView
import flipboard.model.ProfileSection
import flipboard.service.FlapClient
import flipboard.service.FlipboardManager
import flipboard.service.SectionInfoProvider
import flipboard.util.FLTextUtil
import flipboard.util.Load
import flipboard.util.fillBackground
import flipboard.util.toDrawable

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.Subscription

/**
 * Views are looked up by id lazily through bindView on first access.
 */
class TopicPublisherGridItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val coverView: FLMediaView by bindView(R.id.cover)
    val logoView: ImageView by bindView(R.id.logo)
    val titleView: TextView by bindView(R.id.title)
    val indicatorView: TextView by bindView(R.id.indicator)
    /**
     * Author-image lookup started by bind; replaced each time a publisher item is bound.
     */
    private var logoSubscription: Subscription? = null
    /**
     * Bitmap pipeline started by updateLogoView; cancelled at the start of every bind.
     */
    private var logoLoadSubscription: Subscription? = null

    init {
        // Runs once per holder, not per bind, because holders are reused across items.
        titleView.typeface = FlipboardManager.instance.boldTypeface
    }

    fun bind(item: ProfileSection) {
        if (item.coverImageURL.isNullOrEmpty()) {
            // May return null; then both checks below fail and the network fallback runs.
            val section = FlipboardManager.instance.user.findSection(item.remoteid)
            if (!section?.image.isNullOrEmpty()) {
                coverView.let {
                    val image = section?.image
                    if (image != null) {
                        Load.with(it.context)
                            .loadUrl(image)
                            .placeholder(R.drawable.light_gray_box)
                            .into(it)
                    }
                }
            } else if (section?.topicImage != null) {
                coverView.let {
                    val topicImage = section?.topicImage
                    if (topicImage != null) {
                        Load.with(it.context)
                            .loadImage(topicImage)
                            .into(it)
                    }
                }
            } else {
                // Only the first returned section's imageURL is used; on error the stack trace is
                // printed and the cover is left unchanged.
                FlapClient.getSectionInfo(listOf(item.remoteid)).observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ response ->
                        val imageURL =
                            response.sections.firstOrNull()?.imageURL
                        // If no image URL comes back, the cover keeps whatever it showed before.
                        if (imageURL != null)
                            coverView.let {
                                Load.with(it.context).loadUrl(imageURL).placeholder(R.drawable.light_gray_box).into(it)
                            }
                    }, { e: Throwable -> e.printStackTrace() })
            }
        } else {
            coverView.let {
                val coverImageURL = item.coverImageURL
                if (coverImageURL != null) {
                    Load.with(it.context)
                        .loadUrl(coverImageURL)
                        .placeholder(R.drawable.light_gray_box)
                        .into(it)
                }
            }

        }
        titleView.text = item.title
        // A newCount of 0 shows the fixed "近期更新" label; a newCount of 3 shows "今日更新3条".
        indicatorView.text = if (item.newCount == 0) "近期更新" else "今日更新${item.newCount}条"
        // Items with a null remoteid get a listener that does nothing.
        itemView.setOnClickListener {
            item.remoteid?.let {
                DeepLinkRouter.instance.openRemoteSection(it, "following_list")
            }
        }

        //更新 logoView
        logoSubscription?.unsubscribe()
        // Both are cancelled first so a slower result for a previous item cannot overwrite this
        // item's logo.
        logoLoadSubscription?.unsubscribe()
        // Only publisher items with a non-blank id get a logo; all others have the logo cleared.
        if (item.type == "publisher" && !item.remoteid.isNullOrBlank()) {
            logoSubscription = SectionInfoProvider.instance.getSectionAuthorImage(item.remoteid!!)
                .observeOn(AndroidSchedulers.mainThread()).subscribe({ authorImageUrl ->
                    if (authorImageUrl.isNullOrEmpty()) {
                        clearImage(logoView)
                    } else {
                        updateLogoView(logoView, authorImageUrl)
                    }
                }, { ex: Throwable ->
                    ex.printStackTrace()
                    clearImage(logoView)
                })
        } else {
            clearImage(logoView)
        }

    }

    private fun updateLogoView(logoView: ImageView?, imageUrl: String?) {
        // Empty or null URLs and a missing view both end with a cleared logo.
        if (!FLTextUtil.isNotEmpty(imageUrl) || logoView == null) {
            clearImage(logoView)
            return
        }
        // The bitmap is requested at the view's current size, then filled with a #F9F9F9
        // background and turned into a drawable on the io scheduler. Only the final
        // setImageDrawable runs on the main thread. Null bitmaps are filtered out, so nothing is
        // set for them.
        logoLoadSubscription = Load.with(logoView.context)
            .loadUrl(imageUrl)
            .loadBitmap(logoView.width, logoView.height)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .filter { it != null }
            .map { fillBackground(it, Color.parseColor("#F9F9F9")) }
            .map { toDrawable(it, logoView.context) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ drawable ->
                logoView.setImageDrawable(drawable)
            }, { t: Throwable -> t.printStackTrace(); clearImage(logoView) })
    }

    /**
     * Accepts null so callers can pass an optional view without checking it first.
     */
    private fun clearImage(view: ImageView?) {
        view?.setImageDrawable(null)
    }
}
