/*
 * Base activity for comment detail screens. It owns the comment list adapter, a bottom input bar
 * and a process-wide draft map that keeps unsent text per reply target, and a more menu that leads
 * to like, reply, report, delete, sticky, promote and applaud requests. Soft-keyboard events drive
 * the input state: showing the keyboard swaps in the edit bar and restores the draft for the
 * current target, and hiding it saves or clears that draft. A submit passes login, mute,
 * community-convention and vote checks before sendReply posts either a reply or a top-level
 * comment, and the outcome goes to the subclass through onCommentResult. A second overlay lists
 * every reply to one comment and stays in sync through updateAllReplies until its close button
 * resets it.
 */
package flipboard.activities.comment

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.Gson
import com.jakewharton.rxbinding.view.RxView
import flipboard.activities.FlipboardActivity
import flipboard.app.R
import flipboard.app.UserInfoManager
import flipboard.event.FollowHashTagInterface
import flipboard.event.FollowUserEvent
import flipboard.event.FollowUserInterface
import flipboard.event.LikeCommentaryFrom
import flipboard.event.RefreshBigvListEvent
import flipboard.event.RefreshCircleDetailListEvent
import flipboard.gui.BottomView
import flipboard.gui.BottomViewCommentType
import flipboard.gui.FLToast
import flipboard.gui.ViewItemType
import flipboard.gui.bigvcomment.BaseCommentData
import flipboard.gui.bigvcomment.BigVCommentariesDetailAdapter
import flipboard.gui.bigvcomment.commentsort.CommentaryClassification
import flipboard.gui.bigvcomment.manager.TotalYLinearLayout
import flipboard.gui.circle.showOriginalDialog
import flipboard.gui.comments.AllReplyTitleData
import flipboard.gui.comments.ReplyCommentsAdapter
import flipboard.gui.comments.TailData
import flipboard.gui.dialog.CommunityConventionFragment
import flipboard.gui.dialog.FLAlertDialog
import flipboard.gui.dialog.FLAlertDialogFragment
import flipboard.gui.dialog.FLDialogAdapter
import flipboard.gui.dialog.FLDialogFragment
import flipboard.gui.dialog.FLProgressDialogFragment
import flipboard.model.CommentariesItem
import flipboard.model.Hashtag
import flipboard.model.User
import flipboard.model.UserStatusDetailV2Response
import flipboard.service.FlapClient
import flipboard.service.FlipboardManager
import flipboard.toolbox.AndroidUtil
import flipboard.toolbox.usage.UsageEvent
import flipboard.util.ActivityUtil
import flipboard.util.BindPhoneNumManager
import flipboard.util.EditTextUtils
import flipboard.util.FollowUserManager
import flipboard.util.LetterSpacingUtils
import flipboard.util.Load
import flipboard.util.PermissionManager
import flipboard.util.SharePreferencesUtils
import flipboard.util.SoftKeyBoardListener
import flipboard.util.UsageEventUtils
import flipboard.util.hideView
import flipboard.util.isNotEmptyList
import flipboard.util.isViewShown
import flipboard.util.showMuteDialog
import flipboard.util.showToast
import flipboard.util.showView
import flipboard.util.statusbar.StatusBarUtil
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Subclasses supply the ids, permission strings and result handlers. Everything else reads views
 * from activity_bigv_commentaries_detail, so setContentView in onCreate must run before any of
 * these methods touch a view.
 */
abstract class BaseCommentariesActivity : FlipboardActivity(), FollowUserInterface, FollowHashTagInterface {

    /**
     * The draft map lives in the companion object, so it is shared by every instance of every
     * subclass in the process and outlives a single activity.
     */
    companion object {
        // 评论草稿缓存，key 为 "draftKey:评论id" 或 "draftKey:my_reply_content"
        private val draftCache = HashMap<String, String>()
        /**
         * Returns the live map itself rather than a copy, so callers that edit it change the
         * drafts this class restores.
         */
        fun getDrafts(): HashMap<String, String> = draftCache
    }

    // ========== 核心共用字段 ==========
    var draftKey: String = ""
    /**
     * The comment being replied to. It can stay set after replying drops to false, because
     * finishCommentInput clears only the flag. Draft keys use it only while replying is true.
     */
    private var replyTarget: CommentariesItem? = null
    /**
     * Kept in step by keyboardListener. startReply reads it to decide whether the current text is
     * worth saving, and onDestroy reads it to decide whether to save or drop the draft.
     */
    var keyboardShown = false
    /**
     * True between startReply and the end of input. sendReply uses it to choose the reply endpoint
     * over a top-level comment.
     */
    var replying = false
    /**
     * Source of the main big-V comment, the preview type and the selected vote option. The like,
     * menu and vote-parameter logic all read it and treat null as absent.
     */
    var classification: CommentaryClassification? = null
    /**
     * Supplies the vote preview flags, stickyForUser and the status like state. Each read is
     * null-safe, and a null value behaves as not a vote and not sticky.
     */
    var userStatusDetail: UserStatusDetailV2Response? = null
    /**
     * Rows of the all-replies overlay, in this order: root comment, title row, replies, tail row.
     * updateAllReplies depends on the tail being last.
     */
    private var commentItems: ArrayList<BaseCommentData> = ArrayList()
    /**
     * The comment whose replies are open in the overlay. It is null while the overlay is closed,
     * and updateAllReplies returns early in that state.
     */
    private var rootComment: CommentariesItem? = null
    /**
     * The reply objects currently inside commentItems. They are kept separately so
     * updateAllReplies can remove exactly these before inserting fresh ones.
     */
    private var subReplies: ArrayList<CommentariesItem> = ArrayList()
    /**
     * Called with the chosen comment when SHARE is picked in a more menu opened from the list or
     * the overlay.
     */
    var commentCallback: ((CommentariesItem) -> Unit)? = null

    // ===== 抽象属性/方法（子类实现差异）=====
    abstract val hashtag: Hashtag?

    abstract val sourceId: String

    /** 为 "article" 时以 draftKey 作为评论对象 id */
    abstract val contentType: String

    /** 与评论 id 相同时按帖子上报点赞事件 */
    abstract val detailId: String

    /**
     * Passed as the context field of every post like, unlike and pin usage event.
     */
    abstract val usageContext: String

    /**
     * Permission codes checked by showBottomMoreView. DEL_COMMENT, DEL_STATUS, STICKY_COMMENT,
     * PROMOTE_STATUS and MOVE_STATUS_TO_NOTAG each turn on a menu entry.
     */
    abstract val permissions: List<String>

    /** 获取点赞用户列表 */
    open fun getLikeUsers(): ArrayList<User>? = null

    /** 删除成功后处理：isStatusDeleted 为 true 表示删除的是整条想法 */
    abstract fun onCommentDeleted(isStatusDeleted: Boolean)

    /** 评论发布结果的处理 */
    abstract fun onCommentResult(success: Boolean, isReply: Boolean, message: String?, commentText: String, commentType: Int, hashtagId: String = "", hashtagName: String = "")

    /** 置顶状态变更后的处理 */
    open fun onStickyChanged() {}

    /** 管理操作（精选/移出）成功后的处理 */
    open fun onPromoteChanged(promote: Boolean) {}

    /** 输入框有内容时显示发布按钮，为空时隐藏 */
    open fun showPublishButton(): Void? = null

    /**
     * The default is a no-op. Subclasses override this pair to react when the input goes from
     * empty to non-empty and back.
     */
    open fun hidePublishButton(): Void? = null

    /**
     * Called on every text change by the first TextWatcher. Whitespace-only text counts as
     * non-empty here.
     */
    private fun onEmptyInputChanged(isEmpty: Boolean) {
        if (isEmpty) hidePublishButton() else showPublishButton()
    }

    /**
     * The three constructor lambdas open the more menu for a comment, with no delete-status, no
     * share entry and the current stickyForUser state, then open the original-content dialog for
     * sourceId, then open the all-replies overlay. The adapter's context is set in onCreate.
     */
    val commentAdapter = BigVCommentariesDetailAdapter(
        { commentaries, isPromoted ->
            showBottomMoreView(
                commentaries,
                false,
                isPromoted,
                userStatusDetail?.userStatus?.stickyForUser ?: false,
                false,
                ViewItemType.COMMENT,
                isVoteType = userStatusDetail?.userStatus?.previews?.firstOrNull()?.type == "vote",
                onShare = {
                    commentCallback?.invoke(commentaries)
                }
            )
        },
        { showOriginalDialog(sourceId) },
        { comment -> showAllReplies(comment) }
    )

    /**
     * Registered in onCreate through SoftKeyBoardListener. It swaps the collapsed avatar bar and
     * the edit bar and moves text between the EditText and draftCache.
     */
    private val keyboardListener = object : SoftKeyBoardListener.OnSoftKeyBoardChangeListener {
        // When the keyboard closes with text still present, the text is stored as a draft and the
        // field emptied; an empty field instead drops its draft and the reply target. Example:
        // typing "hi" and closing the keyboard stores "hi" under the current key.
        override fun onKeyboardHidden(height: Int) {
            keyboardShown = false
            showCommentInput()
            if (findViewById<EditText>(R.id.edt_publish_comment).length() > 0) {
                finishCommentInput(true)
            } else {
                clearCommentInput()
            }
        }

        // Restoring the draft here makes reopening the keyboard bring back text saved on the last
        // hide for the same target.
        override fun onKeyboardShown(height: Int) {
            keyboardShown = true
            hideCommentInput()
            restoreDraft()
        }
    }

    // ---- 输入框交互 ----
    fun clearCommentInput() {
        // The key must be built before replying and replyTarget are reset below. Otherwise a reply
        // draft, such as "k:42", would stay in the map while "k:my_reply_content" was removed.
        val key = if (replying && replyTarget != null) {
            "$draftKey:${replyTarget?.id}"
        } else {
            "$draftKey:my_reply_content"
        }
        draftCache.remove(key)
        replying = false
        replyTarget = null
        AndroidUtil.hideKeyboard(this)
        findViewById<EditText>(R.id.edt_publish_comment).text.clear()
        findViewById<EditText>(R.id.edt_publish_comment).hint = getString(flipboard.cn.R.string.publish_your_comment)
        findViewById<EditText>(R.id.edt_publish_comment).clearFocus()
    }

    /**
     * Gate order is login, then phone binding, then an active comment mute. Each gate returns
     * without changing any input state.
     */
    private fun startReply(commentaries: CommentariesItem) {
        if (FlipboardManager.instance.user.hasNoFlipboardAccount()) {
            FLToast.showSuccessToast(this, getString(flipboard.cn.R.string.please_login_register_account))
            ActivityUtil.startLoginWithOptions(this, "post", false)
            return
        }

        if (BindPhoneNumManager.needBindNewPhoneNum(this)) {
            return
        }

        // A mute applies only while its expiredAt is later than the current time in milliseconds.
        // After that, replying proceeds.
        val noCommentSetting = PermissionManager.permissionData.instance.permission.NOCOMMENT_SETTING
        if (noCommentSetting != null && noCommentSetting.expiredAt > System.currentTimeMillis()) {
            showMuteDialog(this, noCommentSetting.expiredAt, true)
            return
        }

        // Order matters. The flag is set first and the old target is still in place while
        // saveDraft builds its key, so unsent text goes under the previous target. Then the target
        // switches and restoreDraft loads the new target's draft. Example: switching from comment
        // 7 to 9 stores text under "k:7" and loads "k:9".
        replying = true
        // Text is saved only when the keyboard is open and the field is non-empty. Otherwise it is
        // simply cleared.
        saveDraft(keyboardShown && findViewById<EditText>(R.id.edt_publish_comment).length() > 0)
        replyTarget = commentaries
        restoreDraft()
        findViewById<EditText>(R.id.edt_publish_comment).requestFocus()
        AndroidUtil.showKeyboard(this, findViewById(R.id.edt_publish_comment), 0)
    }

    /**
     * The chosen report type is used only for ordinary comments. A big-V comment reports the whole
     * status by sourceId instead.
     */
    private fun showReportDialog(item: CommentariesItem) {
        val reportView = BottomView(this, ViewItemType.REPORT, onReportClick = { type ->
            bottomSheetLayout?.dismissSheet()
            if (item.isBigVComment) {
                FlapClient.reportUserStatus2(sourceId).subscribe({ res ->
                    if (res.success) {
                        FLToast.showSuccessToast(this, "举报成功，感谢你的反馈")
                    } else {
                        FLToast.showFailureToast(this, "举报失败，请稍后重试")
                    }
                }, {
                    FLToast.showFailureToast(this, "举报失败，请稍后重试")
                })
            } else {
                FlapClient.reportComment2(
                    item.url,
                    item.id,
                    item.replyId ?: "",
                    item.rootId ?: "",
                    type.type
                ).subscribe({ res ->
                    if (res.success) {
                        FLToast.showSuccessToast(this, "举报成功，感谢你的反馈")
                    } else {
                        FLToast.showFailureToast(this, "举报失败，请稍后重试")
                    }
                }, {
                    FLToast.showFailureToast(this, "举报失败，请稍后重试")
                })
            }
        })
        bottomSheetLayout?.showWithSheetView(reportView)
    }

    /**
     * With keep false, this only empties the field. The key uses the reply target only while
     * replying is true and a target exists.
     */
    fun saveDraft(keep: Boolean) {
        if (keep) {
            val key = if (replying && replyTarget != null) {
                "$draftKey:${replyTarget?.id}"
            } else {
                "$draftKey:my_reply_content"
            }
            draftCache[key] = findViewById<EditText>(R.id.edt_publish_comment).text.toString()
        }
        findViewById<EditText>(R.id.edt_publish_comment).text.clear()
    }

    /**
     * replyTarget is left in place, so the next restoreDraft reads the top-level key until
     * startReply sets replying again.
     */
    fun finishCommentInput(keep: Boolean) {
        saveDraft(keep)
        replying = false
        findViewById<EditText>(R.id.edt_publish_comment).hint = getString(flipboard.cn.R.string.publish_your_comment)
        findViewById<EditText>(R.id.edt_publish_comment).clearFocus()
    }

    /**
     * A blank or missing draft leaves the field's current text untouched. The cursor is always
     * moved to the end and focus requested.
     */
    fun restoreDraft() {
        val key = if (replying && replyTarget != null) {
            "$draftKey:${replyTarget?.id}"
        } else {
            "$draftKey:my_reply_content"
        }
        val draft = draftCache[key]
        if (!draft.isNullOrBlank()) {
            findViewById<EditText>(R.id.edt_publish_comment).setText(draft)
        }
        findViewById<EditText>(R.id.edt_publish_comment).requestFocus()
        findViewById<EditText>(R.id.edt_publish_comment).setSelection(findViewById<EditText>(R.id.edt_publish_comment).text.length)
        // The reply hint is formatted with the target's author name and an empty second argument.
        // Every other case shows the default prompt.
        if (replying && replyTarget != null) {
            findViewById<EditText>(R.id.edt_publish_comment).hint = resources.getString(
                flipboard.cn.R.string.reply_content,
                replyTarget?.authorDisplayName,
                ""
            )
        } else {
            findViewById<EditText>(R.id.edt_publish_comment).hint = resources.getString(flipboard.cn.R.string.publish_your_comment)
        }
    }

    /**
     * throttleFirst lets the first tap in any two-second window submit and drops the rest, which
     * stops double posting. Errors from the click stream are ignored.
     */
    fun setupCommentView() {
        RxView.clicks(findViewById<TextView>(R.id.tv_publish))
            .throttleFirst(2, TimeUnit.SECONDS)
            .subscribe({ submitCommentInput() }, {})
    }

    /**
     * When no flipboard account exists, the avatar view is left unchanged. A placeholder is shown
     * only when there is an account without an avatar URL.
     */
    fun loadUserAvatar() {
        val account = FlipboardManager.instance.user.getAccountForService("flipboard")
        if (account != null) {
            val avatarUrl = account.getAvatarUrl()
            if (avatarUrl != null) {
                Load.with(this)
                    .placeholder(flipboard.cn.R.drawable.avatar_default_rectangle)
                    .load(avatarUrl)
                    .into(findViewById<ImageView>(R.id.iv_avatar))
            } else {
                findViewById<ImageView>(R.id.iv_avatar)?.setImageResource(flipboard.cn.R.drawable.avatar_default_rectangle)
            }
        }
    }

    /**
     * Checks login first, then mute status, then content. The phone-binding check that startReply
     * does is not repeated here.
     */
    private fun submitCommentInput() {
        if (FlipboardManager.instance.user.hasNoFlipboardAccount()) {
            FLToast.showSuccessToast(this, getString(flipboard.cn.R.string.please_login_register_account))
            ActivityUtil.startLoginWithOptions(this, "post", false)
            return
        }
        // For article content the draft key doubles as the target id; other content posts against
        // sourceId.
        val articleId = if (contentType == "article") {
            draftKey
        } else {
            sourceId
        }

        val noCommentSetting = PermissionManager.permissionData.instance.permission.NOCOMMENT_SETTING
        if (noCommentSetting != null && noCommentSetting.expiredAt > System.currentTimeMillis()) {
            showMuteDialog(this, noCommentSetting.expiredAt, true)
            return
        }

        // Trimmed text is sent, so "  hi  " posts as "hi". Whitespace-only input falls to the
        // empty-comment toast.
        val commentText = findViewById<EditText>(R.id.edt_publish_comment).text.trim().toString()

        if (articleId.isNotBlank() && commentText.isNotBlank()) {
            checkCommunityConventionAndPost(articleId, commentText)
        } else {
            showToast("评论不能为空~")
        }
    }

    /**
     * The convention dialog appears once per install, tracked by a shared-preferences flag. After
     * that, posting goes straight to the vote check.
     */
    fun checkCommunityConventionAndPost(articleId: String, commentText: String) {
        val isAlreadyShowCommunityConventionDialog =
            SharePreferencesUtils.getBoolean2(this, "key_is_already_show_community_convention_dialog", false)
        // firstOrNull keeps this false when previews is null or empty. The first() calls below run
        // only when this is true, so a first preview exists there.
        val isVoteType = userStatusDetail?.userStatus?.previews?.firstOrNull()?.type == "vote"
        if (isAlreadyShowCommunityConventionDialog) {
            if (isVoteType) {
                val allowUnvotedComment = userStatusDetail?.userStatus?.previews?.first()?.allowUnvotedComment
                // Posting is blocked only when both flags are explicitly false. A null
                // allowUnvotedComment or isVoteSelected lets the comment through.
                if (allowUnvotedComment == false && userStatusDetail?.userStatus?.previews?.first()?.isVoteSelected == false) {
                    showVoteHintDialog()
                } else {
                    sendReply(articleId, commentText)
                }
            } else {
                sendReply(articleId, commentText)
            }
        } else {
            // 弹窗期间输入状态可能变化，同意后恢复弹窗前的回复状态
            val wasReplying = replying
            // The flag is written only on agreement. Dismissing the dialog any other way posts
            // nothing, and the dialog shows again on the next submit.
            CommunityConventionFragment().apply {
                onAgree = {
                    SharePreferencesUtils.putBoolean(this@BaseCommentariesActivity, "key_is_already_show_community_convention_dialog", true)
                    this@BaseCommentariesActivity.replying = wasReplying
                    if (isVoteType) {
                        val allowUnvotedComment = userStatusDetail?.userStatus?.previews?.first()?.allowUnvotedComment
                        if (allowUnvotedComment == false && userStatusDetail?.userStatus?.previews?.first()?.isVoteSelected == false) {
                            showVoteHintDialog()
                        } else {
                            sendReply(articleId, commentText)
                        }
                    } else {
                        sendReply(articleId, commentText)
                    }
                }
            }.show(supportFragmentManager, "CommunityConventionFragment")
        }
    }

    /**
     * With a vote option selected, voteParams becomes JSON of the form {"options":[{"id":"<option
     * id>"}]}. Otherwise an empty string is sent.
     */
    private fun sendReply(articleId: String, commentText: String) {
        var voteParams = ""
        classification?.selectedOption?.let {
            val voteOptions = HashMap<String, Any>()
            val voteOption = HashMap<String, String>()
            voteOption["id"] = it.id ?: ""
            voteOptions["options"] = arrayOf(voteOption)
            voteParams = Gson().toJson(voteOptions)
        }
        // Replies get a progress dialog here and dismiss it on error or completion. A success
        // result is reported before completion dismisses it.
        if (replying) {
            showCommentProgressDialog()
            // A reply to a top-level comment uses that comment's own id as root. A reply to a
            // nested comment keeps its rootId. Example: target id 42 with an empty rootId gives
            // root 42.
            val rootId = if (!TextUtils.isEmpty(replyTarget?.rootId)) {
                replyTarget?.rootId
            } else {
                replyTarget?.id
            }
            FlapClient
                .getNetwork()
                .replyBigVComment(articleId, commentText, replyTarget?.userid, replyTarget?.id, rootId, sourceId, voteParams)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    onCommentResult(response.success, true, response.displaymessage, commentText, 0)
                }, { e ->
                    e.printStackTrace()
                    dismissProgressDialog()
                    onCommentResult(false, true, null, commentText, 0)
                }, { dismissProgressDialog() })
        } else if (this is BigVCommentariesDetailActivity) {
            directComment(articleId, commentText, voteData = voteParams)
        } else if (this is ArticleCommentActivity) {
            directComment(articleId, commentText, voteData = voteParams)
        }
    }

    // ---- 评论 UI 交互 ----
    open fun showCommentInput() {
        // This is the collapsed state: the edit bar is hidden and the avatar bar shown.
        // hideCommentInput is the exact inverse.
        findViewById<LinearLayout>(R.id.lyt_comment).hideView()
        findViewById<LinearLayout>(R.id.lyt_avatar_comment_share).showView()
    }

    open fun hideCommentInput() {
        findViewById<LinearLayout>(R.id.lyt_comment).showView()
        findViewById<LinearLayout>(R.id.lyt_avatar_comment_share).hideView()
    }

    // ---- 评论点赞/上报 ----
    private fun toggleCommentLike(commentaries: CommentariesItem) {
        if (FlipboardManager.instance.user.hasNoFlipboardAccount()) {
            Toast.makeText(this, getString(flipboard.cn.R.string.please_login_register_account), Toast.LENGTH_SHORT).show()
            ActivityUtil.startLoginWithOptions(this, "post", false)
            return
        }

        // Only when the main big-V comment belongs to the current user is isLikedByPo mirrored to
        // the new like state.
        val isOwner = classification?.bigVComment?.isMySelf() ?: false
        // An override of getLikeUsers takes priority. Otherwise the comment's own like_users list
        // is edited.
        val likedUsers: ArrayList<User>? = getLikeUsers() ?: commentaries.like_users

        if (commentaries.is_liked) {
            commentaries.like_count = commentaries.like_count - 1
            commentaries.is_liked = false
            if (isOwner) {
                commentaries.isLikedByPo = false
            }
            // The liked-users list changes only for the main big-V comment. Only the first entry
            // with the current user's id is removed, and an empty id matches only entries with an
            // empty id.
            if (commentaries == classification?.bigVComment) {
                val userId = FlipboardManager.instance.user.getAccountForService("flipboard")?.getUserService()?.userid ?: ""
                if (likedUsers.isNotEmptyList()) {
                    for (user in likedUsers!!) {
                        if (user.userid == userId) {
                            likedUsers.remove(user)
                            break
                        }
                    }
                }
            }
        } else {
            commentaries.like_count = commentaries.like_count + 1
            commentaries.is_liked = true
            if (isOwner) {
                commentaries.isLikedByPo = true
            }
            if (commentaries == classification?.bigVComment) {
                val account = FlipboardManager.instance.user.getAccountForService("flipboard")
                val userId = account?.getUserService()?.userid ?: ""
                val avatarUrl = account?.getAvatarUrl() ?: ""
                val nickname = account?.getName() ?: ""
                // Adds an entry built from the current account, with empty strings for any missing
                // field. Nothing prevents a duplicate if the user is already in the list.
                likedUsers?.add(User(userid = userId, imageUrl = avatarUrl, displayName = nickname))
            }
        }
        commentAdapter.notifyDataSetChanged()
        // Refreshes the title holder's gradient, presumably so the liked-users header updates.
        commentAdapter.titleHolder?.updateGradient()

        // On the big-V detail screen, plain text previews like the comment by its url. Image,
        // video and vote previews split into a status like for the big-V author's own post and a
        // comment like under sourceId for anyone else.
        if (this is BigVCommentariesDetailActivity) {
            val previewType = classification?.previewType
            if (previewType != "image" && previewType != "video" && previewType != "vote") {
                likeCommentary(
                    commentaries.url,
                    commentaries.id,
                    commentaries.replyId ?: "",
                    commentaries.rootId ?: "",
                    commentaries.is_liked
                )
                // A like on the item whose id equals detailId is logged as a post event. Any other
                // comment is logged as a comment event.
                if (commentaries.id == detailId) {
                    UsageEventUtils.logPostEvent(
                        if (commentaries.is_liked) UsageEvent.EventAction.like else UsageEvent.EventAction.unlike,
                        UsageEvent.EventCategory.post,
                        sourceId,
                        hashtag?.hashtagId,
                        hashtag?.displayName,
                        classification?.previewType,
                        commentaries.title,
                        usageContext,
                        UsageEvent.ContextType.detail.toString()
                    )
                } else {
                    logCommentEvent(commentaries, if (commentaries.is_liked) UsageEvent.EventAction.like else UsageEvent.EventAction.unlike, UsageEvent.EventCategory.comment, previewType ?: "")
                }
            } else if (commentaries.isBigVUser) {
                // Stores the new state on the status interaction data so later reads of
                // userStatusDetail match the toggle.
                userStatusDetail?.userStatus?.statusInteractiveData?.is_liked = commentaries.is_liked
                if (commentaries.is_liked) {
                    likeStatus()
                    UsageEventUtils.logPostEvent(
                        UsageEvent.EventAction.like,
                        UsageEvent.EventCategory.post,
                        sourceId,
                        hashtag?.hashtagId,
                        hashtag?.displayName,
                        classification?.previewType,
                        commentaries.title,
                        usageContext,
                        UsageEvent.ContextType.detail.toString()
                    )
                } else {
                    unlikeStatus()
                    UsageEventUtils.logPostEvent(
                        UsageEvent.EventAction.unlike,
                        UsageEvent.EventCategory.post,
                        sourceId,
                        hashtag?.hashtagId,
                        hashtag?.displayName,
                        classification?.previewType,
                        commentaries.title,
                        usageContext,
                        UsageEvent.ContextType.detail.toString()
                    )
                }
            } else {
                likeCommentary(sourceId, commentaries.id, commentaries.replyId ?: "", commentaries.rootId ?: "", commentaries.is_liked)
                logCommentEvent(commentaries, if (commentaries.is_liked) UsageEvent.EventAction.like else UsageEvent.EventAction.unlike, UsageEvent.EventCategory.comment, previewType ?: "")
            }
        } else {
            // Other screens always like by the comment's url and log with preview type "item".
            likeCommentary(commentaries.url, commentaries.id, commentaries.replyId ?: "", commentaries.rootId ?: "", commentaries.is_liked)
            logCommentEvent(commentaries, if (commentaries.is_liked) UsageEvent.EventAction.like else UsageEvent.EventAction.unlike, UsageEvent.EventCategory.comment, "item")
        }
    }

    /**
     * For "item" the event type is "item" and item_id is the comment id. For any other preview
     * type it is "<type>_post" with sourceId. Example: "image" gives type "image_post" and item_id
     * sourceId.
     */
    fun logCommentEvent(commentaries: CommentariesItem, likeEvent: UsageEvent.EventAction, type: UsageEvent.EventCategory, previewType: String) {
        val event = UsageEvent.create(likeEvent, type).apply {
            set(UsageEvent.CommonEventData.type, if (previewType == "item") "item" else "${previewType}_post")
            set(UsageEvent.CommonEventData.item_id, if (previewType == "item") commentaries.id else sourceId)
            set(UsageEvent.CommonEventData.url, commentaries.url)
            set(UsageEvent.CommonEventData.context, "detail")
            set(UsageEvent.CommonEventData.comment_id, commentaries.id)
        }
        event.submit()
    }

    /**
     * Results and errors are both discarded. The LikeCommentaryFrom tag is always COMMENT_DETAIL.
     */
    fun likeCommentary(postId: String?, id: String?, rid: String?, propId: String?, is_liked: Boolean) {
        FlapClient
            .likeCommentaryAndNotify(postId, id, rid, propId, is_liked, sourceId, LikeCommentaryFrom.COMMENT_DETAIL)
            .subscribe({}, {})
    }

    /**
     * Likes the whole status by sourceId. unlikeStatus is its counterpart and also ignores the
     * response.
     */
    fun likeStatus() {
        FlapClient
            .likeStatus2(sourceId)
            .subscribe({}, {})
    }

    // ---- 评论更多菜单 ----
    fun showBottomMoreView(
        commentariesItem: CommentariesItem,
        canDeleteStatus: Boolean,
        isPromoted: Boolean,
        isStickyForUser: Boolean,
        canShare: Boolean,
        viewType: ViewItemType,
        skipStickyCheck: Boolean? = false,
        isVoteType: Boolean? = false,
        onShare: (() -> Unit)? = null
    ) {
        // The keyboard is hidden first so the bottom sheet is not covered, and the keyboard
        // listener saves or clears the draft as usual.
        AndroidUtil.hideKeyboard(this)
        // True when the comment is not yet liked. It is passed as isLiked and decides whether the
        // like entry offers like or unlike.
        val enableUpvote = !commentariesItem.is_liked
        val isMySelf = commentariesItem.userid == FlipboardManager.instance.user.uid
        // True only when the current user wrote the main big-V comment and the preview is an
        // image. It enables the reply-delete path even without DEL_COMMENT.
        val isMySelfArea = classification?.bigVComment?.userid == FlipboardManager.instance.user.uid && classification?.previewType == "image"
        val canDeleteComment = permissions.contains("DEL_COMMENT")
        val canDeleteStatusPermission = permissions.contains("DEL_STATUS")
        val canStickyComment = permissions.contains("STICKY_COMMENT")
        val canPromoteStatus = permissions.contains("PROMOTE_STATUS")
        val canMoveHashtag = permissions.contains("MOVE_STATUS_TO_NOTAG")
        val superApplaud = PermissionManager.permissionData.instance.permission.SUPER_APPLAUD ?: false
        var canStickyUserComment = false
        var canCancelStickyComment = false
        // Sticky options are computed only for first-level comments on non-article previews. The
        // all-replies overlay passes skipStickyCheck true, so both flags stay false there.
        if (skipStickyCheck != true) {
            if (classification?.previewType != "article" && !commentariesItem.isSecondLevelComment) {
                // Needs both the global STICKY_COMMENT permission and the big-V detail screen. The
                // main big-V comment itself can never be stickied.
                val showStickyComment = PermissionManager.permissionData.instance.permission.STICKY_COMMENT and (this is BigVCommentariesDetailActivity)
                canStickyUserComment = showStickyComment and (classification?.bigVComment?.id != commentariesItem.id)
                // Passed as isSticky, so it is true when the comment is not currently sticky.
                canCancelStickyComment = !commentariesItem.isStickyComment
            }
        }
        val commentBottomView = BottomView(
            this,
            itemType = viewType,
            isOwner = isMySelf,
            isLiked = enableUpvote,
            isFlagged = isMySelfArea,
            canStickyAsOwner = canStickyUserComment,
            isSticky = canCancelStickyComment,
            canDeleteAsOwner = canDeleteComment,
            canDeleteOthers = canDeleteStatusPermission,
            canStickyAsAdmin = canStickyComment,
            isPromoted = isPromoted,
            canPromote = canPromoteStatus,
            canMoveHashTag = canMoveHashtag,
            isStickyForUser = isStickyForUser,
            canSuperApplaud = superApplaud,
            canShare = canShare,
            isShareAllowed = isVoteType,
            onCommentClick = { bottomCommentViewItemType ->
                bottomSheetLayout?.dismissSheet()
                when (bottomCommentViewItemType) {
                    BottomViewCommentType.LIKE,
                    BottomViewCommentType.UNLIKE -> {
                        toggleCommentLike(commentariesItem)
                    }
                    BottomViewCommentType.REPLY -> {
                        startReply(commentariesItem)
                    }
                    BottomViewCommentType.REPORT -> {
                        showReportDialog(commentariesItem)
                    }
                    // The delete target is chosen in order: the whole status when canDeleteStatus,
                    // then the status-comment endpoint for area owners or DEL_COMMENT holders,
                    // then the plain comment endpoint. The callers in this class pass false for
                    // canDeleteStatus.
                    BottomViewCommentType.DELETE -> {
                        if (canDeleteStatus) {
                            showDeleteStatusDialog()
                        } else {
                            if (isMySelfArea || canDeleteComment) {
                                showDeleteReplyDialog(commentariesItem)
                            } else {
                                showDeleteCommentDialog(commentariesItem)
                            }
                        }
                    }
                    BottomViewCommentType.STICKY -> {
                        // sourceId is sent in both id positions. Success hands refreshing to
                        // onStickyChanged, and failure or error shows a toast.
                        FlapClient.setCommentarySticky(
                            sourceId,
                            sourceId,
                            commentariesItem.id,
                            true
                        )
                            .subscribe({
                                if (it.success) {
                                    onStickyChanged()
                                } else {
                                    FLToast.showFailureToast(this, "置顶评论失败")
                                }
                            }, {
                                FLToast.showFailureToast(this, "置顶评论失败")
                            }, {})
                    }
                    BottomViewCommentType.UN_STICKY -> {
                        FlapClient.setCommentarySticky(
                            sourceId,
                            sourceId,
                            commentariesItem.id,
                            false
                        )
                            .subscribe({
                                if (it.success) {
                                    onStickyChanged()
                                } else {
                                    FLToast.showFailureToast(this, "取消置顶评论失败")
                                }
                            }, {
                                FLToast.showFailureToast(this, "取消置顶评论失败")
                            }, {})
                    }
                    BottomViewCommentType.PROMOTE -> {
                        showPromoteDialog()
                    }
                    BottomViewCommentType.UN_PROMOTE -> {
                        showUnpromoteDialog()
                    }
                    BottomViewCommentType.MOVE_HASH_TAG -> {
                        showMoveHashTagDialog()
                    }
                    BottomViewCommentType.STICKY_POST_FOR_USER -> {
                        // When sticky posts are enabled for the user, a confirmation dialog comes
                        // first. Otherwise the request is sent at once.
                        if (UserInfoManager.instance.isStickPostsEnabled) {
                            showTopPostDialog()
                        } else {
                            fetchTopStatus("stickyPostForUser", "置顶")
                        }
                    }
                    BottomViewCommentType.UN_STICKY_POST_FOR_USER -> {
                        fetchTopStatus("unstickyPostForUser", "取消置顶")
                    }
                    BottomViewCommentType.SUPER_APPLAUD -> {
                        superApplaud(commentariesItem)
                    }
                    BottomViewCommentType.SHARE -> {
                        onShare?.invoke()
                    }
                    else -> {
                    }
                }
            })
        bottomSheetLayout?.showWithSheetView(commentBottomView)
    }

    /**
     * Deletes the whole status by sourceId and reports true to onCommentDeleted so the subclass
     * can treat the status as gone.
     */
    private fun showDeleteStatusDialog() {
        val deleteCommentDialogBuilder = FLAlertDialog.Builder(this)
            .setTitle("确定要删除想法吗？")
            .setPositiveButton("删除") { dialog, _ ->
                closeDialog(dialog)
                FlapClient.deleteUserStatus2(sourceId)
                    .subscribe({ response ->
                        if (response.success) {
                            onCommentDeleted(true)
                        } else {
                            FLToast.showFailureToast(this, "删除失败，请稍后重试")
                        }
                    }, {
                        FLToast.showFailureToast(this, "删除失败，请稍后重试")
                    })
            }
            .setNegativeButton("取消") { dialog, _ ->
                closeDialog(dialog)
            }
        showAlertDialog(deleteCommentDialogBuilder)
    }

    /**
     * Confirmed deletes go through deleteCommentRequest, the same path a subclass can call
     * directly.
     */
    private fun showDeleteCommentDialog(commentariesItem: CommentariesItem) {
        val deleteCommentDialogBuilder = FLAlertDialog.Builder(this)
            .setTitle("确认删除该跟帖？")
            .setPositiveButton("删除") { dialog, _ ->
                closeDialog(dialog)
                deleteCommentRequest(commentariesItem)
            }
            .setNegativeButton("取消") { dialog, _ ->
                closeDialog(dialog)
            }
        showAlertDialog(deleteCommentDialogBuilder)
    }

    /**
     * Uses the status-comment endpoint with sourceId twice and the comment's own ids. A null
     * replyId or rootId is passed as is, not replaced with "".
     */
    private fun showDeleteReplyDialog(commentariesItem: CommentariesItem) {
        val deleteCommentDialogBuilder = FLAlertDialog.Builder(this)
            .setTitle("删除评论后将不可恢复，是否删除？")
            .setPositiveButton("删除") { dialog, _ ->
                closeDialog(dialog)
                FlapClient.deleteStatusComment(sourceId, sourceId, commentariesItem.userid, commentariesItem.id, commentariesItem.replyId, commentariesItem.rootId)
                    .subscribe({
                        if (it.success) {
                            onCommentDeleted(false)
                        } else {
                            FLToast.showFailureToast(this, "删除失败，请稍后重试")
                        }
                    }, {
                        FLToast.showFailureToast(this, "删除失败，请稍后重试")
                    })
            }
            .setNegativeButton("取消") { dialog, _ ->
                closeDialog(dialog)
            }
        showAlertDialog(deleteCommentDialogBuilder)
    }

    // ---- 删除评论 ----
    internal fun deleteCommentRequest(commentariesItem: CommentariesItem) {
        FlapClient.deleteComment2(
            draftKey,
            commentariesItem.id,
            commentariesItem.replyId ?: "",
            commentariesItem.rootId ?: ""
        )
            .subscribe({ response ->
                if (response.success) {
                    onCommentDeleted(false)
                } else {
                    FLToast.showFailureToast(this, "删除失败，请稍后重试")
                }
            }, {
                FLToast.showFailureToast(this, "删除失败，请稍后重试")
            })
    }

    // ---- 置顶/推荐 ----
    private fun showTopPostDialog() {
        val builder = FLAlertDialog.Builder(this)
            .setTitle(resources.getString(flipboard.cn.R.string.dialog_top_post_content))
            .setPositiveButton(resources.getString(flipboard.cn.R.string.dialog_top_post_confirm)) { dialog, _ ->
                closeDialog(dialog)
                fetchTopStatus("stickyPostForUser", "置顶")
            }
        // The negative button is attached while the builder is handed to showAlertDialog. Cancel
        // only closes the dialog.
        showAlertDialog(builder.setNegativeButton(resources?.getString(flipboard.cn.R.string.dialog_top_post_cancel)) { dialog, _ ->
            closeDialog(dialog)
        })
    }

    /**
     * On success the local stickyForUser flag is flipped, user info is requested again and the
     * big-V list is told to refresh. A pin usage event is logged only for the sticking operation
     * label, not for unsticking.
     */
    private fun fetchTopStatus(action: String, operation: String) {
        FlapClient.manageUserStatus2(sourceId, action)
            .subscribe({ response ->
                if (response.success) {
                    userStatusDetail?.userStatus?.stickyForUser = !userStatusDetail?.userStatus?.stickyForUser!!
                    FLToast.showSuccessToast(this, "${operation}成功！")
                    UserInfoManager.instance.requestUserInfo()
                    EventBus.getDefault().post(RefreshBigvListEvent())
                    if (operation == "置顶") {
                        UsageEventUtils.logPostAction(
                            UsageEvent.EventAction.pin,
                            sourceId,
                            hashtag?.hashtagId,
                            hashtag?.displayName,
                            classification?.previewType,
                            userStatusDetail?.userStatus?.title,
                            usageContext)
                    }
                } else {
                    FLToast.showFailureToast(this, "${operation}失败！")
                }
            }, {
                FLToast.showFailureToast(this, "${operation}失败！")
            }, {})
    }

    /**
     * Shows the promote confirmation. Its positive button sends the "promote" action through
     * fetchManageUserStatus.
     */
    private fun showPromoteDialog() {
        val promoteDialog = FLAlertDialogFragment().apply {
            setPositiveTextRes(flipboard.cn.R.string.dialog_promote_button_send)
            setNegativeTextRes(flipboard.cn.R.string.dialog_promote_button_cancel)
            setMessageRes(flipboard.cn.R.string.dialog_promote_content)
            setResponse(object : FLDialogAdapter() {
                override fun onPositiveClicked(dialog: DialogFragment) {
                    dialog.dismiss()
                    fetchManageUserStatus("promote", "精选")
                }
            })
        }
        promoteDialog.show(supportFragmentManager, "promote_hint")
    }

    private fun showUnpromoteDialog() {
        val promoteDialog = FLAlertDialogFragment().apply {
            setPositiveTextRes(flipboard.cn.R.string.dialog_cancel_promote_button_send)
            setNegativeTextRes(flipboard.cn.R.string.dialog_cancel_promote_button_cancel)
            setMessageRes(flipboard.cn.R.string.dialog_cancel_promote_content)
            setResponse(object : FLDialogAdapter() {
                override fun onPositiveClicked(dialog: DialogFragment) {
                    dialog.dismiss()
                    fetchManageUserStatus("unpromote", "移出")
                }
            })
        }
        promoteDialog.show(supportFragmentManager, "cancel_promote_hint")
    }

    private fun showMoveHashTagDialog() {
        val promoteDialog = FLAlertDialogFragment().apply {
            setPositiveTextRes(flipboard.cn.R.string.dialog_move_hash_tag_button_send)
            setNegativeTextRes(flipboard.cn.R.string.dialog_move_hash_tag_button_cancel)
            setMessageRes(flipboard.cn.R.string.dialog_move_hash_tag_content)
            setResponse(object : FLDialogAdapter() {
                override fun onPositiveClicked(dialog: DialogFragment) {
                    dialog.dismiss()
                    fetchManageUserStatus("moveToNotag", "移出")
                }
            })
        }
        promoteDialog.show(supportFragmentManager, "move_hash_tag_hint")
    }

    /**
     * Shared by promote, unpromote and move-to-no-tag. Each success notifies the subclass through
     * onPromoteChanged(false) and posts refresh events for both the big-V list and the circle
     * detail list.
     */
    private fun fetchManageUserStatus(
        action: String,
        operation: String
    ) {
        FlapClient.manageUserStatus2(sourceId, action)
            .subscribe({ response ->
                if (response.success) {
                    FLToast.showSuccessToast(this, "${operation}成功！")
                    onPromoteChanged(false)
                    EventBus.getDefault().post(RefreshBigvListEvent())
                    EventBus.getDefault().post(RefreshCircleDetailListEvent())
                } else {
                    FLToast.showFailureToast(this, "${operation}失败！")
                }
            }, {
                FLToast.showFailureToast(this, "${operation}失败！")
            }, {})
    }

    // ---- 超级鼓掌 ----
    private fun superApplaud(commentariesItem: CommentariesItem) {
        FlapClient
            .superApplaudComment(
                sourceId,
                sourceId,
                commentariesItem.userid,
                commentariesItem.id,
                commentariesItem.replyId,
                commentariesItem.rootId)
            .subscribe({
                if (it.success) {
                    FLToast.showSuccessToast(this, it.displaymessage)
                } else {
                    FLToast.showFailureToast(this, "送鼓掌失败，请稍后重试")
                }
            }, {
                FLToast.showFailureToast(this, "送鼓掌失败，请稍后重试")
            })
    }

    // ---- 取消点赞 ----
    fun unlikeStatus() {
        FlapClient
            .unlikeStatus2(sourceId)
            .subscribe({}, {})
    }

    // ---- 评论进度对话框 ----
    fun showCommentProgressDialog() {
        // It cannot be dismissed by a button or by tapping outside. dismissProgressDialog removes
        // it through the shared tag.
        val progressDialog = FLProgressDialogFragment().apply {
            dismissButtonEnabled = false
            message = "评论中..."
            canceledOnTouchOutside = false
        }
        progressDialog.show(supportFragmentManager, "loading_comment_progress")
    }

    /**
     * Looks the dialog up by the tag used in showCommentProgressDialog, so it does nothing when
     * none is showing. Any exception is printed and swallowed.
     */
    override fun dismissProgressDialog() {
        try {
            val progressDialog = supportFragmentManager.findFragmentByTag("loading_comment_progress") as? FLDialogFragment
            progressDialog?.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // ---- Vote 提示 ----
    private fun showVoteHintDialog() {
        val commentDialogBuilder = FLAlertDialog.Builder(this)
            .setTitle(getString(flipboard.cn.R.string.dialog_vote_hint))
            .setPositiveButton(getString(flipboard.cn.R.string.button_confirm)) { dialog, _ ->
                closeDialog(dialog)
                // Position 1 is the row after the first adapter item. The scroll is skipped when
                // the list holds one item or fewer.
                if (commentAdapter.items.size > 1) {
                    findViewById<RecyclerView>(R.id.rv_commentaries_detail).smoothScrollToPosition(1)
                }
            }
            .setNegativeButton(getString(flipboard.cn.R.string.button_cancel)) { dialog, _ ->
                closeDialog(dialog)
            }
        showAlertDialog(commentDialogBuilder)
    }

    // ---- 全部回复 ----
    @SuppressLint("SetTextI18n")
    fun showAllReplies(commentaries: CommentariesItem) {
        // Setting rootComment marks the overlay as open, which lets updateAllReplies rebuild it.
        // Pull-to-refresh on the main list is disabled until the overlay closes.
        rootComment = commentaries
        StatusBarUtil.setStatusBarColor(this, resources.getColor(flipboard.cn.R.color.translucent_black_40))
        findViewById<View>(R.id.view_mask_background).showView()
        findViewById<RelativeLayout>(R.id.ryt_all_reply_comment).showView()
        findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isEnabled = false
        // The count comes from the root's replyComments. Example: three replies show a count of 3,
        // and null shows 0.
        findViewById<TextView>(R.id.tv_all_reply_comment_count).text = "共 ${commentaries.replyComments?.size ?: 0} 条讨论"
        findViewById<RecyclerView>(R.id.rcy_all_reply).layoutManager = LinearLayoutManager(this)
        // Builds root, title, replies, tail. Example: three replies give six rows with the tail at
        // index 5.
        commentItems = ArrayList()
        commentItems.add(commentaries)
        commentItems.add(AllReplyTitleData())
        commentaries.replyComments?.also {
            subReplies.addAll(it)
            commentItems.addAll(subReplies)
        }
        commentItems.add(TailData())
        findViewById<RecyclerView>(R.id.rcy_all_reply).adapter = ReplyCommentsAdapter(
            classification?.bigVComment,
            commentItems,
            {
                // Liking in the overlay changes the shared comment models, then redraws the
                // overlay's adapter so its rows show the change.
                toggleCommentLike(it)
                findViewById<RecyclerView>(R.id.rcy_all_reply).adapter?.notifyDataSetChanged()
            },
            { followCommentAuthor(it) },
            { commentariesItem: CommentariesItem, isPromoted: Boolean ->
                showBottomMoreView(
                    commentariesItem,
                    false,
                    isPromoted,
                    userStatusDetail?.userStatus?.stickyForUser ?: false,
                    false,
                    ViewItemType.COMMENT,
                    true,
                    userStatusDetail?.userStatus?.previews?.firstOrNull()?.type == "vote",
                    onShare = {
                        commentCallback?.invoke(commentariesItem)
                    }
                )
            },
            commentAdapter.expanded
        )
    }

    /** 用新的评论列表刷新当前展开的全部回复 */
    fun updateAllReplies(list: List<CommentariesItem>) {
        if (rootComment == null) {
            return
        }
        // The old reply objects are removed by their own entries, so the root, title and tail rows
        // stay in place.
        commentItems.removeAll(subReplies)
        subReplies.clear()
        for (item in list) {
            if (rootComment?.id == item.id) {
                item.replyComments?.let {
                    subReplies.addAll(it)
                }
            }
        }
        // 插入到末尾 TailData 之前
        commentItems.addAll(Math.max(0, commentItems.size - 1), subReplies)
        // Example: after removal the list is root, title, tail with size 3, so new replies go in
        // at index 2. max(0, …) keeps the index valid if the list were empty.
        findViewById<RecyclerView>(R.id.rcy_all_reply).adapter?.notifyDataSetChanged()
    }

    // ---- 关注 ----
    private fun followCommentAuthor(comment: CommentariesItem) {
        // A missing user id becomes "". Each callback passed positionally sets the adapter's
        // following flag for this user to true or false, or does nothing.
        val userId = comment.userid ?: ""
        FollowUserManager.followUser(
            this,
            userId,
            comment.isFollowing,
            this,
            { commentAdapter.updateFollowing(userId, true) },
            { commentAdapter.updateFollowing(userId, false) },
            {},
            { commentAdapter.updateFollowing(userId, false) },
            {},
            { commentAdapter.updateFollowing(userId, true) }
        )
    }

    /**
     * Runs on the main thread. Events whose source is this activity are skipped, since
     * followCommentAuthor already updates the adapter through its callbacks.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun followUser(event: FollowUserEvent) {
        if (event.followUserInterface != this) {
            commentAdapter.updateFollowing(event.uid, event.isFollowed)
        }
    }

    /**
     * The transparent status bar is set before super.onCreate. The EventBus registration here is
     * paired with unregister in onDestroy.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        StatusBarUtil.setTransparent(this)
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        setContentView(flipboard.cn.R.layout.activity_bigv_commentaries_detail)
        SoftKeyBoardListener.attachListener(this, keyboardListener)
        findViewById<FrameLayout>(R.id.fl_back).setOnClickListener {
            finish()
        }
        LetterSpacingUtils.applyLetterSpacing(findViewById<TextView>(R.id.tv_publish_comment))
        LetterSpacingUtils.applyLetterSpacing(findViewById<EditText>(R.id.edt_publish_comment))
        loadUserAvatar()
        setupCommentView()
        commentAdapter.context = this
        findViewById<RecyclerView>(R.id.rv_commentaries_detail).layoutManager = TotalYLinearLayout(this)
        findViewById<RecyclerView>(R.id.rv_commentaries_detail).adapter = commentAdapter
        // The starting state is collapsed: the avatar bar is visible and the edit bar hidden until
        // the keyboard opens.
        findViewById<LinearLayout>(R.id.lyt_comment).hideView()
        findViewById<LinearLayout>(R.id.lyt_avatar_comment_share).showView()
        // Tapping the prompt runs the login and phone-binding gates, then focuses the field and
        // opens the keyboard. keyboardListener then does the bar swap and draft restore.
        findViewById<TextView>(R.id.tv_publish_comment).setOnClickListener {
            if (FlipboardManager.instance.user.hasNoFlipboardAccount()) {
                FLToast.showSuccessToast(this, getString(flipboard.cn.R.string.please_login_register_account))
                ActivityUtil.startLoginWithOptions(this, "post", false)
                return@setOnClickListener
            }
            if (BindPhoneNumManager.needBindNewPhoneNum(this)) {
                return@setOnClickListener
            }
            findViewById<EditText>(R.id.edt_publish_comment).requestFocus()
            AndroidUtil.showKeyboard(this, findViewById(R.id.edt_publish_comment), 0)
        }
        commentAdapter.onAvatarClick = {
            if (it != null) startReply(it)
        }
        commentAdapter.onLikeClick = {
            if (it != null) toggleCommentLike(it)
        }
        commentAdapter.onMoreClick = {
            if (it != null) followCommentAuthor(it)
        }
        // This watcher decides when the show or hide publish hooks fire, and it fires on every
        // keystroke.
        findViewById<EditText>(R.id.edt_publish_comment).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val isEmpty = s == null || s.isEmpty()
                onEmptyInputChanged(isEmpty)
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
        // This watcher enables the publish view only for non-blank text. Example: "  " fires
        // showPublishButton through the first watcher but leaves publish disabled here.
        findViewById<EditText>(R.id.edt_publish_comment).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                (findViewById<TextView>(R.id.tv_publish)).isEnabled = (
                        findViewById<EditText>(R.id.edt_publish_comment).text.toString().isNotBlank()
                        )
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        // Each TextView child of the emoji row inserts its own text into the input. Other child
        // types get a listener that does nothing.
        for (i in 0 until findViewById<LinearLayout>(R.id.lyt_emoji).childCount) {
            val child = findViewById<LinearLayout>(R.id.lyt_emoji).getChildAt(i)
            child.setOnClickListener {
                if (child is TextView) {
                    EditTextUtils.insertText(findViewById<EditText>(R.id.edt_publish_comment), child.text.toString())
                }
            }
        }
        // Closing the overlay restores the white status bar and clears rootComment and subReplies,
        // so later updateAllReplies calls return early. Pull-to-refresh is re-enabled.
        findViewById<ImageView>(R.id.iv_close_all_reply).setOnClickListener {
            StatusBarUtil.setStatusBarColor(this, Color.WHITE)
            findViewById<View>(R.id.view_mask_background).hideView()
            rootComment = null
            subReplies.clear()
            findViewById<RelativeLayout>(R.id.ryt_all_reply_comment).hideView()
            findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isEnabled = true
        }
    }

    /**
     * Runs after super.onDestroy and still reads the EditText. If the keyboard was open, non-empty
     * text is kept as a draft and empty text clears the draft and reply target.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        if (keyboardShown) {
            if (findViewById<EditText>(R.id.edt_publish_comment).length() > 0) {
                saveDraft(true)
            } else {
                clearCommentInput()
            }
        }
    }

    /**
     * Posts a top-level comment. doOnTerminate dismisses the progress dialog after either success
     * or error. An error reports failure without the hashtag id and name.
     */
    fun directComment(
        articleId: String,
        commentText: String,
        commentType: Int = 0,
        hashtagId: String = "",
        hashtagName: String = "",
        voteData: String = ""
    ) {
        showCommentProgressDialog()
        FlapClient
            .postComment(articleId, commentText, commentType, hashtagId, sourceId, voteData)
            .doOnTerminate { dismissProgressDialog() }
            .subscribe({ response ->
                onCommentResult(response.success, false, response.displaymessage, commentText, commentType, hashtagId, hashtagName)
            }, {
                onCommentResult(false, false, null, commentText, commentType)
            })
    }

    /**
     * Back first closes an open all-replies overlay by reusing its close button's handler. Only
     * when the overlay is hidden does it leave the activity.
     */
    override fun onBackPressed() {
        if (findViewById<RelativeLayout>(R.id.ryt_all_reply_comment).isViewShown()) {
            findViewById<ImageView>(R.id.iv_close_all_reply).performClick()
            return
        }
        super.onBackPressed()
    }
}
