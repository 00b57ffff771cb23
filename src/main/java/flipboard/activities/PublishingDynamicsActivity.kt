/*
 * An activity screen builds a post that shares an article link with a comment, an optional title,
 * a hashtag and one tag, then sends it through FlapClient. onCreate wires the views, then either
 * restores a saved draft from SharePreferencesUtils or seeds state from intent extras, and may
 * open the article-URL or hashtag picker at once. onActivityResult feeds picker results back into
 * articleData, hashtag and tagList. publishType, articleData and the comment text together decide
 * whether the publish button is selected, and the click handler requires that. The draft keys are
 * cleared on an empty leave, on discarding, and after a successful post, and are written by the
 * keep option of the leave dialog.
 */
package flipboard.activities

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.IdRes
import com.jakewharton.rxbinding.view.RxView
import flipboard.app.R
import flipboard.event.RefreshCircleListEvent
import flipboard.gui.FLToast
import flipboard.gui.FlowLayout
import flipboard.gui.dialog.FLAlertDialog
import flipboard.gui.dialog.FLDialogFragment
import flipboard.gui.dialog.FLProgressDialogFragment
import flipboard.gui.publishdynamic.TagListAdapter
import flipboard.gui.publishdynamic.data.TagData
import flipboard.gui.view.DynamicPictureSelectHashTagView
import flipboard.model.Hashtag
import flipboard.model.ListHashtagsResponse
import flipboard.service.FlapClient
import flipboard.toolbox.rx.ObserverAdapter
import flipboard.util.ActivityUtil
import flipboard.util.Load
import flipboard.util.PermissionManager
import flipboard.util.PublishCheckFollowManager
import flipboard.util.RegexUtil
import flipboard.util.SharePreferencesUtils
import flipboard.util.UsageEventUtils
import flipboard.util.gone
import flipboard.util.invisible
import flipboard.util.isNotNullOrEmpty
import flipboard.util.show
import flipboard.util.showMuteDialog
import org.greenrobot.eventbus.EventBus
import java.util.concurrent.TimeUnit

class PublishingDynamicsActivity : FlipboardActivity(){

    /**
     * The default result type is not HASHTAG, so the click handler passes an empty hashtag id and
     * publish stops with a toast until a real hashtag is picked.
     */
    private var hashtag: Hashtag = Hashtag(resultType = ListHashtagsResponse.ResultType.ONLY_SHARE_PROFILE_PAGE)
    private var navFrom = ""
    /**
     * Passed unchanged to logPostPublish after a successful post.
     */
    private var usageContext = ""
    /**
     * Change this only through setPublishType, so the button state and the visible rows stay in
     * step. Only ARTICLE can enable publishing.
     */
    private var publishType: PublishType = PublishType.NONE
    private var articleData: PublishDynamicsData? = null
    var isPublishing = false
    /**
     * The two waiting flags are set only when onCreate opens a picker by itself. A cancelled
     * result for that request then closes the screen. A result from a picker the user opened by
     * tapping only clears the flag.
     */
    private var waitingArticleResult = false
    private var waitingHashtagResult = false

    override fun onBackPressed() {
        confirmLeave()
    }

    /**
     * An empty leave (blank comment and no article) wipes every draft key and finishes without
     * asking. Otherwise a dialog offers discard, which wipes the same keys, or keep, which stores
     * type, comment, article, hashtag, tags and title. Every path ends in finish().
     */
    fun confirmLeave() {

        // The text is nullable, so isNullOrBlank also covers a layout without this view.
        val editText = getEditText(R.id.et_comments)?.text
        if (editText.isNullOrBlank() && articleData == null) {
            SharePreferencesUtils.putString(this@PublishingDynamicsActivity,"key_dynamic_comments", "")
            SharePreferencesUtils.putObject(this@PublishingDynamicsActivity, "key_dynamic_hashtag", null)
            SharePreferencesUtils.putObject(this@PublishingDynamicsActivity, "key_dynamic_publish_type", null)
            SharePreferencesUtils.putObject(this@PublishingDynamicsActivity, "key_dynamic_publish_data", null)
            SharePreferencesUtils.putObject(this@PublishingDynamicsActivity, "key_dynamic_tag", null)
            SharePreferencesUtils.putString(this@PublishingDynamicsActivity, "key_dynamic_title", "")
            this@PublishingDynamicsActivity.finish()
            return
        }
        val builder = FLAlertDialog.Builder(this@PublishingDynamicsActivity)
        builder.setTitle("将此次编辑保留？")
            .setNegativeButton("不保留", DialogInterface.OnClickListener { dialogInterface, i ->
                //清空草稿
                SharePreferencesUtils.putString(this@PublishingDynamicsActivity, "key_dynamic_comments", "")
                SharePreferencesUtils.putObject(this@PublishingDynamicsActivity, "key_dynamic_hashtag", null)
                SharePreferencesUtils.putObject(this@PublishingDynamicsActivity,"key_dynamic_publish_type", null)
                SharePreferencesUtils.putObject(this@PublishingDynamicsActivity, "key_dynamic_publish_data", null)
                SharePreferencesUtils.putObject(this@PublishingDynamicsActivity, "key_dynamic_tag", null)
                SharePreferencesUtils.putString(this@PublishingDynamicsActivity, "key_dynamic_title", "")
                this@PublishingDynamicsActivity.finish()
            })
            .setPositiveButton("保留", DialogInterface.OnClickListener { dialogInterface, i ->
                //保留草稿
                SharePreferencesUtils.putObject(this@PublishingDynamicsActivity, "key_dynamic_publish_type", this.publishType)
                SharePreferencesUtils.putString(this@PublishingDynamicsActivity,"key_dynamic_comments", getEditText(R.id.et_comments)?.text.toString())
                // Article data is written only for ARTICLE. With NONE nothing is written under
                // that key here.
                when (publishType) {
                    PublishType.ARTICLE -> {
                        SharePreferencesUtils.putObject(this@PublishingDynamicsActivity, "key_dynamic_publish_data", articleData)
                    }
                    else -> {}
                }
                SharePreferencesUtils.putObject(this@PublishingDynamicsActivity, "key_dynamic_hashtag", hashtag)
                SharePreferencesUtils.putObject(this@PublishingDynamicsActivity, "key_dynamic_tag", tagList)
                SharePreferencesUtils.putString(this@PublishingDynamicsActivity,"key_dynamic_title", getEditText(R.id.et_title)?.text.toString())
                this@PublishingDynamicsActivity.finish()
            })
            .show()
    }

    /**
     * The order matters. Listeners and the initial NONE state are set first, then the draft or the
     * extras fill in state, then tags, and the final updatePublishEnabled sees the finished state.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(flipboard.cn.R.layout.activity_publishing_dynamic)
        // When the extra is absent or true, the saved draft is restored. When it is false, the
        // article and hashtag come from the intent instead.
        val isNotSaveData = intent.getBooleanExtra("intent_not_save_data", true)
        val isCheckHashtag = intent.getBooleanExtra("intent_ischeck_hashtag", false)
        // The extra replaces the default hashtag only when present.
        hashtag = intent.getParcelableExtra<Hashtag>("intent_hash_tag") ?: hashtag
        // Kotlin's toString on a null String? yields the text "null", so a missing extra becomes
        // "null" rather than empty.
        navFrom = intent.getStringExtra("intent_nav_from").toString()
        usageContext = intent.getStringExtra("intent_usage_context").toString()
        articleData = intent.getSerializableExtra("intent_publish_dynamics_data") as? PublishDynamicsData
        getDom<FrameLayout>(R.id.fl_back)?.setOnClickListener {
            confirmLeave()
        }
        // Both watchers are removed again in onDestroy.
        getEditText(R.id.et_comments)?.addTextChangedListener(commentWordNumTextWatcher)
        getEditText(R.id.et_comments)?.addTextChangedListener(checkPublishTextWatcher)
        getDom<DynamicPictureSelectHashTagView>(R.id.view_dynamic_pic_hashtag)?.hashTag = hashtag
        setPublishType(PublishType.NONE)
        getDom<RelativeLayout>(R.id.rl_add_url)?.setOnClickListener {
            ActivityUtil.startAddArticleUrlForResult(this, REQUEST_CODE_ARTICLE)
        }
        // Clears the link title and returns to NONE, which unselects the publish button before
        // articleData is dropped.
        getDom<ImageView>(R.id.tv_link_delete)?.setOnClickListener {
            getTextDom(R.id.tv_link_title)?.text = ""
            setPublishType(PublishType.NONE)
            articleData = null
        }
        // throttleFirst lets the first tap through and drops further taps for 2 seconds. The
        // button stays clickable, so the isSelected check below acts as the enable flag set by
        // updatePublishEnabled.
        RxView.clicks(getDom<TextView>(R.id.tv_publish)!!)
            .throttleFirst(2, TimeUnit.SECONDS)
            .subscribe({
                if (publishType == PublishType.ARTICLE &&
                    getDom<TextView>(R.id.tv_publish)?.isSelected == true) {
                    val articleLink = articleData?.sourceUrl ?: ""
                    val comments = getEditText(R.id.et_comments)?.text.toString()
                    // An empty sourceUrl fails this check as well, so nothing is sent.
                    if (!RegexUtil.isHttpUrl(articleLink)) {
                        FLToast.showFailureToast(this@PublishingDynamicsActivity, "文章链接格式错误！")
                        return@subscribe
                    }
                    var hashtagId = ""
                    var hashtagName = ""
                    // Only a HASHTAG result carries an id and name. Any other result type leaves
                    // both empty, and publish rejects that.
                    if (hashtag.resultType == ListHashtagsResponse.ResultType.HASHTAG) {
                        hashtagId = hashtag.hashtagId
                        hashtagName = hashtag.displayName
                    }
                    if (!TextUtils.isEmpty(hashtagId)) {
                        // With an id, publish runs only as the callback of checkFollowHashtag, so
                        // when it runs is up to that manager. The id is passed twice: as the
                        // hashtag and as the cmd value used for logging.
                        PublishCheckFollowManager.checkFollowHashtag(this@PublishingDynamicsActivity,hashtagId,hashtagName,hashtag.layout,{
                            publish(
                                articleLink,
                                comments,
                                hashtagId,
                                hashtagName,
                                hashtagId
                            )
                        })

                    } else {
                        publish(articleLink, comments, hashtagId, hashtagName, hashtagId)
                    }

                }
            },{
                // Errors in the click stream are only printed.
                it.printStackTrace()
            })
        getDom<DynamicPictureSelectHashTagView>(R.id.view_dynamic_pic_hashtag)?.setOnClickListener {
            ActivityUtil.startListHashTagForResult(this, REQUEST_CODE_HASH_TAG, "post")
        }
        if (isNotSaveData) {
            //恢复保存的草稿
            val comments = SharePreferencesUtils.getString2(this@PublishingDynamicsActivity,"key_dynamic_comments", "")
            // Restores the comment and puts the cursor at the end. setText also fires the
            // watchers, so the button state is re-evaluated.
            if (!comments.isNullOrBlank()) {
                getEditText(R.id.et_comments)?.setText(comments)
                getEditText(R.id.et_comments)?.setSelection(getEditText(R.id.et_comments)?.text?.length?:0)
                getTextDom(R.id.tv_word_num)?.text = "${comments.length}/500"
            }

            if (hashtag == null) {
                hashtag = SharePreferencesUtils.getObject(this@PublishingDynamicsActivity, "key_dynamic_hashtag", Hashtag(resultType = ListHashtagsResponse.ResultType.ONLY_SHARE_PROFILE_PAGE))
            }
            // A missing key yields NONE, and then articleData is cleared below.
            setPublishType(SharePreferencesUtils.getObject(this@PublishingDynamicsActivity,"key_dynamic_publish_type", PublishType.NONE))
            when (publishType) {
                PublishType.NONE -> {
                    articleData = null
                }
                PublishType.ARTICLE -> {
                    // If the stored data is missing, articleData stays null. The image load is
                    // skipped, the title falls back to a null sourceUrl, and the check near the
                    // end opens the URL picker.
                    articleData = SharePreferencesUtils.getObject(this@PublishingDynamicsActivity, "key_dynamic_publish_data", null)
                    if (!articleData?.imageUrl.isNullOrBlank()) {
                        Load.with(this@PublishingDynamicsActivity).load(articleData?.imageUrl).placeholder(flipboard.cn.R.drawable.url_link).into(getDom<ImageView>(R.id.iv_dynamic_pic));
                    }
                    if (!articleData?.title.isNullOrBlank()) {
                        getTextDom(R.id.tv_link_title)?.text = articleData?.title
                    } else {
                        getTextDom(R.id.tv_link_title)?.text = articleData?.sourceUrl
                    }
                }
            }
        }else {
            // An article passed by extra is shown at once. Its delete icon is hidden so the link
            // cannot be removed, and loadLinkPreview may later replace the data with fetched cover
            // and title.
            if (articleData != null){
                setPublishType(PublishType.ARTICLE)
                if (!articleData?.imageUrl.isNullOrBlank()) {
                    Load.with(this@PublishingDynamicsActivity).load(articleData?.imageUrl).placeholder(flipboard.cn.R.drawable.url_link).into(getDom<ImageView>(R.id.iv_dynamic_pic));
                }
                if (!articleData?.title.isNullOrBlank()) {
                    getTextDom(R.id.tv_link_title)?.text = articleData?.title
                } else {
                    getTextDom(R.id.tv_link_title)?.text = articleData?.sourceUrl
                }
                getDom<ImageView>(R.id.tv_link_delete)?.invisible()
                loadLinkPreview(articleData?.sourceUrl)
            }
            // The hashtag picker opens immediately, and cancelling it closes the screen through
            // waitingHashtagResult.
            if (isCheckHashtag){
                waitingHashtagResult = true
                ActivityUtil.startListHashTagForResult(this@PublishingDynamicsActivity, REQUEST_CODE_HASH_TAG, "post")
            }else {
                // The first listed hashtag whose hashtagId matches hashtag.id and that accepts
                // articles is shown in the view. Only the view is updated here, not the hashtag
                // field that publish reads.
                if (!hashtag.id.isNullOrBlank()){
                    FlapClient.listHashtags2("post").subscribe(object : ObserverAdapter<ListHashtagsResponse>() {
                        override fun onNext(response: ListHashtagsResponse) {
                            val list = response.hashtags.filter {
                                it.acceptArticleStatus && it.hashtagId == hashtag.id
                            }
                            if (list.isNotNullOrEmpty()) {
                                getDom<DynamicPictureSelectHashTagView>(R.id.view_dynamic_pic_hashtag)?.hashTag = list[0]
                            }
                        }
                    })
                }
            }
        }
        // The adapter shares tagList, so refreshTagList after any change to the list redraws the
        // tags.
        getDom<FlowLayout>(R.id.fl_tag_list)?.setAdapter(tagAdapter)
        val choiceTag = intent?.getStringExtra("intent_choice_tag")
        val trimTag = RegexUtil.removeWhitespace(choiceTag)
        // Only the first saved tag is kept. A non-empty tag from the intent then replaces it,
        // because setSingleTag clears the list first.
        val flTagList: ArrayList<TagData>? = SharePreferencesUtils.getObject(this@PublishingDynamicsActivity, "key_dynamic_tag", null)
        if (flTagList.isNotNullOrEmpty() && flTagList?.firstOrNull() != null){
            tagList.add(flTagList.first())
        }
        if (!TextUtils.isEmpty(trimTag)){
            setSingleTag(trimTag!!)
        }
        // With no tag, the chooser row and its divider show and the tag flow is hidden. With a
        // tag, the reverse.
        if (tagList.size < 1){
            getDom<RelativeLayout>(R.id.rl_choice_tag)?.show()
            getDom<FlowLayout>(R.id.fl_tag_list)?.gone()
            getDom<View>(R.id.view_tag)?.show()
        }else {
            getDom<FlowLayout>(R.id.fl_tag_list)?.show()
            getDom<RelativeLayout>(R.id.rl_choice_tag)?.gone()
            getDom<View>(R.id.view_tag)?.gone()
        }
        refreshTagList()
        getDom<RelativeLayout>(R.id.rl_choice_tag)?.setOnClickListener {
            ActivityUtil.startSearchTagForResult(this@PublishingDynamicsActivity, REQUEST_CODE_TAG)
        }
        // Set again after the draft branch so the view shows the final hashtag value.
        getDom<DynamicPictureSelectHashTagView>(R.id.view_dynamic_pic_hashtag)?.hashTag = hashtag
        // If neither the draft nor the extras gave an article, the URL picker opens at once, and
        // cancelling it closes the screen.
        if (articleData == null) {
            waitingArticleResult = true
            ActivityUtil.startAddArticleUrlForResult(this, REQUEST_CODE_ARTICLE)
        }
        // Runs last so the restored comment and article decide the initial button state.
        updatePublishEnabled()
    }

    override fun onDestroy() {
        super.onDestroy()
        getEditText(R.id.et_comments)?.removeTextChangedListener(commentWordNumTextWatcher)
        getEditText(R.id.et_comments)?.removeTextChangedListener(checkPublishTextWatcher)
    }

    override fun getActivityName(): String? {
        return "PublishingDynamicsActivity"
    }

    fun getPageColor(): Int {
        return resources.getColor(flipboard.cn.R.color.color_F7F7F7)
    }

    /**
     * When the preview result is true, articleData is rebuilt from the URL, cover URL and preview
     * title. A false result keeps the existing data, and errors are only printed. The button state
     * is not re-evaluated here; articleData stays non-null either way.
     */
    private fun loadLinkPreview(url :String?){
        FlapClient.getPreviewStatus(url).subscribe({
            if (it.result){
                articleData = PublishDynamicsData(sourceUrl = url, imageUrl = it.preview?.cover?.url, title = it.preview?.title)
                showArticlePreview()
            }
        }, {
            it.printStackTrace()
        })
    }

    /**
     * The image loads only for a non-blank URL, with a link placeholder. The title line falls back
     * to sourceUrl when the title is blank.
     */
    private fun showArticlePreview(){
        if (!articleData?.imageUrl.isNullOrBlank()) {
            Load.with(this@PublishingDynamicsActivity).load(articleData?.imageUrl).placeholder(flipboard.cn.R.drawable.url_link).into(getDom<ImageView>(R.id.iv_dynamic_pic));
        }
        if (!articleData?.title.isNullOrBlank()) {
            getTextDom(R.id.tv_link_title)?.text = articleData?.title
        } else {
            getTextDom(R.id.tv_link_title)?.text = articleData?.sourceUrl
        }
    }

    /**
     * The checks run in order: an active mute, then a missing hashtag id, then a request already
     * in flight. Only after all three pass is the flag set and the progress dialog shown.
     * expiredAt is compared with currentTimeMillis, so it is read as epoch milliseconds.
     */
    private fun publish(articleUrl: String?, comment: String?, hashtagId: String?, hashtagName: String?, cmd: String?) {
        val mutedInfo = PermissionManager.permissionData.permission.NOPOST_SETTING
        if (mutedInfo != null && mutedInfo.expiredAt > System.currentTimeMillis()) {
            //被禁言
            showMuteDialog(this@PublishingDynamicsActivity, mutedInfo.expiredAt, true)
            return
        }
        if (hashtagId.isNullOrBlank()) {
            //hashtag不能为空
            FLToast.showFailureToast(this@PublishingDynamicsActivity, "请选择小馆")
            return
        }
        // isPublishing blocks a second request while one is in flight. It is reset in the error
        // and completion callbacks, together with the progress dialog.
        if (isPublishing) {
            FLToast.showFailureToast(this@PublishingDynamicsActivity, "有动态正在发送中，请稍后重试")
            return
        }
        isPublishing = true
        showUploadProgress()
        // The title is read from its view at send time, not passed in.
        FlapClient.postSimpleUserStatus(articleUrl, comment, hashtagId, getEditText(R.id.et_title)?.text.toString()).subscribe({
            // On success the circle list is told to refresh, the post is logged, the draft keys
            // are wiped, the article URL is stored as the last commit, and the screen resets and
            // finishes. A false success shows the server's displaymessage and leaves the draft in
            // place.
            if (it.success) {
                EventBus.getDefault().post(RefreshCircleListEvent(true))//通知刷新圈子列表
                UsageEventUtils.logPostPublish(
                    null,
                    cmd,
                    hashtagName,
                    "article",
                    getEditText(R.id.et_title)?.text.toString(),
                    null,
                    usageContext,
                    false,
                    null
                )
                SharePreferencesUtils.putString(this@PublishingDynamicsActivity, "key_dynamic_comments", "")
                SharePreferencesUtils.putObject(this@PublishingDynamicsActivity, "key_dynamic_hashtag", null)
                SharePreferencesUtils.putObject(this@PublishingDynamicsActivity, "key_dynamic_publish_type", null)
                SharePreferencesUtils.putObject(this@PublishingDynamicsActivity, "key_dynamic_publish_data", null)
                SharePreferencesUtils.putObject(this@PublishingDynamicsActivity, "key_dynamic_tag", null)
                SharePreferencesUtils.putString(this@PublishingDynamicsActivity, "key_dynamic_title", "")
                SharePreferencesUtils.putString(this@PublishingDynamicsActivity, "key_dynamic_last_commit_article_url", articleUrl)
                FLToast.showSuccessToast(this@PublishingDynamicsActivity, "发布成功，内容已进入后台解析审核")
                getEditText(R.id.et_comments)?.text?.clear()
                getTextDom(R.id.tv_link_title)?.text = ""
                // Changes the result type on the shared hashtag object itself, not on a copy.
                hashtag.resultType = ListHashtagsResponse.ResultType.ONLY_SHARE_PROFILE_PAGE
                getDom<DynamicPictureSelectHashTagView>(R.id.view_dynamic_pic_hashtag)?.hashTag = hashtag
                setPublishType(PublishType.NONE)
                articleData = null
                finish()
            } else {
                FLToast.showFailureToast(this@PublishingDynamicsActivity, it.displaymessage)
            }
        }, {
            FLToast.showFailureToast(this@PublishingDynamicsActivity, "发布失败，请稍后重试")
            isPublishing = false
            dismissUploadProgress()
        }, {
            isPublishing = false
            dismissUploadProgress()
        })
    }

    /**
     * The dialog cannot be closed by a button or an outside touch. Its tag must match the one
     * dismissUploadProgress looks up.
     */
    private fun showUploadProgress() {
        val progressDialogFragment = FLProgressDialogFragment()
        progressDialogFragment.setDismissButtonEnabled(false)
        progressDialogFragment.setMessage("上传中...")
        progressDialogFragment.setCanceledOnTouchOutside(false)
        progressDialogFragment.show(supportFragmentManager, "uploading_picture_progress")
    }

    /**
     * Finds the dialog by tag. A missing or differently typed fragment makes this a no-op, and any
     * exception from dismissing is only printed.
     */
    private fun dismissUploadProgress() {
        try {
            val progressFragment = supportFragmentManager.findFragmentByTag("uploading_picture_progress") as? FLDialogFragment
            progressFragment?.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * All three view helpers return null when the id is not in the inflated layout, and callers
     * handle that with safe calls.
     */
    private fun getEditText(@IdRes id: Int): EditText? {
        return findViewById<EditText>(id)
    }

    /**
     * reified lets each call site choose the view type without passing a class.
     */
    private inline fun <reified T : View> getDom(@IdRes id: Int): T? {
        return findViewById<T>(id)
    }

    private fun getTextDom(@IdRes id: Int): TextView? {
        return findViewById<TextView>(id)
    }

    /**
     * Shows the character count out of 500, for example 12 typed characters give "12/500". It does
     * not limit input.
     */
    private val commentWordNumTextWatcher = object : TextWatcher {
        override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(text: Editable?) {
            getTextDom(R.id.tv_word_num)?.text = "${text.toString().length}/500"
        }
    }

    /**
     * Re-evaluates the publish button after every edit to the comment.
     */
    private val checkPublishTextWatcher = object : TextWatcher {
        override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {

        }

        override fun afterTextChanged(text: Editable?) {
            updatePublishEnabled()
        }
    }

    /**
     * The button is selected only for ARTICLE with a non-blank comment and a non-null article. For
     * example, ARTICLE with a comment of only spaces stays unselected. isSelected is used instead
     * of isEnabled, so taps still arrive and are filtered in the click handler.
     */
    private fun updatePublishEnabled() {
        val publishView = getDom<TextView>(R.id.tv_publish)
        if (publishView != null) {
            var enabled = false
            val content = getEditText(R.id.et_comments)?.text.toString()
            when (publishType) {
                PublishType.ARTICLE -> {
                    if (content.isNotBlank() && articleData != null) {
                        enabled = true
                    }
                }
                else -> {}
            }
            publishView.isSelected = enabled
        }

    }

    enum class PublishType {
        NONE,
         ARTICLE
    }

    /**
     * These codes tell the three pickers apart in onActivityResult.
     */
    companion object {
        private const val REQUEST_CODE_HASH_TAG = 0
        private const val REQUEST_CODE_ARTICLE = 1
        private const val REQUEST_CODE_TAG = 3
    }

    /**
     * The shown code keeps at most one entry, because onCreate adds one saved tag and setSingleTag
     * clears before adding.
     */
    val tagList = arrayListOf<TagData>()
    /**
     * The first callback removes a tag and brings back the chooser row once the list is empty. The
     * second reopens the tag search.
     */
    private val tagAdapter: TagListAdapter = TagListAdapter(tagList,
        { data ->
            tagList.remove(data)
            if (tagList.isEmpty()) {
                getDom<RelativeLayout>(R.id.rl_choice_tag)?.show()
                getDom<FlowLayout>(R.id.fl_tag_list)?.gone()
                getDom<View>(R.id.view_tag)?.show()

            }
            refreshTagList()
            },
            {
                ActivityUtil.startSearchTagForResult(this@PublishingDynamicsActivity, REQUEST_CODE_TAG)
            })

    /**
     * The first two blocks handle cancellation of pickers opened automatically. For example, an
     * auto-opened URL picker returning RESULT_CANCELED finishes the screen, while the same cancel
     * after a user tap only clears the flag. The last block applies successful results.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_ARTICLE && resultCode != Activity.RESULT_OK/**被取消**/ && waitingArticleResult){
            finish()
        }else if (requestCode == REQUEST_CODE_ARTICLE) {
            waitingArticleResult = false
        }
        if (requestCode == REQUEST_CODE_HASH_TAG && resultCode != Activity.RESULT_OK && waitingHashtagResult){
            finish()
        } else if (requestCode == REQUEST_CODE_HASH_TAG) {
            waitingHashtagResult = false
        }
        if (requestCode == REQUEST_CODE_HASH_TAG && resultCode == Activity.RESULT_OK){
            // If OK comes back without a hashtag extra, the fallback is NOT_SHARE_COMMENT, which
            // publish will not send.
            hashtag = data?.getParcelableExtra<Hashtag>("result_intent_hashtag")?:Hashtag(resultType = ListHashtagsResponse.ResultType.NOT_SHARE_COMMENT)
            getDom<DynamicPictureSelectHashTagView>(R.id.view_dynamic_pic_hashtag)?.hashTag = hashtag
        }else if (requestCode == REQUEST_CODE_ARTICLE && resultCode == Activity.RESULT_OK){
            // articleData is replaced before the type is set, so updatePublishEnabled runs against
            // the new article.
            articleData = data?.getSerializableExtra("result_intent_article") as? PublishDynamicsData
            setPublishType(PublishType.ARTICLE)
            showArticlePreview()
        }else if (requestCode == REQUEST_CODE_TAG && resultCode == Activity.RESULT_OK){
            // Unlike the intent tag in onCreate, an empty string here is not skipped and becomes a
            // TagData with empty text.
            val resultTag: String = data?.getStringExtra("result_intent_tag")?:""
            setSingleTag(resultTag)
        }
    }

    /**
     * Replaces any existing tag with this one and switches to the tag flow view.
     */
    private fun setSingleTag(tags:String){
        getDom<RelativeLayout>(R.id.rl_choice_tag)?.gone()
        getDom<FlowLayout>(R.id.fl_tag_list)?.show()
        getDom<View>(R.id.view_tag)?.gone()
        tagList.clear()
        tagList.add(TagData(tags))
        refreshTagList()
    }

    /**
     * The field is assigned before updatePublishEnabled so the check reads the new type. Then
     * exactly one of the add-URL row and the article card is shown.
     */
    private fun setPublishType(type: PublishType){
        publishType = type
        updatePublishEnabled()
        when(publishType){

            PublishType.NONE -> {
                getDom<RelativeLayout>(R.id.rl_add_url)?.show()
                getDom<RelativeLayout>(R.id.rlt_article)?.gone()
            }
            PublishType.ARTICLE -> {
                getDom<RelativeLayout>(R.id.rlt_article)?.show()
                getDom<RelativeLayout>(R.id.rl_add_url)?.gone()
            }
        }
    }

    /**
     * Needed after every change to tagList, because the adapter holds the same list.
     */
    private fun refreshTagList() {
        tagAdapter.notifyDataSetChanged()
    }
}
