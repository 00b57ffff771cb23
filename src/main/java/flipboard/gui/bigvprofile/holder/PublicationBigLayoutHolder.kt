/*
 * Binds one publication item into a large card layout inside a RecyclerView. The theme's primary
 * text colour tints the texts, the divider and the icons, and the background colour fills the card
 * and lightens the cover. Up to two slides fill the preview rows. Image loading and the square
 * sizing of the cover area wait, through post, until the layout has been measured. A one-shot
 * global layout listener inserts a line break into long titles once the title is laid out. A card
 * click opens a web view for the item and logs an event, a share click hands a ShareInfo built
 * from the item to the caller's callback, and the layout resource is picked once from the screen
 * width.
 */
package flipboard.gui.bigvprofile.holder

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.PorterDuff
import android.text.Spanned
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView.ViewHolder

import com.bytedance.applog.tracker.Tracker

import flipboard.activities.FlipboardActivity
import flipboard.activities.JsWebViewActivity
import flipboard.cn.R
import flipboard.model.PublicationItem
import flipboard.model.ShareInfo
import flipboard.model.ShareInfoAuthor
import flipboard.model.ShareInfoData
import flipboard.util.ColorFilterUtil
import flipboard.util.Load
import flipboard.util.UsageEventUtils
import flipboard.util.appContext
import flipboard.util.getPreferences
import flipboard.util.isNotEmpty
import flipboard.util.screenWidth

import kotlin.math.ceil

import matisse.mymatisse.utils.UIUtils

/**
 * Child views are looked up once, when the holder is created, so each id must exist in both
 * layouts that layoutId can pick; otherwise findViewById returns null and the first use of that
 * view fails.
 */
class PublicationBigLayoutHolder(itemView: View) : ViewHolder(itemView) {
    val bgLayout = itemView.findViewById<RelativeLayout>(R.id.ryt_bg)
    val publicationLayout = itemView.findViewById<RelativeLayout>(R.id.ryt_publication)
    val coverImage = itemView.findViewById<ImageView>(R.id.iv_cover)
    val authorText = itemView.findViewById<TextView>(R.id.tv_author)
    val byText = itemView.findViewById<TextView>(R.id.tv_by)
    val numberText = itemView.findViewById<TextView>(R.id.tv_number)
    val titleText = itemView.findViewById<TextView>(R.id.tv_title)
    val postLayout = itemView.findViewById<LinearLayout>(R.id.lyt_post)
    val postLayout2 = itemView.findViewById<LinearLayout>(R.id.lyt_post2)
    val postTitle = itemView.findViewById<TextView>(R.id.tv_post_title)
    val postTitle2 = itemView.findViewById<TextView>(R.id.tv_post_title2)
    val postTypeIcon = itemView.findViewById<ImageView>(R.id.iv_post_type)
    val postTypeIcon2 = itemView.findViewById<ImageView>(R.id.iv_post_type2)
    val readNumberText = itemView.findViewById<TextView>(R.id.tv_read_number)
    val readMoreText = itemView.findViewById<TextView>(R.id.tv_read_more)
    val barCodeImage = itemView.findViewById<ImageView>(R.id.iv_barCode)
    val dividerLine = itemView.findViewById<View>(R.id.view_line)
    val zineIcon = itemView.findViewById<ImageView>(R.id.iv_zine_icon)
    val shareIcon = itemView.findViewById<ImageView>(R.id.iv_share)

    @SuppressLint("SetTextI18n")
    fun onBindViewHolder(item: PublicationItem, circleName: String, function: ((shareInfo: ShareInfo) -> Unit)?) {
        val color = item.theme.primaryTextColor
        numberText.setTextColor(Color.parseColor(color))
        byText.setTextColor(Color.parseColor(color))
        authorText.setTextColor(Color.parseColor(color))
        titleText.setTextColor(Color.parseColor(color))
        postTitle.setTextColor(Color.parseColor(color))
        postTitle2.setTextColor(Color.parseColor(color))
        readMoreText.setTextColor(Color.parseColor(color))
        readNumberText.setTextColor(Color.parseColor(color))
        dividerLine.setBackgroundColor(Color.parseColor(color))
        zineIcon.setImageDrawable(
            ColorFilterUtil.tintDrawable(
                ResourcesCompat.getDrawable(
                    itemView.context.resources,
                    R.drawable.zine_icon, null
                ), Color.parseColor(color)
            )
        )

        val content = SpannableString("查看更多...")
        // The underline span covers the whole link text, from 0 to its length.
        content.setSpan(UnderlineSpan(), 0, content.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        readMoreText.text = content

        // 阅读数显示
        readNumberText.text = "${item.readCount}已读"

        // Writes the current screen width into the preferences under "screenWidth" on every bind.
        getPreferences().edit().putInt("screenWidth", screenWidth).apply()
        val bgColor = item.theme.backgroundColor
        if (bgColor.isNotBlank())
            bgLayout.setBackgroundColor(Color.parseColor(bgColor))
        // Single-digit issue numbers are padded to two characters: 7 becomes "07", while 12 stays
        // "12".
        numberText.text = if (item.issueNumber >= 10) "${item.issueNumber}" else "0${item.issueNumber}"
        authorText.text = item.author.displayName
        titleText.text = item.title

        // Deferred until after the layout pass so that measuredWidth holds the real width; on a
        // freshly inflated view it can still be 0 during bind.
        publicationLayout.post {
            itemView?.let {
                Load.with(it.context).load(item.barCode).placeholder(R.color.lightgray_background).into(barCodeImage)
                Load.with(it.context).load(item.cover).placeholder(R.color.lightgray_background).into(coverImage)
                if (bgColor.isNotBlank()) {
                    // Builds an #AARRGGBB string by putting 26 in front of the RGB part as the
                    // alpha byte, which assumes bgColor has the #RRGGBB form; LIGHTEN keeps the
                    // lighter of the cover and this faint tint.
                    coverImage.setColorFilter(Color.parseColor("#26" + bgColor.substring(1)), PorterDuff.Mode.LIGHTEN)
                } else {
                    // Cleared explicitly because a recycled holder would otherwise keep the filter
                    // from its previous item.
                    coverImage.clearColorFilter()
                }
                val width = publicationLayout.measuredWidth
                val layoutParams = publicationLayout.layoutParams
                // Setting the height equal to the measured width keeps the cover area square, so
                // 320 px wide gives 320 px tall.
                layoutParams.height = width
                publicationLayout.layoutParams = layoutParams
            }
        }

        shareIcon.setImageDrawable(
            ColorFilterUtil.tintDrawable(
                ResourcesCompat.getDrawable(
                    itemView.context.resources,
                    R.drawable.share_publication_item_icon, null
                ), Color.parseColor(color)
            )
        )

        val slides = item.slides
        // Slides fill at most two preview rows, and each row's icon is tinted with the primary
        // text colour.
        if (isNotEmpty(slides)) {
            postLayout.visibility = View.VISIBLE
            // Slide types other than article, image and video clear the icon.
            when (item.slides[0].type) {
                "article" -> {
                    postTypeIcon.setImageDrawable(
                        ColorFilterUtil.tintDrawable(
                            ResourcesCompat.getDrawable(
                                itemView.context.resources,
                                R.drawable.publication_article_icon,
                                null
                            ), Color.parseColor(color)
                        )
                    )
                }

                "image" -> {
                    postTypeIcon.setImageDrawable(
                        ColorFilterUtil.tintDrawable(
                            ResourcesCompat.getDrawable(
                                itemView.context.resources,
                                R.drawable.publication_image_icon,
                                null
                            ), Color.parseColor(color)
                        )
                    )
                }

                "video" -> {
                    postTypeIcon.setImageDrawable(
                        ColorFilterUtil.tintDrawable(
                            ResourcesCompat.getDrawable(
                                itemView.context.resources,
                                R.drawable.publication_video_icon,
                                null
                            ), Color.parseColor(color)
                        )
                    )
                }
                else -> postTypeIcon.setImageDrawable(null)
            }

            // Falls back to displayText when the title is null, empty or whitespace.
            if (!slides[0].title.isNullOrBlank()) {
                postTitle.text = slides[0].title
            } else
                postTitle.text = slides[0].displayText

            // A second slide turns on the second row and the read-more link; slides after index 1
            // are not shown in this card.
            if (slides.size > 1) {
                postLayout2.visibility = View.VISIBLE
                readMoreText.visibility = View.VISIBLE
                when (item.slides[1].type) {
                    "article" -> {
                        postTypeIcon2.setImageDrawable(
                            ColorFilterUtil.tintDrawable(
                                ResourcesCompat.getDrawable(
                                    itemView.context.resources,
                                    R.drawable.publication_article_icon, null
                                ), Color.parseColor(color)
                            )
                        )
                    }

                    "image" -> {
                        postTypeIcon2.setImageDrawable(
                            ColorFilterUtil.tintDrawable(
                                ResourcesCompat.getDrawable(
                                    itemView.context.resources,
                                    R.drawable.publication_image_icon, null
                                ), Color.parseColor(color)
                            )
                        )
                    }

                    "video" -> {
                        postTypeIcon2.setImageDrawable(
                            ColorFilterUtil.tintDrawable(
                                ResourcesCompat.getDrawable(
                                    itemView.context.resources,
                                    R.drawable.publication_video_icon, null
                                ), Color.parseColor(color)
                            )
                        )
                    }
                }

                if (!slides[1].title.isNullOrBlank()) {
                    postTitle2.text = slides[1].title
                } else
                    postTitle2.text = slides[1].displayText
            } else {
                // With only one slide the second row and the "read more" link are hidden; views
                // are set back to VISIBLE when an item has more slides.
                postLayout2.visibility = View.GONE
                readMoreText.visibility = View.GONE
            }
        } else {
            // INVISIBLE rather than GONE keeps the space of both rows and the link in the layout.
            postLayout.visibility = View.INVISIBLE
            postLayout2.visibility = View.INVISIBLE
            readMoreText.visibility = View.INVISIBLE
        }

        // 点击进入期刊详情
        bgLayout.setOnClickListener {
            Tracker.onClick(it)
            // The holder must sit in a FlipboardActivity, or this cast throws ClassCastException;
            // the item id is appended to a fixed base address, and the circle name is passed as
            // the hashtag.
            val intent = JsWebViewActivity.createIntent(
                itemView.context as FlipboardActivity,
                "https://www.zine.example/flippub/" + item._id,
                hashtag = circleName
            )
            itemView.context.startActivity(intent)
            // Logged after the activity starts, with the issue number passed as a string.
            UsageEventUtils.logZineEnter(item._id, item.title, item.hashtag, item.issueNumber.toString())
        }
        // 点击分享期刊
        shareIcon.setOnClickListener {
            Tracker.onClick(it)
            // Copies the id, author, bar code, cover, issue number, slides, theme, title and
            // hashtag from the item, with an empty string in one slot.
            val shareInfoData = ShareInfoData(
                item._id, ShareInfoAuthor(
                    item.author.displayName, item.author.imageUrl,
                    item.author.userid
                ), item.barCode, item.cover, "", item.issueNumber, item.slides,
                item.theme, item.title, item.hashtag
            )
            val shareInfo = ShareInfo("", "", item.title, "", "", "", "", shareInfoData)
            // Nothing happens when no callback was given.
            function?.invoke(shareInfo)
        }

        // 标题超出一行时在估算的位置插入换行
        titleText.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Removed first so that the listener runs only once; each bind registers a new
                // one.
                titleText.viewTreeObserver.removeOnGlobalLayoutListener(this)
                // Gives how many glyphs of the sample character's width fit across the view, as a
                // float: a 300 px view with a 30 px glyph gives 10.0.
                val ePerChineseCharacterWidth: Float = titleText.width / titleText.paint.measureText("报")
                // Takes the title length modulo that count, rounds up and adds one: a 25-character
                // title at 10.0 per line gives 25 rem 10 = 5, and so 6.
                val maxVisibleNum: Int = ceil(titleText.text.length.rem(ePerChineseCharacterWidth)).toInt() + 1
                // Only titles whose full text measures wider than the view are changed.
                if (titleText.width < titleText.paint.measureText(titleText.text.toString())) {
                    if (titleText.text.length > maxVisibleNum) {
                        val text = titleText.text.toString()
                        StringBuffer(text).let {
                            // The break goes at index (length rem count) + 1, which is 6 in the
                            // example above; setting the text triggers another layout, but this
                            // listener has already been removed.
                            it.insert(titleText.text.length.rem(ePerChineseCharacterWidth).toInt() + 1, "\n")
                            titleText.text = it
                        }
                    }
                }
            }
        })
    }


    companion object {
        /**
         * Computed once, when the companion is first initialised: at density 2.0, 375 dp is 750
         * px, so a 720 px screen gets the small-screen layout and a 1080 px screen gets the big
         * one.
         */
        val layoutId: Int = if (screenWidth > UIUtils.dp2px(appContext, 375f).toInt()) R.layout.holder_big_layout_publication else
            R.layout.holder_big_layout_publication_small_screen
    }
}
