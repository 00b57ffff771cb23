/*
 * Extension functions on DetailActivity that fill the article detail screen: the related "read
 * more" list, a top banner ad item, like, share and comment counts, the publisher header with its
 * follow button, the bottom action bar, and sharing. Data comes from viewModel observers,
 * ItemSocialDataManager, SectionInfoProvider and FlapClient, and is written into activity fields
 * that the other functions read later. updateActivityCounts sets hintShown from commentDisabled,
 * and that flag then blocks commenting and decides whether v_share_tip shows. setView stores
 * sectionInfo, which setupReadMore uses for ad impressions, and pendingUrl, which share passes on
 * as the publisher title.
 */
@file:JvmName("DetailActivityKt")

package flipboard.activities

import android.annotation.SuppressLint
import android.text.TextUtils
import android.view.View

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.donkingliang.consecutivescroller.ConsecutiveScrollerLayout

import flipboard.app.DeepLinkRouter
import flipboard.cn.R
import flipboard.gui.FLToast
import flipboard.gui.RelatedAdapter
import flipboard.gui.TextFollowButton
import flipboard.gui.recyclerutil.LinearLayoutItemDecoration
import flipboard.model.ActivityResponse
import flipboard.model.FeedItem
import flipboard.model.FeedSectionLink
import flipboard.model.HasCommentaryItem
import flipboard.model.Hashtag
import flipboard.model.SectionInfo
import flipboard.model.isAdPost
import flipboard.service.FlapClient
import flipboard.service.FlipboardManager
import flipboard.service.ItemSocialDataManager
import flipboard.service.SectionInfoProvider
import flipboard.util.ActivityUtil
import flipboard.util.BindPhoneNumManager
import flipboard.util.Load
import flipboard.util.SharePreferencesUtils
import flipboard.util.UsageEventUtils
import flipboard.util.blockGone
import flipboard.util.blockShow
import flipboard.util.getLog
import flipboard.util.gone
import flipboard.util.isNotNullOrEmpty
import flipboard.util.px
import flipboard.util.runDelayed
import flipboard.util.share.ShareHelper
import flipboard.util.share.SocialHelper
import flipboard.util.share.SocialShareHelper
import flipboard.util.share.SocialSharePostStatusHelper

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Needs a source URL and returns early if interstitialShown is already set. interstitialShown is
 * checked only once, before observing, and the observer sets it on each non-null list it receives.
 * When the item has no openable section link, an empty remoteid is sent.
 */
fun DetailActivity.loadRelatedItems() {
    val sourceUrl = this.currentItem?.sourceURL ?: return
    if (this.interstitialShown) return

    val remoteid = this.currentItem?.openableSectionLink?.remoteid ?: ""
    this.viewModel.observeRelatedItems(this, sourceUrl, remoteid, Observer { relatedItems ->
        if (relatedItems != null) {
            this.interstitialShown = true
            this.setupReadMore(relatedItems)
        }
    })
}

/**
 * Keeps only the first item whose subtype is "article_banner_top". If a non-null list has no such
 * item, articleBannerItem keeps its previous value.
 */
fun DetailActivity.loadArticleBannerAd() {
    val sourceUrl = this.currentItem?.sourceURL ?: return

    val remoteid = this.currentItem?.openableSectionLink?.remoteid ?: ""
    this.viewModel.observeArticleTopBannerItems(this, sourceUrl, remoteid, Observer { items ->
        if (items != null) {
            val topItem = items.firstOrNull { it.subtype == "article_banner_top" }
            if (topItem != null) {
                this.articleBannerItem = topItem
            }
        }
    })
}

/**
 * The counts are fetched only when both the id and the source URL are present, and fetch errors
 * are only printed. The like hiding below runs whatever the fetch does: an id of "12345" gives
 * 12345 from toIntOrNull, so the like container is hidden, while "a1b2" gives null and leaves it
 * shown.
 */
fun DetailActivity.loadActivityData(item: FeedItem?) {
    val itemId = item?.id
    val sourceURL = item?.getSourceURL()
    if (itemId != null && sourceURL != null) {
        // getData may return null, in which case nothing subscribes. Results are delivered on the
        // main thread because updateActivityCounts writes to views.
        ItemSocialDataManager.getData(itemId, sourceURL)?.observeOn(AndroidSchedulers.mainThread())?.subscribe({ activity ->
            if (activity != null) {
                this.updateActivityCounts(activity)
            }
        }, { e ->
                e.printStackTrace()
        })
    }

    // Items with a numeric id hide the like button
    if (itemId?.toIntOrNull() != null) {
        this.likeContainer?.gone()
    }
}

/**
 * The publisher link comes from one of three places, in order: the item's own openableSectionLink,
 * then a lookup by the item's remoteid, then a lookup by source URL and publisher. The follow
 * button is hidden when there is no item, and in the URL lookup also when it returns no section, a
 * section with an empty title, or an error. An error in the remoteid lookup is only printed.
 */
fun DetailActivity.setupToolbarContent() {
    val item = this.currentItem
    if (item != null) {
        val sectionLink = item.openableSectionLink

        if (sectionLink == null) {
            if (!TextUtils.isEmpty(currentItem?.remoteid)) {
                // Runs on the io scheduler and is delivered on the main thread. A null sectionInfo
                // still builds a link with null fields and passes it to setView.
                SectionInfoProvider.getSectionInfo2(currentItem.remoteid).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ sectionInfo ->
                    val sectionLink2 = FeedSectionLink()
                    sectionLink2.remoteid = sectionInfo?.remoteid
                    sectionLink2.title = sectionInfo?.title
                    sectionLink2.imageURL = sectionInfo?.imageURL
                    sectionLink2.description = sectionInfo?.description
                    setView(sectionLink2) }, { e -> e.printStackTrace() })
            } else {
                // This lookup reads currentDetailItem rather than currentItem, sends an empty
                // publisher when it is null, and uses only the first section returned.
                FlapClient.getSectionInfoByUrl(currentDetailItem?.sourceURL, currentDetailItem.publisher ?: "").observeOn(AndroidSchedulers.mainThread()).subscribe({
                    val sectionInfo = it.sections.firstOrNull()
                    if (sectionInfo != null) {
                        if (sectionInfo.title.isNullOrEmpty()) {
                            this.toolbar?.followButton?.gone()
                        } else {
                            val sectionLink2 = FeedSectionLink()
                            sectionLink2.remoteid = sectionInfo.remoteid
                            sectionLink2.title = sectionInfo.title
                            sectionLink2.imageURL = sectionInfo.imageURL
                            sectionLink2.description = sectionInfo.description
                            setView(sectionLink2)
                        }
                    } else {
                        this.toolbar?.followButton?.gone()
                    }
                }, {
                    it.printStackTrace()
                    this.toolbar?.followButton?.gone()
                })
            }
        } else {
            setView(sectionLink)
        }
    } else {
        this.toolbar?.followButton?.gone()
    }
}

/**
 * sectionInfo is always replaced, but pendingUrl and the title view are set only in the else
 * branch. For the two excluded magazines, pendingUrl keeps whatever it held before.
 */
fun DetailActivity.setView(publisherSectionLink: FeedSectionLink) {
    sectionInfo = SectionInfo(publisherSectionLink.remoteid, publisherSectionLink.title)

    // The publisher header is hidden for these two magazines
    if (publisherSectionLink.remoteid == "flipboard/curator%2Fmagazine%2F1KcuSX1fTs6KoT58eM3e5g%3Am%3A8004234341"
        || publisherSectionLink.remoteid == "flipboard/curator%2Fmagazine%2FhyZThuspRtWWFixnvn085A%3Am%3A6000000006") {
        publisherContainer?.visibility = View.GONE
    } else {
        pendingUrl = publisherSectionLink.title
        publisherTitleView?.text = publisherSectionLink.title
    }

    // The author image is requested after a 1500 ms delay and loaded as a circle into
    // publisherIconView, only when the observed value is non-null.
    runDelayed(1500L) {
        viewModel.observerAuthorImage(this, publisherSectionLink.remoteid ?: "", Observer {
            if (it != null) {
                Load.with(this).load(it).circle().into(publisherIconView)
            }
        })
    }

    // as? yields null when the button is not a TextFollowButton. The catch also turns any
    // throwable from reading the toolbar into null, so the state listener below is simply skipped.
    val followButton: TextFollowButton? = try {
        this.toolbar?.followButton as? TextFollowButton
    } catch (e: Throwable) {
        null
    }

    // The follow link is set even when the cast above failed. Only the success toast depends on
    // having a TextFollowButton, and it shows only when the state changes to followed.
    this.toolbar?.setFollowSectionLink(publisherSectionLink, "detail_header")

    followButton?.addStateListener { isFollow ->
        if (isFollow){
            FLToast.showSuccessToast(this, "关注 " + publisherSectionLink.title + " 成功")
        }
    }

    // Clicks on the two excluded magazine ids do nothing. Any other remoteid opens that section
    // with "detail_header" as the source.
    publisherContainer?.setOnClickListener {
        if (publisherSectionLink.remoteid != "flipboard/curator%2Fmagazine%2F1KcuSX1fTs6KoT58eM3e5g%3Am%3A8004234341"
            && publisherSectionLink.remoteid != "flipboard/curator%2Fmagazine%2FhyZThuspRtWWFixnvn085A%3Am%3A6000000006") {
            DeepLinkRouter.openRemoteSection(publisherSectionLink.remoteid, "detail_header")
        }
    }
}

/**
 * Wires the comment, like and share buttons of the bottom bar, and keeps the heart icon in sync
 * with the item's like state.
 */
@SuppressLint("WrongConstant")
fun DetailActivity.setupBottomContent() {
    val item = currentItem
    commentContainer?.setOnClickListener {
        // Commenting is refused when there is no primary item or when hintShown is set, which
        // updateActivityCounts copies from commentDisabled. The hintShown case gets its own toast,
        // checked first.
        if (this.currentDetailItem?.primaryItem == null || hintShown) {
            if (this.hintShown) {
                FLToast.showFailureToast(this, "此文章不宜评论")
            } else {
                FLToast.showFailureToast(this, "无法进行评论")
            }
            return@setOnClickListener
        }

        val hashtag = this.hashtags.firstOrNull()

        // A null or blank statusId opens the article comments with the first hashtag, or null if
        // hashtags is empty. Otherwise the status detail for that statusId opens.
        val statusId = this.statusId
        if (statusId == null || statusId.isBlank()) {
            ActivityUtil.openArticleComments(this, this.section, this.currentDetailItem.primaryItem, "social_card", hashtag)
        } else {
            ActivityUtil.openStatusDetail(this, this.currentDetailItem.sourceURL, "comment", statusId, "", "detail", navFrom = "comment")
        }
    }

    // A missing primary item shows an error toast instead of toggling the like.
    likeContainer?.setOnClickListener {
        if (this.currentDetailItem?.primaryItem != null) {
            SocialHelper.toggleLike(this.currentDetailItem, this, this.section, this.source)
        } else {
            FLToast.showFailureToast(this, this.getString(R.string.unlike_error_title))
        }
    }

    shareContainer?.setOnClickListener {
        share(false, true)
    }

    val commentaryObserver = HasCommentaryItem.CommentaryChangedObserver { changedItem, _ ->
        if (changedItem is FeedItem) {
            setLikedTextDrawable(changedItem.isLiked)
        }
    }
    // Registration is tied to window attach and detach so the observer is removed when the view
    // leaves the window; currentDetailItem is read each time, so it uses the item current at that moment.
    likeTextView?.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {
            val primaryItem = this@setupBottomContent.currentDetailItem?.primaryItem
            primaryItem?.addObserver(commentaryObserver)
        }

        override fun onViewDetachedFromWindow(v: View) {
            val primaryItem = this@setupBottomContent.currentDetailItem?.primaryItem
            primaryItem?.removeObserver(commentaryObserver)
        }
    })
}

/**
 * The image is sharingImageUrl when it is not blank, else the inline image, else "". The name is
 * publisher when it is not blank, else feedTitle.
 */
fun DetailActivity.getPublishDynamicsInnerAricleData(): PublishDynamicsInnerAricleData {
    return PublishDynamicsInnerAricleData(
        this.currentItem.sourceURL,
        this.currentItem.title,
        if (!this.currentItem.sharingImageUrl.isNullOrBlank()) this.currentItem.sharingImageUrl else if (this.currentItem.inlineImage != null) this.currentItem.inlineImage.image else "",
        if (!this.currentItem.publisher.isNullOrBlank()) this.currentItem.publisher else this.currentItem.feedTitle)
}

/**
 * Users without an account get a toast and are sent to login. When needBindNewPhoneNum returns
 * true, nothing more happens here. The final flag passed on is true only when no hashtag was
 * given.
 */
fun DetailActivity.clickHashtagCallbackShow(hashtag: Hashtag?) {
    if (FlipboardManager.instance.user.hasNoFlipboardAccount()) {
        FLToast.showSuccessToast(this, getString(R.string.please_login_register_account))
        ActivityUtil.startLoginActivity(this, "post", false)
        return
    }
    if (BindPhoneNumManager.needBindNewPhoneNum(this)) {
        return
    }

    ActivityUtil.openPublishingDynamicsInner(this, hashtag, getPublishDynamicsInnerAricleData(), "detail", hashtag == null, "item_comment")
}

/**
 * Switches the like text's left drawable between the hearted and the plain heart icon.
 */
fun DetailActivity.setLikedTextDrawable(isLiked: Boolean) {
    if (isLiked) {
        likeTextView?.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.actionbar_hearted), null, null, null)
    } else {
        likeTextView?.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.actionbar_heart), null, null, null)
    }
}

/**
 * With shareAsArticle set, the share-article screen opens. Its data is built locally when both the
 * author name and the author image exist; otherwise it is fetched first. Without shareAsArticle, a
 * share sheet is shown. The sheet's last callback calls share(true, false), so choosing article
 * sharing there comes back into the first branch.
 */
fun DetailActivity.share(shareAsArticle: Boolean, fromShareButton: Boolean) {
    if (shareAsArticle) {
        if (currentDetailItem.authorDisplayName != null && currentDetailItem.authorImage != null) {
            ActivityUtil.startShareArticleActivity(this, 1, ShareArticleData(currentDetailItem.getSharingURL(currentDetailItem.id), currentDetailItem.title ?: "", pendingUrl, currentDetailItem.strippedExcerptText ?: "", currentDetailItem.getImageUrl() ?: "", currentDetailItem.authorImage.smallURL ?: "", currentDetailItem.id, currentDetailItem.getSourceURL()), "item_comment")
        } else {
            // The image URL is the first non-blank of xlarge, large and medium, falling back to
            // original or "". For example, a blank xlarge URL and a large URL of "L" gives "L". An
            // empty image list leaves "". On error the throwable is logged and the failure toast
            // is posted to the UI thread.
            FlapClient.fetchArticleInfo2(currentDetailItem.getSourceURL()).subscribe({
                var imageUrl = ""
                if (it.data.images.isNotNullOrEmpty()) {
                    val imageItem = it.data.images[0]
                    if (!imageItem.xlarge?.url.isNullOrBlank()) {
                        imageUrl = imageItem.xlarge?.url ?: ""
                    } else if (!imageItem.large?.url.isNullOrBlank()) {
                        imageUrl = imageItem.large?.url ?: ""
                    } else if (!imageItem.medium?.url.isNullOrBlank()) {
                        imageUrl = imageItem.medium?.url ?: ""
                    } else {
                        imageUrl = imageItem.original?.url ?: ""
                    }
                }
                ActivityUtil.startShareArticleActivity(this, 1, ShareArticleData(currentDetailItem.getSharingURL(currentDetailItem.id), it.data.title, pendingUrl, it.data.excerpt2, imageUrl, it.data.publisherAvatar, currentDetailItem.id, currentDetailItem.getSourceURL()), "item_comment")
            }, { throwable ->
                getLog().i("throwable:" + throwable)
                runOnUiThread { FLToast.showFailureToast(this, "分享失败") }
            })
        }
    } else {
        // When comments are allowed, sharing stores the tip flag and hides v_share_tip.
        // updateActivityCounts reads the same flag and keeps the tip hidden after that.
        if (!hintShown) {
            SharePreferencesUtils.putBoolean(this, "key_item_detail_share_tip", true)
            v_share_tip?.blockGone()
        }
        // With no shareData, the generic share item from ShareHelper goes through the hashtag
        // share helper. Otherwise the status is shared with shareData's title, excerpt, image and
        // statusId.
        val data = shareData
        if (data == null) {
            SocialShareHelper.shareToHashTag(currentDetailItem, ShareHelper.fillShareItem(currentDetailItem, this), this, section, source, statusId, hashtags, false, fromShareButton, {
                if (false) {
                    pendingRefresh = true
                }
            }, {
                clickHashtagCallbackShow(it)
            }, {
                share(true, false)
            })
        } else {
            SocialSharePostStatusHelper.shareStatusWithHashTags(this, "detail", data.title, shareData.excerpt, shareData.imageUrl, shareData.statusId, "article", hashtags, currentDetailItem, false, fromShareButton, {
                if (false) {
                    pendingRefresh = true
                }
            }, {
                clickHashtagCallbackShow(it)
            }, {
                share(true, false)
            })
        }
    }
}

/**
 * A like or share count that is zero or missing shows the empty placeholder string. The like icon
 * follows primaryItem.isLiked only when the like count is above zero; otherwise it is the plain
 * heart.
 */
private fun DetailActivity.updateActivityCounts(activity: ActivityResponse) {
    val likeCount = activity.item?.likeCount ?: 0
    this.hintShown = activity.commentDisabled

    if (likeCount > 0) {
        val isLiked = this.currentDetailItem.primaryItem.isLiked
        setLikedTextDrawable(isLiked)
        this.likeTextView?.text = likeCount.toString()
    } else {
        this.likeTextView?.setText(R.string.like_info_empty)
        this.likeTextView?.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.actionbar_heart), null, null, null)
    }

    val shareCount = activity.item?.shareCount ?: 0
    if (shareCount > 0) {
        this.shareTextView?.text = shareCount.toString()
    } else {
        this.shareTextView?.setText(R.string.share_info_empty)
    }

    if (activity.commentaryCount > 0) {
        this.commentTextView?.text = activity.commentaryCount.toString()
    } else {
        this.commentTextView?.setText(R.string.comment_info_empty)
    }

    // The share tip shows only while comments are allowed and the "key_item_detail_share_tip"
    // preference is still false.
    if (!this.hintShown && !SharePreferencesUtils.getBoolean2(this, "key_item_detail_share_tip", false)) {
        this.v_share_tip?.blockShow()
    } else {
        this.v_share_tip?.blockGone()
    }
}

/**
 * Fills the read-more list and records impressions for its items once the scroll view reaches the
 * bottom.
 */
private fun DetailActivity.setupReadMore(items: List<FeedItem>) {
    val scrollView = findViewById<ConsecutiveScrollerLayout>(R.id.scrollView)
    scrollView?.setOnVerticalScrollChangeListener(object : ConsecutiveScrollerLayout.OnScrollChangeListener {
        override fun onScrollChange(view: View, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
            // The per-item work runs only when scrollView.isScrollBottom() holds on this scroll
            // event; each scroll event repeats the check.
            if (scrollView.isScrollBottom()) {
                // Skips ids already in shownItemIds and then adds each logged id, so an id is not
                // logged again on later scroll events.
                val actualItems = ArrayList<FeedItem>()
                for (item in items) {
                    if (!shownItemIds.contains(item.id)) {
                        actualItems.add(item)
                    }
                }
                for (item2 in actualItems) {
                    // Ad posts report a read-more impression with the remoteid and title of
                    // sectionInfo when setView has set it, and a plain impression for section
                    // otherwise. All other items are logged as "readmore" article displays.
                    if (item2.isAdPost()) {
                        if (sectionInfo != null) {
                            item2.flipboardAd?.submitImpressionUsageReadMore(sectionInfo.remoteid, sectionInfo.title, null)
                        } else {
                            item2.flipboardAd?.submitImpressionUsage(section)
                        }
                    } else {
                        UsageEventUtils.logSectionItemDisplay("readmore",
                            url = item2.getSourceURL(), itemId = item2.id, isArticle = true)
                    }
                    shownItemIds.add(item2.id)
                }
            }
        }
    })

    // An empty list hides the divider line and the read-more title. A non-empty list shows them
    // and fills the RecyclerView, using context.px(1f) as the item decoration's spacing.
    var hasItems = items.isNotEmpty()

    val readMoreLine = findViewById<View>(R.id.view_read_more_line)
    val readMoreTitleLayout = findViewById<View>(R.id.lyt_read_more_title)

    if (hasItems) {
        readMoreLine.blockShow()
        readMoreTitleLayout.blockShow()


        val relatedList = findViewById<RecyclerView>(R.id.related_list)
        relatedList.layoutManager = LinearLayoutManager(this)
        relatedList.addItemDecoration(LinearLayoutItemDecoration(relatedList.context.px(1f)))
        val adapter = RelatedAdapter()
        adapter.items.addAll(items)
        relatedList.adapter = adapter
    } else {
        readMoreLine.blockGone()
        readMoreTitleLayout.blockGone()
    }

}
