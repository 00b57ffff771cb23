/*
 * Renders a shareable card for one Worldhot item and can snapshot it as a bitmap. A caller builds
 * it with newInstance, which sets item before the view exists. onCreateView inflates the layout,
 * and onViewCreated fills the cover, title, publisher fields and the user's avatar and name, then
 * picks the comment or no-comment layout. A comment can also arrive later through
 * onActivityResult, which routes into showComment. Every view accessor looks its view up again on
 * each call, so they all work only while the fragment has a view, and taps on the card go to the
 * optional listener.
 */
package flipboard.activities

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import flipboard.cn.R
import flipboard.gui.ArcDrawable
import flipboard.gui.FLScreenEventChangedListener
import flipboard.gui.FLTextView
import flipboard.model.Worldhot
import flipboard.service.FlipboardManager
import flipboard.util.FlipboardUtil
import flipboard.util.Load
import flipboard.util.Log

class ShareCardFragment : FlipboardFragment() {

    companion object {

        var maxLength = 1000

        /**
         * Sets item directly on the new instance; it must be set before onViewCreated runs,
         * because that is where the card content is filled from it.
         */
        fun newInstance(item: Worldhot.Item): ShareCardFragment {
            val fragment = ShareCardFragment()
            fragment.item = item
            return fragment
        }
    }

    var listener: FLScreenEventChangedListener? = null

    /**
     * Every accessor below calls requireView, which throws IllegalStateException before
     * onCreateView has returned a view or after the view is destroyed, and repeats findViewById on
     * each access.
     */
    private val cardView: LinearLayout
        get() = requireView().findViewById(R.id.card_view)

    private val cardCover: ImageView
        get() = requireView().findViewById(R.id.card_cover)

    private val cardTitle: FLTextView
        get() = requireView().findViewById(R.id.card_title)

    private val cardPublisherLogo: ImageView
        get() = requireView().findViewById(R.id.card_publisher_logo)

    private val cardPublisherTitle: TextView
        get() = requireView().findViewById(R.id.card_publisher_title)

    private val cardPublisherName: TextView
        get() = requireView().findViewById(R.id.card_publisher_name)

    private val cardQRCode: ImageView
        get() = requireView().findViewById(R.id.card_qr_code)

    private val cardUserAvatar: ImageView
        get() = requireView().findViewById(R.id.card_user_avatar)

    private val cardUserName: TextView
        get() = requireView().findViewById(R.id.card_user_name)

    private val cardCommentCount: TextView
        get() = requireView().findViewById(R.id.card_comment_count)

    private val cardFirstDashLine: View
        get() = requireView().findViewById(R.id.card_first_dash_line)

    private val cardUserComment: LinearLayout
        get() = requireView().findViewById(R.id.card_user_comment)

    private val cardTop: LinearLayout
        get() = requireView().findViewById(R.id.card_top)

    private val cardMiddle: LinearLayout
        get() = requireView().findViewById(R.id.card_middle)

    private val cardBottom: LinearLayout
        get() = requireView().findViewById(R.id.card_bottom)

    private val cardMark: FLTextView
        get() = requireView().findViewById(R.id.card_mark)

    private val cardComment: TextView
        get() = requireView().findViewById(R.id.card_comment)

    val log = Log.create("ShareCardFragment", FlipboardUtil.isCdnLogEnabled())

    /**
     * Sizes the bitmap to the card's current bounds, so it must run after layout: a zero width or
     * height makes createBitmap throw. At ARGB_8888 each pixel takes 4 bytes, so a 720 by 1280
     * card needs 3,686,400 bytes. Laying the card out again at the origin with the same size makes
     * the drawing land at the canvas's top-left.
     */
    fun captureCardBitmap(): Bitmap {
        val bitmap = Bitmap.createBitmap(cardView.width, cardView.height, Bitmap.Config.ARGB_8888)
        val c = Canvas(bitmap)
        cardView.layout(0, 0, cardView.width, cardView.height)
        cardView.draw(c)
        return bitmap
    }

    /**
     * Reads the account registered under "flipboard". When there is none, a null URL goes to the
     * loader with the default avatar as placeholder, and the name is set to null, which a TextView
     * shows as empty.
     */
    private fun loadUserInfo() {
        val manager = FlipboardManager.instance
        val account = manager.user.getAccount("flipboard")
        Load.with(context).circleCrop().placeholder(R.drawable.avatar_default).load(if (account != null) account.avatarUrl else null).into(cardUserAvatar)
        cardUserName.text = account?.title
    }

    /**
     * Turns on the divider and the comment block and swaps the three section backgrounds to the
     * comment variants, the counterpart of the no-comment branch in onViewCreated. Storing comment
     * here means a later onViewCreated rebuilds the comment layout.
     */
    fun showComment(comment: String) {
        cardFirstDashLine.visibility = View.VISIBLE
        cardUserComment.visibility = View.VISIBLE
        cardTop.setBackgroundDrawable(ArcDrawable(0f, 0f, 12f, 12f))
        cardMiddle.setBackgroundDrawable(ArcDrawable(12f, 12f, 12f, 12f))
        cardBottom.setBackgroundDrawable(ArcDrawable(12f, 12f))
        this.comment = comment
        cardComment.text = comment
    }

    fun getItemAnnotation() = item?.annotation

    /**
     * Prefers sourceURL and falls back to sourceMagazineURL; the result is null when item is unset
     * or both URLs are null.
     */
    fun getSourceUrl(): String? {
        return item?.sourceURL ?: item?.sourceMagazineURL
    }

    var item: Worldhot.Item? = null
    var comment: String? = null

    /**
     * Expects the edited comment under EditCardActivity's input key. A null intent or a missing
     * extra leaves the card unchanged, whatever the requestCode or resultCode.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        log.debug("onActivityResult requestCode=$requestCode")
        super.onActivityResult(requestCode, resultCode, intent)
        intent?.let {
            val comment = it.getStringExtra(EditCardActivity.getInputExtraKey())
            comment?.let {
                loadUserInfo()
                showComment(comment)
            }
        }

    }

    /**
     * Drops the listener so the destroyed fragment no longer references it.
     */
    override fun onDestroy() {
        super.onDestroy()
        listener = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        cardTitle.typeface = FlipboardManager.instance.boldTypeface
        cardMark.typeface = FlipboardManager.instance.boldTypeface
        // With no item, only the typefaces and the click listener are applied.
        item?.let {
            Load.with(context).loadImage(it.image).into(cardCover)
            cardTitle.text = it.title.toString()
            cardPublisherName.text = it.originalAuthorName.toString()
            cardPublisherTitle.text = "原文 | ${it.originalTitle}"
            // An explicit comment wins over the item's annotation; an empty comment is not null,
            // so it still wins and the text becomes empty.
            cardComment.text = comment ?: it.annotation
            Load.with(context).load(it.originalAuthorLogo).into(cardPublisherLogo)
            cardCommentCount.text = "在示例资讯发表了想法"

            loadUserInfo()

            // Null and empty comments both take the no-comment layout, e.g. a comment of "" sets
            // an empty text above but hides its block here.
            if (comment.isNullOrEmpty()) {
                cardFirstDashLine.visibility = View.GONE
                cardUserComment.visibility = View.GONE
                cardTop.setBackgroundDrawable(ArcDrawable())
                cardMiddle.setBackgroundDrawable(ArcDrawable(0f, 0f, 12f, 12f))
                cardBottom.setBackgroundDrawable(ArcDrawable(12f, 12f))
            } else {
                // Passes the non-null comment to showComment, which also rewrites cardComment's
                // text.
                comment?.apply(this@ShareCardFragment::showComment)
            }
        }


        // Taps do nothing while no listener is attached.
        cardView.setOnClickListener {
            log.debug("cardView onclick")
            listener?.toggle()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_share_card, container, false)
    }

}
