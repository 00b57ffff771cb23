package flipboard.activities

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.View
import flipboard.app.DeepLinkRouter
import flipboard.cn.R
import flipboard.gui.FLToast
import flipboard.gui.OnFollowButtonStateChangedListener
import flipboard.gui.TextFollowButton
import flipboard.model.ActivityResponse
import flipboard.model.FeedItem
import flipboard.model.HasCommentaryItem
import flipboard.service.FlapClient
import flipboard.service.ItemSocialDataManager
import flipboard.util.Load
import flipboard.util.ShareHelper
import flipboard.util.SocialHelper
import flipboard.util.hide
import rx.android.schedulers.AndroidSchedulers

internal fun DetailActivity.setupToolbarContent() {
    val publisherSectionLink = item?.openableSectionLink
    if (publisherSectionLink != null) {
        titleView?.text = publisherSectionLink.title
        val authorImage = FlapClient
                .getSectionInfo(listOf(publisherSectionLink.remoteid))
                .map {
                    // Only the first returned section is used; with no sections the image URL is
                    // null.
                    it?.sections?.firstOrNull()?.authorImageURL
                }
        authorImage.observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    Load.with(this).load(it).fit().into(authorImageView)
                }) { it.printStackTrace() }
        var followButton: TextFollowButton? = null
        // Failure to get the follow button from the toolbar leaves it null, which skips the
        // restyling and the follow listener below.
        try {
            followButton = this.toolbar()?.followButton as? TextFollowButton
        } catch (e: Throwable) {
            // leave followButton null if the toolbar can't provide it
        }
        if (followButton != null) {
            val color = Color.parseColor("#999999")
            val drawable = resources.getDrawable(R.drawable.section_share_border)
            followButton._followView.setBackgroundDrawable(drawable)
            followButton._followView.setTextColor(color)
            followButton._followingView.setBackgroundColor(Color.parseColor("#DDDDDD"))
            followButton._followingView.setTextColor(resources.getColor(R.color.white))
        }
        // The section link is set on the toolbar whether or not a follow button could be styled.
        this.toolbar()?.setSectionLink(publisherSectionLink, "detail_header")
        followButton?.addStateChangeListener(OnFollowButtonStateChangedListener { followed ->
            if (followed) {
                FLToast.show(this, "关注 ${publisherSectionLink.title} 成功")
            }
        })

        this.headerView?.setOnClickListener { DeepLinkRouter.openRemoteId(publisherSectionLink.remoteid, "detail_header") }

    } else {
        // With no openable section link there is nothing to follow, so the button is hidden and no
        // header click is set.
        this.toolbar()?.followButton?.hide()
    }
}

fun DetailActivity.loadActivityData(item: FeedItem?) {
    val id = item?.id
    val sourceURL = item?.sourceURL
    if (id != null && sourceURL != null) {
        // The request runs only when the item has both an id and a source URL; results are applied
        // on the main thread because they update views.
        ItemSocialDataManager.getData(id, sourceURL)
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe({ activityResponse ->
                    activityResponse?.let { updateCountInfo(it) }
                }) { throwable -> throwable.printStackTrace() }
    }
    // Any non-null id passes this check, even a blank one, because trim never returns null; so the
    // like view is hidden whenever the item has an id, whether or not counts were requested.
    if (id?.trim { it <= ' ' } != null) {
        likeView?.hide()
    }
}

@SuppressLint("WrongConstant")
internal fun DetailActivity.setupActionButtons() {
    val detailItem = item
    commentCardView?.setOnClickListener {
        // Disabled comments get their own message; a missing primary item with comments enabled
        // falls through to the generic error.
        if (this.detailItem?.primaryItem != null && !commentDisabled) {
            SocialHelper.openComments(this.detailItem.primaryItem, navSource, this, "social_card")
        } else if (commentDisabled) {
            FLToast.showError(this, "本文宜点赞，不宜评论")
        } else {
            FLToast.showError(this, "无法进行评论")
        }
    }

    likeView?.setOnClickListener {
        if (this.detailItem?.primaryItem != null) {
            SocialHelper.toggleLike(this.detailItem, this, navSource)
        } else
            FLToast.showError(this, getString(R.string.unlike_error_title))
    }
    shareView?.setOnClickListener {
        val item1 = ShareHelper.buildShareItem(this.detailItem, this)
        SocialHelper.share(this, item1, navSource, shareSource, null)
    }
    val observer = object : HasCommentaryItem.CommentaryChangedObserver {
        override fun onCommentaryChanged(item: HasCommentaryItem?, flags: Int) {
            if (item is FeedItem) {
                val liked = item.isLiked
                setLikedDrawable(liked)
            }
        }
    }
    // The observer is added on attach and removed on detach, so commentary changes update the like
    // drawable only while the view is in a window.
    likeInfoView?.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View?) {
            this@setupActionButtons.detailItem?.primaryItem?.addObserver(observer)
        }

        override fun onViewDetachedFromWindow(v: View?) {
            this@setupActionButtons.detailItem?.primaryItem?.removeObserver(observer)
        }
    })
}

internal fun DetailActivity.setLikedDrawable(liked: Boolean) {
    if (liked) {
        likeInfoView?.setCompoundDrawablesWithIntrinsicBounds(
                resources.getDrawable(R.drawable.actionbar_hearted)
                , null, null, null)
    } else {
        likeInfoView?.setCompoundDrawablesWithIntrinsicBounds(
                resources.getDrawable(R.drawable.actionbar_heart)
                , null, null, null)
    }
}

internal fun DetailActivity.updateCountInfo(response: ActivityResponse) {
    var likeCount = 0
    val countCache = response.item
    if (countCache != null) {
        likeCount = countCache.likeCount
    }
    // The comment click handler reads this flag, so it changes only after the social data has
    // arrived; before then comments open as if enabled.
    commentDisabled = response.commentDisabled
    val shareCount: Int
    if (likeCount > 0) {
        // This is reached only when the response reports at least one like; the drawable and text
        // follow the local liked state of the primary item, not the server response.
        val liked = detailItem.primaryItem.isLiked
        setLikedDrawable(liked)
        if (liked) {
            likeInfoView?.text = getString(R.string.like_info_liked
                    , likeCount.toString())
        } else {
            likeInfoView?.text = getString(R.string.like_info_not_liked
                    , likeCount.toString())
        }
    } else {
        // With zero likes the empty text and the plain heart are shown whatever the local liked
        // state is.
        likeInfoView?.setText(R.string.like_info_empty)
        likeInfoView?.setCompoundDrawablesWithIntrinsicBounds(
                resources.getDrawable(R.drawable.actionbar_heart)
                , null, null, null)
    }
    // A missing count cache gives zero here, which selects the empty share text.
    shareCount = countCache?.shareCount ?: 0
    if (shareCount > 0) {
        shareInfoView?.text = getString(R.string.share_info, shareCount.toString())
    } else {
        shareInfoView?.setText(R.string.share_info_empty)
    }
    if (response.commentaryCount > 0) {
        commentInfoView?.text = getString(R.string.comment_info, response.commentaryCount.toString())
    } else {
        commentInfoView?.setText(R.string.comment_info_empty)
    }
}
