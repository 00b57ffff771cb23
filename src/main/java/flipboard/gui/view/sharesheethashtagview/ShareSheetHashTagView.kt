/*
 * Builds a share sheet as a FrameLayout that inflates its layout and fills two horizontal lists as
 * soon as it is constructed. The social list holds share targets picked by the constructor flags,
 * and the hashtag list holds the given hashtags followed by one "more" entry. Taps are passed to
 * the optional callbacks given at construction, so the caller decides what each share target,
 * hashtag, "more" entry or cancel does. A tip shown once is stored as a shared-preferences flag,
 * so only the first sheet built with showHashtagTip shows it.
 */
package flipboard.gui.view.sharesheethashtagview

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import flipboard.cn.R
import flipboard.gui.view.sharesheethashtagview.data.ShareData.SocialShareItem
import flipboard.gui.view.sharesheethashtagview.hashtagadapter.ShareHashTagAdapter
import flipboard.gui.view.sharesheethashtagview.socialshareadapter.SocialShareAdapter
import flipboard.model.BaseShareHashTag
import flipboard.model.Hashtag
import flipboard.model.ShareMoreHashTag
import flipboard.util.SharePreferencesUtils
import flipboard.util.makeGone
import flipboard.util.makeVisible

/**
 * The flags are checked in a fixed order: showPoster wins over wechatOnly, which wins over
 * wechatAndWeibo. shareLinkEnabled only adds the copy-link item and is ignored when wechatOnly
 * applies. A null callback makes the matching cancel tap do nothing; the null callbacks are also
 * passed on to the adapters.
 */
class ShareSheetHashTagView(
    context: Context,
    private val wechatOnly: Boolean = false, // 是否仅显示微信和朋友圈
    private val wechatAndWeibo: Boolean = true, // 是否显示微信朋友圈+微博+QQ好友+QQ空间+更多
    private val shareLinkEnabled: Boolean = true, // 是否显示复制链接
    private val hashtags: ArrayList<Hashtag>? = null,
    private val onSocialShare: ((socialType: String) -> Unit)? = null,
    private val onShareMore: (() -> Unit)? = null,
    private val onCancel: (() -> Unit)? = null,
    private val onHashtagClick: ((tag: Hashtag) -> Unit)? = null,
    private val showHashtagTip: Boolean = true, //是否显示分享到话题栏及首次提示
    private val showPoster: Boolean = false, //是否显示生成海报，默认不显示
) : FrameLayout(context) {

    /**
     * These view fields are set once, in initViews, which the init block runs, so they are ready
     * when the constructor returns.
     */
    lateinit var rv_share_hashtag: RecyclerView

    lateinit var rv_share_social: RecyclerView

    lateinit var tv_cancel: TextView

    lateinit var ll_share_tip: View

    lateinit var ll_share_to_hashtag: View

    /**
     * Constructor properties are assigned before this block runs, so initViews and getAllItems
     * read the final flag and callback values.
     */
    init {
        initViews()
    }

    /**
     * 获取全部分享项
     */
    private fun getAllItems(): List<SocialShareItem> {
        // The build order sets the display order. With the defaults (no poster, not WeChat-only,
        // WeChat and Weibo on, link on) this returns 7 items: WeChat friend, Moments, Weibo, QQ
        // friend, Qzone, copy link, more.
        val items = mutableListOf<SocialShareItem>()
        if (showPoster) {
            // Items that carry this app's own package name are actions inside the app. The other
            // items carry the package of the outside app they target. The last string in each item
            // is the type key.
            items.add(SocialShareItem("生成海报", R.drawable.ic_share_poster, context.packageName, "target_poster"))
            // In poster mode the copy-link item comes right after the poster, not near the end.
            // With the link on, poster mode gives 8 items.
            if (shareLinkEnabled) {
                items.add(SocialShareItem("复制链接", R.drawable.ic_share_link, context.packageName, "share_link"))
            }
            items.add(SocialShareItem("微信好友", R.drawable.ic_share_wechat_article, "com.tencent.mm", "wechat_session"))
            items.add(
                SocialShareItem("朋友圈", R.drawable.ic_share_moment_article, "com.tencent.mm", "wechat_timeline")
            )
            items.add(SocialShareItem("微博", R.drawable.ic_share_weibo_article, "com.sina.weibo", "weibo"))
            items.add(SocialShareItem("QQ好友", R.drawable.ic_share_qq_article, "com.tencent.mobileqq", "qq"))
            items.add(SocialShareItem("QQ空间", R.drawable.ic_share_qzone_article, "com.tencent.mobileqq", "qzone"))
            items.add(SocialShareItem("更多", R.drawable.ic_share_more_article, context.packageName, "more"))
        } else {
            // WeChat-only mode always gives exactly 2 items, even when shareLinkEnabled is true.
            if (wechatOnly) {
                // 仅显示微信和朋友圈
                items.add(
                    SocialShareItem("微信好友", R.drawable.ic_share_wechat_article, "com.tencent.mm", "wechat_session")
                )
                items.add(
                    SocialShareItem("朋友圈", R.drawable.ic_share_moment_article, "com.tencent.mm", "wechat_timeline")
                )
            } else if (wechatAndWeibo) {
                // 显示微信朋友圈+微博+QQ好友+QQ空间+更多
                items.add(
                    SocialShareItem("微信好友", R.drawable.ic_share_wechat_article, "com.tencent.mm", "wechat_session")
                )
                items.add(
                    SocialShareItem("朋友圈", R.drawable.ic_share_moment_article, "com.tencent.mm", "wechat_timeline")
                )
                items.add(SocialShareItem("微博", R.drawable.ic_share_weibo_article, "com.sina.weibo", "weibo"))
                items.add(SocialShareItem("QQ好友", R.drawable.ic_share_qq_article, "com.tencent.mobileqq", "qq"))
                items.add(SocialShareItem("QQ空间", R.drawable.ic_share_qzone_article, "com.tencent.mobileqq", "qzone"))
                if (shareLinkEnabled) {
                    items.add(SocialShareItem("复制链接", R.drawable.ic_share_link, context.packageName, "share_link"))
                }
                items.add(SocialShareItem("更多", R.drawable.ic_share_more_article, context.packageName, "more"))
            } else {
                // 显示微信朋友圈+微博+QQ好友+QQ空间，不含更多
                items.add(
                    SocialShareItem("微信好友", R.drawable.ic_share_wechat_article, "com.tencent.mm", "wechat_session")
                )
                items.add(
                    SocialShareItem("朋友圈", R.drawable.ic_share_moment_article, "com.tencent.mm", "wechat_timeline")
                )
                items.add(SocialShareItem("微博", R.drawable.ic_share_weibo_article, "com.sina.weibo", "weibo"))
                items.add(SocialShareItem("QQ好友", R.drawable.ic_share_qq_article, "com.tencent.mobileqq", "qq"))
                items.add(SocialShareItem("QQ空间", R.drawable.ic_share_qzone_article, "com.tencent.mobileqq", "qzone"))
                if (shareLinkEnabled) {
                    items.add(SocialShareItem("复制链接", R.drawable.ic_share_link, context.packageName, "share_link"))
                }
            }
        }
        return items
    }

    fun initViews() {
        inflate(context, R.layout.share_sheet_hashtag_view, this)
        rv_share_hashtag = findViewById(R.id.rv_share_hashtag)
        rv_share_social = findViewById(R.id.rv_share_social)
        tv_cancel = findViewById(R.id.tv_cancel)
        ll_share_tip = findViewById(R.id.ll_share_tip)
        ll_share_to_hashtag = findViewById(R.id.ll_share_to_hashtag)
        rv_share_social.adapter = SocialShareAdapter(getAllItems(), onSocialShare)
        rv_share_social.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        // The "more" hashtag entry is always added last, so the hashtag list has at least one
        // entry even when hashtags is null or empty.
        val dataList = ArrayList<BaseShareHashTag>()
        hashtags?.let { dataList.addAll(it) }
        dataList.add(ShareMoreHashTag())
        rv_share_hashtag.adapter = ShareHashTagAdapter(dataList, onHashtagClick, onShareMore)
        rv_share_hashtag.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

        // This only sets the visibility of the hashtag section. The tip is handled separately
        // below.
        if (showHashtagTip) {
            ll_share_to_hashtag.makeVisible()
        } else {
            ll_share_to_hashtag.makeGone()
        }

        tv_cancel.setOnClickListener {
            onCancel?.invoke()
        }
        // Tapping the tip hides it in this view only. The preference flag was already set when the
        // tip was first shown.
        ll_share_tip.setOnClickListener {
            ll_share_tip.makeGone()
        }

        // The flag is written before the tip is shown, so every later sheet hides it. When
        // showHashtagTip is false, the tip's visibility is left as the layout declares it.
        if (showHashtagTip) {
            val shareTipShow =
                SharePreferencesUtils.getBoolean2(context, "key_item_detail_bottom_share_hashtag", false)
            if (!shareTipShow) {
                SharePreferencesUtils.putBoolean(context, "key_item_detail_bottom_share_hashtag", true)
                ll_share_tip.makeVisible()
            } else {
                ll_share_tip.makeGone()
            }
        }
    }

    companion object

}
