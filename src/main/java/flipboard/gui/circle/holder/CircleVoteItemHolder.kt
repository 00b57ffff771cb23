/*
 * Binds one vote post from a hashtag status feed into a recycled list row. bindItem is the entry
 * point: it resets badge icons, fills the link row, vote options, participant avatars, tags,
 * title, body text, counters and featured commentary, and wires every click to caller-supplied
 * callbacks. Depending on the `from` string, bindItem hands the header to bindUserInfo (author
 * avatar, name and badges) or bindHashtagInfo (first hashtag's logo and name). The view is fully
 * reset on each bind, so every branch sets both the shown and the hidden state. The item's
 * needShowLikeAnimate flag links a clap tap to the next bind of that item.
 */
package flipboard.gui.circle.holder

import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bytedance.applog.tracker.Tracker

import flipboard.activities.FlipboardActivity
import flipboard.cn.R
import flipboard.gui.FlowLayout
import flipboard.gui.bigvcomment.holder.ShowTagListAdapter
import flipboard.gui.view.avaterautoscrollview.AvatarAutoScrollView
import flipboard.gui.vote.VoteListener
import flipboard.gui.vote.VoteSubView
import flipboard.gui.vote.VoteView
import flipboard.io.GlideApp
import flipboard.model.Hashtag
import flipboard.model.HashtagStatusesResponse
import flipboard.model.HashtagStatusesResponse.Item
import flipboard.model.PostPreview
import flipboard.service.FlipboardManager
import flipboard.util.ActivityUtil
import flipboard.util.CustomMovementMethod
import flipboard.util.FlipboardUtil
import flipboard.util.GlideCircleTransform
import flipboard.util.LetterSpacingUtils
import flipboard.util.LikeAnimationUtils
import flipboard.util.Load
import flipboard.util.TimeUtil
import flipboard.util.appendVoteIcon
import flipboard.util.buildHtmlText
import flipboard.util.currentActivity
import flipboard.util.extractLinks
import flipboard.util.replaceLinks
import flipboard.util.formatCount
import flipboard.util.gone
import flipboard.util.isFliptester
import flipboard.util.isNotNullOrEmpty
import flipboard.util.setBoldSpan
import flipboard.util.visible
import flipboard.widget.LinkMovementMethodOverride

import java.util.Objects

import kotlin.math.min

class CircleVoteItemHolder(itemView: View)  : RecyclerView.ViewHolder(itemView) {

    companion object {
    }

    val ivHead = itemView.findViewById<ImageView>(R.id.iv_head)
    val tvName = itemView.findViewById<TextView>(R.id.tv_name)
    val tvDescription = itemView.findViewById<TextView>(R.id.tv_description)
    val tvComment = itemView.findViewById<TextView>(R.id.tv_comment)
    val tvTitle = itemView.findViewById<TextView>(R.id.tv_title)
    val rlRoot = itemView.findViewById<View>(R.id.rl_root)
    val tvCommentNum = itemView.findViewById<TextView>(R.id.tv_comment_num)
    val ivClap = itemView.findViewById<ImageView>(R.id.iv_clap)
    val tvClapNum = itemView.findViewById<TextView>(R.id.tv_clap_num)
    val ivShare = itemView.findViewById<ImageView>(R.id.iv_share)
    val lytClap = itemView.findViewById<LinearLayout>(R.id.lyt_clap)
    val ivBigVIcon = itemView.findViewById<ImageView>(R.id.iv_big_v_icon)
    val tvTime = itemView.findViewById<TextView>(R.id.tv_time)
    val tvFrom = itemView.findViewById<TextView>(R.id.tv_from)
    val tvPublishOrFrom = itemView.findViewById<TextView>(R.id.tv_publish_or_from)
    val tvVoteTip = itemView.findViewById<TextView>(R.id.tv_vote_tip)
    val ivPromoted = itemView.findViewById<View>(R.id.iv_promoted)
    val ivSticky = itemView.findViewById<View>(R.id.iv_sticky)
    val tvFollow = itemView.findViewById<TextView>(R.id.tv_follow)
    val flTagList = itemView.findViewById<FlowLayout>(R.id.fl_tag_list)
    val tvOriginal = itemView.findViewById<TextView>(R.id.tv_original)
    val tvExposureNum = itemView.findViewById<TextView>(R.id.tv_exposure_num)
    val lytLink = itemView.findViewById<LinearLayout>(R.id.lyt_link)
    val tvLink = itemView.findViewById<TextView>(R.id.tv_link)
    val viewVoteOptions = itemView.findViewById<VoteView>(R.id.view_vote_options)
    val avatarScrollView = itemView.findViewById<AvatarAutoScrollView>(R.id.avatar_scroll_view)
    val tvParticipatorNumber = itemView.findViewById<TextView>(R.id.tv_participator_number)
    val ivZinerIcon = itemView.findViewById<ImageView>(R.id.iv_ziner_icon)
    val ivHostIcon = itemView.findViewById<ImageView>(R.id.iv_host_icon)
    val ivPickerIcon = itemView.findViewById<ImageView>(R.id.iv_picker_icon)
    val rytBuzz = itemView.findViewById<View>(R.id.ryt_buzz)
    val tvBuzzLikeCount = itemView.findViewById<TextView>(R.id.tv_buzz_like_count)
    val tvBuzzCommentContent = itemView.findViewById<TextView>(R.id.tv_buzz_comment_content)

    /**
     * The comment text's click listener calls this and performs a click on the root, so a tap on
     * body text outside a link acts like a tap on the row.
     */
    fun getRootView(): View{
        return rlRoot
    }

    /**
     * Fills the header with the first hashtag's logo and name, and puts the author's name after
     * "来自于". The logo and name are left unchanged when there is no hashtag. Taps on the logo or
     * name open that hashtag's circle, and a tap on the author name opens their profile. All three
     * use the "postfeed" source. The big-V icon and description are hidden here.
     */
    fun bindHashtagInfo(item : HashtagStatusesResponse.Item){
        val hashtagInfo = item.hashtags
        if(!hashtagInfo.isNullOrEmpty()){
            val hashtag = hashtagInfo.first()
            Load.with(itemView.context).load(hashtag.logoImage).into(ivHead)
            tvName.text = hashtag.displayName
        }
        tvPublishOrFrom.setText("来自于")
        tvFrom.setText(item.user?.displayName)
        ivBigVIcon.visibility = View.GONE
        tvDescription.visibility = View.GONE

        ivHead.setOnClickListener { v ->
            Tracker.onClick(v)
            // Reads item.hashtags again at tap time. A null or empty list makes the tap do
            // nothing.
            var hashtagList = item.hashtags?:return@setOnClickListener
            if(!hashtagList.isNullOrEmpty()){
                var hashtag = hashtagList.first()
                ActivityUtil.openCircleById(itemView.context, hashtag.hashtagId, "postfeed")
            }
        }
        tvFrom.setOnClickListener { v ->
            Tracker.onClick(v)
            ActivityUtil.openBigVProfile(itemView.context, item.user?.userid.orEmpty(), "postfeed");
        }
        tvName.setOnClickListener { v ->
            Tracker.onClick(v)
            var hashtagList = item.hashtags?:return@setOnClickListener
            if(!hashtagList.isNullOrEmpty()){
                var hashtag = hashtagList.first()
                ActivityUtil.openCircleById(itemView.context, hashtag.hashtagId, "postfeed")
            }
        }
    }

    /**
     * Fills the header with the author's avatar, name and introduction, and puts the first
     * hashtag's name after "发布于". The item must be non-null because hashtags is read through a
     * non-null assertion. This is the reverse of bindHashtagInfo: the avatar and name open the
     * author profile, and the "from" text opens the circle.
     */
    fun bindUserInfo(item : HashtagStatusesResponse.Item?, isFromSubscribe: Boolean? = false){
        val userInfoUserInfo = item?.user
        Load.with(itemView.context).load(userInfoUserInfo?.imageUrl).into(ivHead)
        tvName.text = userInfoUserInfo?.displayName
        tvPublishOrFrom.setText("发布于")

        tvDescription.visibility = View.VISIBLE
        tvDescription.text = item?.user?.introduction

        val hashtagList = item!!.hashtags
        if(!hashtagList.isNullOrEmpty()){
            tvFrom.text = hashtagList.first().displayName
        }

        // The VIP check runs first, so the fpublisher badge below can replace its drawable with
        // the publisher icon.
        val isVip = item.user?.isVip() == true
        if (isVip) {
            ivBigVIcon.visible()
            ivBigVIcon.setImageResource(R.drawable.bigv_icon)
        } else {
            ivBigVIcon.gone()
        }
        // This loop only ever shows icons. A badge needs both a matching id and show set to true,
        // so a ziner badge with show=false leaves the icon hidden. bindItem hides the three badge
        // icons before calling this method.
        val badgeList = userInfoUserInfo?.badges
        if (badgeList != null) {
            for (badge in badgeList) {
                if (Objects.equals(badge.id, "ziner") && badge.show) {
                    ivZinerIcon.visible()
                }
                if (Objects.equals(badge.id, "hashtagOwner") && badge.show) {
                    ivHostIcon.visible()
                }
                if (Objects.equals(badge.id, "picker") && badge.show) {
                    ivPickerIcon.visible()
                }
                if (Objects.equals(badge.id, "fpublisher") && badge.show) {
                    ivBigVIcon.visible()
                    ivBigVIcon.setImageResource(R.drawable.publisher_icon)
                }
            }
        }

        ivZinerIcon.setOnClickListener { v ->
            com.bytedance.applog.tracker.Tracker.onClick(v)
            // The cast requires the row's context to be a FlipboardActivity, or the tap throws
            // ClassCastException.
            FlipboardUtil.showZinerDialog(itemView.context as FlipboardActivity)
        }
        ivPickerIcon.setOnClickListener { v ->
            com.bytedance.applog.tracker.Tracker.onClick(v)
            FlipboardUtil.showEditorPickDialog(itemView.context as FlipboardActivity)
        }

        ivHead.setOnClickListener { v ->
            Tracker.onClick(v)
            // The "subscribe" source is sent only when isFromSubscribe is true, which bindItem
            // passes on the FollowFragment path. Null and false both send "postfeed".
            ActivityUtil.openBigVProfile(itemView.context, item.user?.userid.orEmpty(), if (isFromSubscribe == true) "subscribe" else "postfeed")
        }
        tvFrom.setOnClickListener { v ->
            Tracker.onClick(v)
            var hashtagList = item.hashtags?:return@setOnClickListener
            if(!hashtagList.isNullOrEmpty()){
                var hashtag = hashtagList.first()
                ActivityUtil.openCircleById(itemView.context, hashtag.hashtagId, "postfeed")
            }
        }
        tvName.setOnClickListener { v ->
            Tracker.onClick(v)
            ActivityUtil.openBigVProfile(itemView.context, item.user?.userid.orEmpty(), "postfeed")
        }
    }

    /**
     * Binds the whole row for one item at the given adapter position. The position is passed back
     * through onVoteClick and onClapClick. onVoteClick is used for three taps: a vote option, the
     * row root, and the featured commentary. Any callback may be null, and then the matching tap
     * only logs the click.
     */
    fun bindItem(
            position: Int,
            from: String,
            item: Item,
            onVoteClick: ((Item, Hashtag?, PostPreview?, Int) -> Unit)?,
            onPreviewReady: ((Item, PostPreview?) -> Unit)?,
            onClapClick: ((Item, PostPreview?, Int) -> Unit)?,
            onShareClick: ((Item, PostPreview?) -> Unit)?,
            onFollowClick: ((Item) -> Unit)?,
            onOriginalClick: ((Item) -> Unit)?,
    ){
        // Badge icons start hidden; bindUserInfo shows the ones the user holds
        ivZinerIcon.gone()
        ivHostIcon.gone()
        ivPickerIcon.gone()

        val attachment = item.attachments
        // The first attachment fills the link row. With no attachments the row is hidden.
        if(attachment.isNotNullOrEmpty()){
            var attachmentItem = attachment.firstOrNull()
            lytLink?.visible()
            var urlStr = attachmentItem?.url
            if(attachmentItem?.title != null){
                // A title shorter than 14 characters is shown before the URL with a full-width
                // bar. A 7-character title gives "title｜url", while a 20-character title is shown
                // alone without the URL. A null title leaves just the URL.
                urlStr = if(attachmentItem?.title!!.length < 14){
                    "${attachmentItem?.title}｜${urlStr}"
                }else{
                    attachmentItem?.title
                }
            }
            var urlSpan = SpannableString(urlStr)
            // The underline covers the whole string, title included.
            urlSpan.setSpan(UnderlineSpan(), 0, urlSpan.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            tvLink!!.text = urlSpan
        }else{
            lytLink?.gone()
        }

        // Only the first preview drives the vote options; items without previews hide the options
        // and the vote tip.
        val firstPreview = if (item.previews.isNotEmpty()) item.previews[0] else null
        if (firstPreview != null) {
            viewVoteOptions.visibility = View.VISIBLE
            // A null options list binds as empty.
            val options = firstPreview.options ?: ArrayList()
            viewVoteOptions.bindOptions(options)
            viewVoteOptions.setVoteListener(object : VoteListener {
                override fun onVoteClick(v: View?, index: Int, selected: Boolean): Boolean {
                    val hashtag = item.hashtags?.firstOrNull()
                    // The option index and selected flag from the listener are not forwarded. The
                    // caller gets the item, first hashtag, preview and row position.
                    onVoteClick?.invoke(item, hashtag, firstPreview, position)
                    return true;
                }
            })
            var hasSelected = false
            // Mark the options the user already voted for
            options.forEachIndexed { index, option ->
                if (option.selected == true) {
                    // The option index is used as the child index in viewVoteOptions, so the
                    // children must be in the same order as options.
                    val subView: VoteSubView = viewVoteOptions.getChildAt(index) as VoteSubView
                    viewVoteOptions.notifySelected(subView, true);
                    hasSelected = true
                }
            }
            // The "vote" tip shows only while the user has not picked any option.
            tvVoteTip.visibility = if (hasSelected) View.GONE else View.VISIBLE
        } else {
            viewVoteOptions.visibility = View.GONE
            tvVoteTip.visibility = View.GONE
        }
        // Unlike firstPreview, this always holds a preview: an empty PostPreview stands in when
        // there are none, so the root, share and clap callbacks always get a non-null value.
        val preview = if (item.previews.isNotEmpty()) item.previews[0] else PostPreview()

        // Participant avatars and count
        val statusInteractiveData = item.statusInteractiveData
        val participants = statusInteractiveData?.participants
        if(participants != null && participants.isNotNullOrEmpty()){
            avatarScrollView.visibility = View.VISIBLE
            tvParticipatorNumber.visibility = View.VISIBLE
            // Avatars from a previous bind are cleared before new ones are added.
            avatarScrollView.removeAllViews()
            avatarScrollView?.canShowAnimator = false
            // Shows at most 8 avatars. With 12 participants, 8 are drawn, and the count text still
            // comes from participantCount.
            val size = min(8, participants.size)
            for (i in 0 until size) {
                val url = participants[i].imageUrl
                val view: View = View.inflate(itemView.context, R.layout.layout_head, null)
                val imageView: ImageView = view.findViewById<ImageView>(R.id.iv_head)
                GlideApp.with(itemView.context)
                        .load(url)
                        .placeholder(R.drawable.avatar_default)
                        .transform(GlideCircleTransform(3, -1))
                        .into(imageView)
                avatarScrollView?.addView(view)
            }
        }else{
            avatarScrollView.visibility = View.GONE
            tvParticipatorNumber.visibility = View.GONE
        }

        tvParticipatorNumber.text = "${statusInteractiveData?.participantCount}人参与"

        // Picks the header by calling screen. The two circle list screens choose user or hashtag
        // header by forceUser and show the "from" row per showFrom. FollowFragment uses the user
        // header with the subscribe source. Every other screen uses the user header and hides the
        // "from" row.
        if(from == "MyCircleListFragment" || from == "SharpTagsDetailListFragment"){
            tvFollow.gone()
            if (item.forceUser) {
                bindUserInfo(item)
            }else{
                bindHashtagInfo(item)
            }
            // This runs after the header bind, so showFrom decides the "from" row's visibility
            // whichever header was bound.
            tvPublishOrFrom.visibility = if (item.showFrom) View.VISIBLE else View.GONE
            tvFrom.visibility = if (item.showFrom) View.VISIBLE else View.GONE

        }else if(from == "FollowFragment"){
            tvFollow.gone()
            bindUserInfo(item, true)
        }else {
            val userId = item.user?.userid
            val uid = FlipboardManager.instance.user.uid
            val isSelf = userId == uid
            // The follow button stays hidden here
            val visible = false
            tvFollow.setVisibility(if (visible) View.VISIBLE else View.GONE)
            // Followed users get the selected state with white "already followed" text, and others
            // get black "add follow" text. The button itself stays hidden in this branch.
            if (item.user?.isFollowing == true) {
                tvFollow.isSelected = true
                tvFollow.text = itemView.context.resources.getString(R.string.already_followed)
                tvFollow.setTextColor(itemView.context.resources.getColor(R.color.white))
            } else {
                tvFollow.isSelected = false
                tvFollow.text = itemView.context.resources.getString(R.string.add_follow)
                tvFollow.setTextColor(itemView.context.resources.getColor(R.color.black))
            }
            tvFollow.setOnClickListener{ v ->
                Tracker.onClick(v)
                onFollowClick?.invoke(item)
            }
            bindUserInfo(item)

            tvPublishOrFrom.visibility = View.GONE
            tvFrom.visibility = View.GONE
        }

        // Keyword tags
        if (item.keywords.isNotNullOrEmpty()) {
            flTagList.visible()
            // A tag tap opens the tag detail on the current activity with the "postfeed" source.
            val adapter = ShowTagListAdapter(item.keywords) {
                ActivityUtil.openSharpTagDetail(currentActivity(), it, "postfeed")
            }
            flTagList.setAdapter(adapter)
        } else {
            flTagList.gone()
        }

        //promoted
        if (item.isPromoted2Hashtags) {
            ivPromoted.visible()
        } else {
            ivPromoted.gone()
        }

        //is_original
        if (item.isOriginal) {
            tvOriginal.visible()
            tvOriginal.setOnClickListener { v ->
                Tracker.onClick(v)
                onOriginalClick?.invoke(item)
            }
        } else {
            tvOriginal.gone()
        }

        // Sticky posts
        if (item.fltype == HashtagStatusesResponse.FlType.TYPE_STICKY_STATUS.type) {
            ivSticky.visible()
            ivPromoted.gone()
            tvFollow.gone()

            if (item.user?.isFollowing == true) {
                tvFollow.isSelected = true
                tvFollow.text = itemView.context.resources.getString(R.string.already_followed)
                tvFollow.setTextColor(itemView.context.resources.getColor(R.color.white))
            } else {
                tvFollow.isSelected = false
                tvFollow.text = itemView.context.resources.getString(R.string.add_follow)
                tvFollow.setTextColor(itemView.context.resources.getColor(R.color.black))
            }
            tvFollow.setOnClickListener{ v ->
                Tracker.onClick(v)
                onFollowClick?.invoke(item)
            }
        } else {
            ivSticky.gone()
        }
        if (item.postedAt.isNullOrBlank()) {
            tvTime.visibility = View.GONE
        } else {
            tvTime.visibility = View.VISIBLE
            tvTime.text = TimeUtil.formatIsoRelative(item.postedAt)
        }
        // Blank titles hide the title view, so its text is not seen in that case.
        tvTitle.visibility = if (item.title.isNullOrBlank()) View.GONE else View.VISIBLE
        // Leading spaces leave room for the vote icon
        val titleSpan = SpannableStringBuilder("  ${item.title}")
        appendVoteIcon(itemView.context, titleSpan)
        tvTitle.text = titleSpan
        // Body text is hidden only when isDisplayTextHidden is true. Null counts as shown.
        tvComment.visibility = if (item.isDisplayTextHidden == true) View.GONE else View.VISIBLE
        var orignalDisplayText = item.displayText
        val urlList = extractLinks(item.displayText)
        var commentSpan = SpannableStringBuilder(orignalDisplayText)
        // Without links the body stays plain displayText and is not parsed as HTML. With links it
        // is rebuilt from HTML, and a null result from buildHtmlText leaves the body empty.
        if(urlList.isNotNullOrEmpty()){
            // Replace raw links with clickable "网页链接" anchors, in one pass, longest first
            orignalDisplayText = replaceLinks(orignalDisplayText, urlList) { "<a href='$it'>网页链接</a>" }
            commentSpan = buildHtmlText(itemView.context, orignalDisplayText, 62f, 15.8f) ?: SpannableStringBuilder()

            // The link movement method makes the anchors tappable. The click listener sends other
            // taps to the row root.
            tvComment.movementMethod = LinkMovementMethod.getInstance()
            tvComment.setOnTouchListener(LinkMovementMethodOverride())
            tvComment.setOnClickListener {v ->
                Tracker.onClick(v)
                getRootView().performClick()
            }
        }

        if(isFliptester()){
            // Debug info for testers
            val calculatedScore =  "[" + item.freshnessLevel + "]" + (if(!item.feedSource?.from.isNullOrBlank()) "[" + item.feedSource?.from+ "]" else "")+ "[d:"+item.statusInteractiveData?.display + "][e:"+item.statusInteractiveData?.enter+"]"
            tvComment.text = commentSpan.insert(0, calculatedScore)
        }else{
            tvComment.text = commentSpan
        }
        LetterSpacingUtils.applyLetterSpacing(tvComment)

        // Missing interaction data counts as zero, and a zero count hides its number view.
        val commentCount = statusInteractiveData?.commentCount ?: 0
        tvCommentNum.visibility = if (commentCount > 0) View.VISIBLE else View.GONE
        tvCommentNum.text = commentCount.toString()
        val likeCount = statusInteractiveData?.like_count ?: 0
        tvClapNum.visibility = if (likeCount > 0) View.VISIBLE else View.GONE
        tvClapNum.text = likeCount.toString()
        tvClapNum.isSelected = statusInteractiveData?.is_liked == true
        ivClap.isSelected = statusInteractiveData?.is_liked == true
        // Any like animation left from this row's previous item is stopped before the new state is
        // shown.
        ivClap.clearAnimation()
        tvExposureNum.text = formatCount(statusInteractiveData?.displayV2 ?: 0)
        // The clap listener sets this flag before calling onClapClick. The next bind of the item
        // plays the animation once if the item is now liked, and clears the flag so later binds do
        // not replay it.
        if (item.needShowLikeAnimate) {
            if (statusInteractiveData?.is_liked == true) {
                LikeAnimationUtils.playLikeAnimation(ivClap)
            }
            item.needShowLikeAnimate = false
        }

        rlRoot.setOnClickListener { v ->
            Tracker.onClick(v)
            val hashtag = item.hashtags?.firstOrNull()
            // A root tap goes to the same callback as a vote option, with the fallback preview.
            onVoteClick?.invoke(item, hashtag, preview, position)
        }
        ivShare.setOnClickListener { v ->
            Tracker.onClick(v)
            onShareClick?.invoke(item, preview)
        }
        lytClap.setOnClickListener { v ->
            Tracker.onClick(v)
            item.needShowLikeAnimate = true
            onClapClick?.invoke(item, preview, position)
        }
        // Unpublished items hide share and the comment count. Published items show share.
        ivShare.visibility = if (item.isPublished()) View.VISIBLE else View.GONE
        // This overrides the comment count visibility set above, so an unpublished item never
        // shows it even when the count is positive.
        if (!item.isPublished()) {
            tvCommentNum.visibility = View.GONE
        }

        // Fires on every bind, after all views and listeners are set.
        onPreviewReady?.invoke(item, preview)

        // Featured commentary
        rytBuzz.visibility = View.GONE
        val commentariesList = item.insightfulCommentaries
        if(commentariesList.isNotNullOrEmpty()){
            rytBuzz.visibility = View.VISIBLE
            val firstCommentary = commentariesList?.firstOrNull()
            if(firstCommentary != null){

                // The like count is followed by "鼓掌", so 5 likes gives "5鼓掌".
                tvBuzzLikeCount.text =   firstCommentary.like_count.toString() + "鼓掌"
                var orignalText = firstCommentary.text
                val urlList = extractLinks(firstCommentary.text ?: "")
                orignalText = orignalText?.let { t -> replaceLinks(t, urlList) { "<a href='$it'>网页链接</a>" } }
                // The anchored text stays local, so the model keeps its original text.
                val userName = firstCommentary.author?.authorDisplayName?.trim()?:""
                // The author name is trimmed and followed by a full-width colon, so " abc " gives
                // "abc：". That prefix is bolded in the built text. A missing author leaves just
                // the colon.
                val preStr = "$userName："
                val displayStr = "${preStr}${orignalText}"
                val builder = buildHtmlText(itemView.context, displayStr, 62f, 15.8f) ?: SpannableStringBuilder()

                setBoldSpan(builder, displayStr, preStr)


                tvBuzzCommentContent.text = builder
                // A tap on the commentary text sends onVoteClick with the same arguments as a root
                // tap.
                tvBuzzCommentContent.movementMethod = CustomMovementMethod.getInstance()
                tvBuzzCommentContent?.setOnClickListener{v ->
                    Tracker.onClick(v)
                    val hashtag = item.hashtags?.firstOrNull()
                    onVoteClick?.invoke(item, hashtag, preview, position)
                }
            }
        }
    }
}
