/*
 * Runs a screen for composing an image post: a title, comment text, up to four pictures, one topic
 * tag, one shared link, a target hashtag board and an "original" switch. onCreate restores a draft
 * from SharePreferencesUtils keys, and confirmExit or a successful publish later saves or clears
 * the same keys. A throttled tap on the publish button flows through a mute check,
 * showCheckFollowDialog, startPublish and a recursive uploadPic chain that collects the uploaded
 * picture URLs, then publishPictures, which sends everything through FlapClient. The selected
 * state of tv_publish, recomputed by updatePublishState, is the one gate for posting. The picture
 * list keeps an AddPictureData slot after the real pictures while there is room, so the code reads
 * a size above one as "at least one picture chosen".
 */
package flipboard.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.jakewharton.rxbinding.view.RxView
import com.leo.matisse.Glide4Engine
import com.ralrafen.entity.CaptureStrategy

import flipboard.app.R
import flipboard.app.UserInfoManager
import flipboard.event.RefreshCircleListEvent
import flipboard.event.SkipCircleDetailAllListEvent
import flipboard.gui.FLToast
import flipboard.gui.FlowLayout
import flipboard.gui.dialog.FLAlertDialog
import flipboard.gui.dialog.FLProgressDialogFragment
import flipboard.gui.publishdynamic.AddPictureData
import flipboard.gui.publishdynamic.BasePictureData
import flipboard.gui.publishdynamic.PictureData
import flipboard.gui.publishdynamic.PublishPictureAdapter
import flipboard.gui.publishdynamic.TagListAdapter
import flipboard.gui.publishdynamic.data.TagData
import flipboard.gui.view.DynamicPictureSelectHashTagView
import flipboard.model.Hashtag
import flipboard.model.ListHashtagsResponse
import flipboard.service.FlapClient
import flipboard.service.FlipboardManager
import flipboard.settings.SimpleSwichPreferenceView
import flipboard.toolbox.AndroidUtil
import flipboard.util.ActivityUtil
import flipboard.util.CompressUploadPictureUtils
import flipboard.util.LetterSpacingUtils
import flipboard.util.PathUtils
import flipboard.util.PermissionManager
import flipboard.util.PublishCheckFollowManager
import flipboard.util.RegexUtil
import flipboard.util.SharePreferencesUtils
import flipboard.util.SoftKeyBoardListener
import flipboard.util.UsageEventUtils
import flipboard.util.setHeight
import flipboard.util.isNotNullOrEmpty
import flipboard.util.isVisible
import flipboard.util.setGone
import flipboard.util.setVisible
import flipboard.util.showMuteDialog

import java.util.ArrayList
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

import matisse.mymatisse.Matisse
import matisse.mymatisse.MimeTypeManager
import matisse.mymatisse.utils.Platform

import org.greenrobot.eventbus.EventBus
import org.json.JSONArray

/**
 * Results come back to onActivityResult under three request codes: 0 from the hashtag list, 2 from
 * the Matisse picker and 3 from the tag search.
 */
class PublishingPictureActivity : FlipboardActivity() {
    /**
     * Read from "intent_nav_from"; only the value "circle_post_btn" sends a successful publish to
     * onPublishSuccess instead of straight to showDiscardDialog.
     */
    private var navFrom = ""
    /**
     * Read from "intent_usage_context" and only passed on to UsageEventUtils.logPostPublish after
     * a successful publish.
     */
    private var usageContext = ""
    /**
     * Hashtag handed in by the launching screen; onPublishSuccess compares its hashtagId with the
     * final selection to decide whether to return directly to that board.
     */
    var intentHashtag: Hashtag? = null
    private val handler = Handler()
    /**
     * The default result type ONLY_SHARE_PROFILE_PAGE counts as "no board chosen", because
     * updatePublishState and the publish click both require resultType HASHTAG.
     */
    private var selectedHashtag = Hashtag(resultType = ListHashtagsResponse.ResultType.ONLY_SHARE_PROFILE_PAGE)
    /**
     * Set only when onCreate opens the picker by itself; while set, any non-OK result closes the
     * activity, so backing out of that first picker leaves the screen.
     */
    private var awaitingPicker = false
    /**
     * Every path shown here that adds a tag either clears the list first or adds only the first
     * saved tag, so it holds at most one tag.
     */
    private val tagList = ArrayList<TagData>()
    /**
     * Remove callback: once the last tag is removed, the "choose tag" row comes back and the tag
     * list and its divider are hidden. The second callback opens tag search under request code 3.
     */
    private val tagListAdapter = TagListAdapter(tagList, {
        tagList.remove(it)
        if (tagList.isEmpty()) {
            setVisible(findViewById<RelativeLayout>(R.id.rl_choice_tag))
            setGone(findViewById<FlowLayout>(R.id.fl_tag_list))
            setGone(findViewById<View>(R.id.view_tag))
        }
        notifyTagAdapter()
    }, {
        ActivityUtil.startSearchTagForResult(this, 3)
    })
    /**
     * Shared by the adapter and the upload chain; uploadPic walks it by index, and getPictureList
     * hands out this same list object.
     */
    private val basePictureDataList = ArrayList<BasePictureData>()
    /**
     * After a removal the add slot is appended again if the list no longer ends with one. For
     * example, four pictures minus one gives three pictures plus the slot. The publish state is
     * then refreshed because the size may have dropped back to one.
     */
    private val publishPictureAdapter = PublishPictureAdapter(basePictureDataList, {
        basePictureDataList.remove(it)
        if (basePictureDataList.last() !is AddPictureData) {
            basePictureDataList.add(AddPictureData())
        }
        notifyPictureAdapter()
        updatePublishState()
    }, {
        // Tapping the add slot opens the picker without the camera option.
        openPicker(false)
    }, {
        // Gives the photo browser every chosen path as well as the tapped one, so it can page
        // through all the pictures.
        val allUrlList = basePictureDataList.filterIsInstance<PictureData>().map { it.path }
        ActivityUtil.openPhotoBrowser(this, it.path, allUrlList.toTypedArray(), false, "post_img_post", null, false)
    })
    private var uploadIndex: Int = 0
    /**
     * Filled by the compressPicture success callbacks during one upload chain; startPublish clears
     * it and joinUploadedUrls joins it with commas.
     */
    private var uploadedUrls = ArrayList<String>()
    /**
     * Empty means no link. It holds the raw URL taken from the input, is replaced by the preview's
     * URL when previewUri succeeds, and is saved with the draft.
     */
    private var linkUrl = ""
    /**
     * While the keyboard is up, the link bar rly_add_link is hidden so it is not pushed above the
     * keyboard; hiding the keyboard shows both the bar and fyt_add_link again.
     */
    private val onSoftKeyBoardChangeListener = object : SoftKeyBoardListener.OnSoftKeyBoardChangeListener {
        override fun onKeyboardHidden(keyboardHeight: Int) {
            setVisible(findViewById<RelativeLayout>(R.id.rly_add_link))
            setVisible(findViewById<FrameLayout>(R.id.fyt_add_link))
        }
        override fun onKeyboardShown(keyboardHeight: Int) {
            setGone(findViewById<RelativeLayout>(R.id.rly_add_link))
        }
    }
    /**
     * Set by startPublish and cleared only by the callback that uploadPic passes to
     * publishPictures, so a second tap cannot start another upload chain in between.
     */
    var uploading = false
    /**
     * Non-null from showUploadProgress until dismissUploadProgress succeeds; onBackPressed ignores
     * the back key while it is set.
     */
    private var progressDialog: FLProgressDialogFragment? = null

    /**
     * Attached only to et_comments, so comment edits refresh the publish state; picture, hashtag
     * and tag changes call updatePublishState directly.
     */
    private val checkPublishTextWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            updatePublishState()
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    }
    /**
     * Keeps the link confirm button enabled only while the link input holds non-blank text.
     */
    private val checkLinkTextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(s: Editable?) {
            updateLinkConfirmState()
        }
    }

    /**
     * Shows the comment length against 500, so 12 characters reads "12/500". This watcher only
     * displays the count and does not cut the text.
     */
    private val commentWordNumTextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }

        override fun afterTextChanged(s: Editable?) {
            val comment = s.toString()
            findViewById<TextView>(R.id.tv_word_num).text = "${comment.length}/500"
        }
    }
    /**
     * Shows the bare title length with no limit appended, so a 7-character title reads "7".
     */
    private val textTitleNumTextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }

        override fun afterTextChanged(s: Editable?) {
            val title = s.toString()
            findViewById<TextView>(R.id.tv_title_num).text = "${title.length}"
        }
    }
    override fun getPageName(): String {
        return "PublishingPictureActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(flipboard.cn.R.layout.activity_publishing_picture)
        LetterSpacingUtils.applyLetterSpacing(findViewById<EditText>(R.id.et_comments))
        // Missing extras become empty strings, so later comparisons never see null.
        navFrom = intent.getStringExtra("intent_nav_from") ?: ""
        usageContext = intent.getStringExtra("intent_usage_context") ?: ""
        findViewById<FrameLayout>(R.id.fyt_back).setOnClickListener {
            confirmExit()
        }
        // The picture strip is as tall as one picture item is wide, as computed by
        // getPictureItemWidth.
        findViewById<RecyclerView>(R.id.rv_picture).setHeight(getPictureItemWidth(this))
        findViewById<EditText>(R.id.et_comments).addTextChangedListener(commentWordNumTextWatcher)
        findViewById<EditText>(R.id.et_comments).addTextChangedListener(checkPublishTextWatcher)
        findViewById<EditText>(R.id.et_title).addTextChangedListener(textTitleNumTextWatcher)
        findViewById<EditText>(R.id.edt_link).addTextChangedListener(checkLinkTextWatcher)
        findViewById<DynamicPictureSelectHashTagView>(R.id.view_select_hashtag).hashTag = selectedHashtag
        // throttleFirst drops any further tap within two seconds of an accepted one, which stops a
        // double tap from starting two publish attempts.
        RxView.clicks(findViewById<TextView>(R.id.tv_publish))
            .throttleFirst(2, TimeUnit.SECONDS)
            .subscribe({
                // Selected means every publish condition holds. The mute setting then decides: an
                // expiry in the past continues to the follow check, a future expiry shows the mute
                // dialog, and a null setting does nothing.
                if (findViewById<TextView>(R.id.tv_publish).isSelected) {
                    val nopostSetting = PermissionManager.permissionData.instance.permission.NOPOST_SETTING
                    if (nopostSetting != null) {
                        if (nopostSetting.expiredAt < System.currentTimeMillis()) {
                            showCheckFollowDialog()
                        } else {
                            showMuteDialog(this@PublishingPictureActivity, nopostSetting.expiredAt, true)
                        }
                    }
                } else {
                    // When publishing is not possible, only the first unmet condition is reported,
                    // in this order: no title or comment text, no HASHTAG board chosen, then no
                    // picture (a size of one or less).
                    if (findViewById<EditText>(R.id.et_title).text.toString().isBlank() &&
                        findViewById<EditText>(R.id.et_comments).text.toString().isBlank()
                    ) {
                        FLToast.showMessageToast(this, "请输入文字内容")
                    } else if (selectedHashtag.resultType != ListHashtagsResponse.ResultType.HASHTAG) {
                        FLToast.showMessageToast(this, "请选择发布小馆")
                    }
                    else if (basePictureDataList.size <= 1) {
                        FLToast.showMessageToast(this, "请选择发布图片")
                    }
                }
            }, {
                it.printStackTrace()
            })
        // Opens the hashtag list under request code 0; the result is handled in onActivityResult.
        findViewById<DynamicPictureSelectHashTagView>(R.id.view_select_hashtag).setOnClickListener {
            ActivityUtil.startListHashTagForResult(this, 0, "post", false, false, "image")
        }
        // 原创声明
        // show tips if user hasn't seen this
        if (!SharePreferencesUtils.getBoolean2(this, "key_original_already_show", false)) {
            // Until the tip has been seen, the row takes the tap and the switch itself is made
            // unclickable, so the first tap opens the explanation dialog instead of toggling.
            findViewById<LinearLayout>(R.id.lyt_original).apply {
                isClickable = true
                isFocusable = true
            }
            findViewById<SimpleSwichPreferenceView>(R.id.switch_original).isClickable = false

            findViewById<LinearLayout>(R.id.lyt_original).setOnClickListener {
                FLAlertDialog.Builder(this)
                    .setTitle(resources.getString(flipboard.cn.R.string.original_tip_dialog_title))
                    .setNegativeButton(resources.getString(flipboard.cn.R.string.original_tip_dialog_done)) { dialog, _ ->
                        dismissUploadProgressFor(dialog)
                        // Confirming the tip also turns the original switch on.
                        findViewById<SimpleSwichPreferenceView>(R.id.switch_original).setChecked(true)
                    }
                    .setOnDismissListener { _ ->
                        findViewById<LinearLayout>(R.id.lyt_original).apply {
                            isClickable = false
                            isFocusable = false
                        }
                        findViewById<LinearLayout>(R.id.lyt_original).setOnClickListener(null)
                        findViewById<SimpleSwichPreferenceView>(R.id.switch_original).isClickable = true
                        SharePreferencesUtils.putBoolean(this, "key_original_already_show", true)
                    }
                    .setMessage(resources.getString(flipboard.cn.R.string.original_tip_dialog_message))
                    .show()
            }
        }

        // A horizontal list whose items are backed directly by basePictureDataList.
        findViewById<RecyclerView>(R.id.rv_picture).run {
            layoutManager = LinearLayoutManager(this@PublishingPictureActivity).apply {
                orientation = LinearLayoutManager.HORIZONTAL
            }
            adapter = publishPictureAdapter
        }
        // Restores the draft comment and puts the cursor at its end.
        val comment = SharePreferencesUtils.getString2(this, "key_dynamic_picture_comments", "")
        if (!comment.isNullOrBlank()) {
            findViewById<EditText>(R.id.et_comments).setText(comment)
            findViewById<EditText>(R.id.et_comments).setSelection(findViewById<EditText>(R.id.et_comments).text.length)
            findViewById<TextView>(R.id.tv_word_num).text = "${comment.length}/500"
        }

        // Restores the draft title the same way as the comment.
        val title = SharePreferencesUtils.getString2(this, "key_dynamic_picture_title", "")
        if (!title.isNullOrBlank()) {
            findViewById<EditText>(R.id.et_title).setText(title)
            findViewById<EditText>(R.id.et_title).setSelection(findViewById<EditText>(R.id.et_title).text.length)
            findViewById<TextView>(R.id.tv_title_num).text = "${title.length}"
        }
        findViewById<SimpleSwichPreferenceView>(R.id.switch_original).apply {
            setTextSize(10f)
            setTextLetterSpacing(0.071f)
            setTextGravity(Gravity.END)
            resetTypeface()
            setText(UserInfoManager.copyright)
        }

        // Restores the draft's original flag; it defaults to off when no draft exists.
        val isOriginal = SharePreferencesUtils.getBoolean2(this, "key_dynamic_picture_original", false)
        findViewById<SimpleSwichPreferenceView>(R.id.switch_original).setChecked(isOriginal)
        // A hashtag passed in the intent replaces the default selection, so the board is
        // preselected when the screen is opened from one.
        intentHashtag = intent?.getParcelableExtra("intent_hash_tag")
        if (intentHashtag != null) {
            selectedHashtag = intentHashtag!!
            findViewById<DynamicPictureSelectHashTagView>(R.id.view_select_hashtag).hashTag = selectedHashtag
        }

        // Restores the draft picture list, or an empty list. An empty result gets a lone add slot,
        // so the strip always has something to tap.
        val cachePictures: ArrayList<BasePictureData> = SharePreferencesUtils.getObject(
            this,
            "key_dynamic_picture_path",
            ArrayList<BasePictureData>()
        )
        basePictureDataList.clear()
        basePictureDataList.addAll(cachePictures)
        if (basePictureDataList.isEmpty()) {
            basePictureDataList.add(AddPictureData())
        }
        notifyPictureAdapter()

        findViewById<FlowLayout>(R.id.fl_tag_list).setAdapter(tagListAdapter)
        // The incoming tag is filtered by RegexUtil.filterTag. Because setSingleTag clears the
        // list, a non-empty incoming tag replaces any restored draft tag.
        var choiceTag = intent?.getStringExtra("intent_choice_tag")
        choiceTag = RegexUtil.filterTag(choiceTag)
        val savedTags: ArrayList<TagData>? = SharePreferencesUtils.getObject(
            this,
            "key_dynamic_picture_tag",
            null
        )
        // Only the first saved tag is restored, which keeps the one-tag rule.
        if (savedTags.isNotNullOrEmpty()) {
            savedTags?.firstOrNull()?.let {
                tagList.add(it)
            }
        }
        if (!TextUtils.isEmpty(choiceTag)) {
            setSingleTag(choiceTag!!)
        }
        // With no tag, the "choose tag" row is shown; otherwise the tag list and its divider are
        // shown.
        if (tagList.size < 1) {
            setVisible(findViewById<RelativeLayout>(R.id.rl_choice_tag))
            setGone(findViewById<FlowLayout>(R.id.fl_tag_list))
            setGone(findViewById<View>(R.id.view_tag))
        }else{
            setVisible(findViewById<FlowLayout>(R.id.fl_tag_list))
            setGone(findViewById<RelativeLayout>(R.id.rl_choice_tag))
            setVisible(findViewById<View>(R.id.view_tag))
        }
        notifyTagAdapter()

        findViewById<RelativeLayout>(R.id.rl_choice_tag).setOnClickListener {
            ActivityUtil.startSearchTagForResult(this, 3)
        }
        // With no real picture yet, the picker opens at once with the camera offered.
        // awaitingPicker makes a cancelled first pick close the screen.
        if (basePictureDataList.size <= 1) {
            awaitingPicker = true
            openPicker(true)
        }
        updatePublishState()

        // Must run after setContentView, because the listener looks up the link views by id.
        SoftKeyBoardListener.attachListener(this, onSoftKeyBoardChangeListener)
        findViewById<TextView>(R.id.tv_hide_keyboard).setOnClickListener {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(it.windowToken, 0)
        }
        findViewById<TextView>(R.id.tv_add_link).setOnClickListener {
            showLinkInput()
        }
        findViewById<TextView>(R.id.tv_add_link_text).setOnClickListener {
            showLinkInput()
        }
        findViewById<ImageView>(R.id.iv_close_add_link).setOnClickListener {
            setVisible(findViewById<FrameLayout>(R.id.fyt_add_link))
        }

        // Keeps only the first URL found in the input. Text with no match shows a toast and leaves
        // the input open, so the user can correct it.
        findViewById<TextView>(R.id.tv_add_link_confirm).setOnClickListener {
            val urls = extractUrls(findViewById<EditText>(R.id.edt_link).text.toString())
            if (urls.isEmpty()){
                FLToast.showMessageToast(this,"请输入正确的分享链接")
                return@setOnClickListener
            }
            // Shows the article card and restores the link bar state that showLinkInput changed.
            setVisible(findViewById<RelativeLayout>(R.id.rlt_article))
            setVisible(findViewById<FrameLayout>(R.id.fyt_add_link))
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(it.windowToken, 0)
            findViewById<TextView>(R.id.tv_add_link).isSelected = true
            // The placeholder image stays until previewUri loads the real thumbnail or fails.
            findViewById<ImageView>(R.id.iv_link_image).setImageResource(flipboard.cn.R.drawable.publishing_picture_link_background)
            linkUrl = urls[0].toString()
            findViewById<TextView>(R.id.tv_link_title).text = linkUrl
            previewUri(linkUrl)
        }
        // Clearing linkUrl makes publishPictures send an empty link; the text in the link input is
        // left as it was.
        findViewById<ImageView>(R.id.iv_delete_link).setOnClickListener {
            setGone(findViewById<RelativeLayout>(R.id.rlt_article))
            findViewById<TextView>(R.id.tv_add_link).isSelected = false
            linkUrl = ""
        }
        findViewById<ImageView>(R.id.iv_clear_link).setOnClickListener {
            findViewById<EditText>(R.id.edt_link).setText("")
        }

        // A saved link restores the card and asks for the preview again, because only the URL was
        // stored and not the preview's title or image.
        linkUrl = SharePreferencesUtils.getString2(this, "key_dynamic_picture_link", "")
        if (!TextUtils.isEmpty(linkUrl)) {
            findViewById<EditText>(R.id.edt_link).setText(linkUrl)
            findViewById<TextView>(R.id.tv_add_link).isSelected = true
            setVisible(findViewById<RelativeLayout>(R.id.rlt_article))
            findViewById<TextView>(R.id.tv_link_title).text = linkUrl
            previewUri(linkUrl)
        }
    }

    private fun showLinkInput() {
        // A visible article card means a link is already attached, so only one link is allowed.
        if (findViewById<RelativeLayout>(R.id.rlt_article).isVisible()) {
            FLToast.showMessageToast(this, "只能添加一个链接哦~")
        } else {
            setVisible(findViewById<RelativeLayout>(R.id.rly_add_link))
            setGone(findViewById<FrameLayout>(R.id.fyt_add_link))
            // Makes the input focusable again before it requests focus, so the keyboard can open
            // on it.
            findViewById<EditText>(R.id.edt_link).isFocusable = true
            findViewById<EditText>(R.id.edt_link).isFocusableInTouchMode = true
            findViewById<EditText>(R.id.edt_link).requestFocus()
            AndroidUtil.showSoftKeyboard(this, findViewById<EditText>(R.id.edt_link), 0)
        }
    }

    private fun updateLinkConfirmState() {
        findViewById<TextView>(R.id.tv_add_link_confirm).isEnabled = findViewById<EditText>(R.id.edt_link).text.toString().isNotBlank()
    }

    /**
     * tv_publish is selected only if the title or comment is non-blank, more than one list entry
     * exists and the board is a HASHTAG. For example, comment "hi", one picture plus the add slot
     * (size 2) and a HASHTAG board gives selected.
     */
    private fun updatePublishState() {
        if (findViewById<EditText>(R.id.et_title).text.toString().isNotBlank() || findViewById<EditText>(R.id.et_comments).text.toString().isNotBlank()) {
            findViewById<TextView>(R.id.tv_publish).isSelected = basePictureDataList.size > 1 && selectedHashtag.resultType == ListHashtagsResponse.ResultType.HASHTAG
        } else {
            findViewById<TextView>(R.id.tv_publish).isSelected = false
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches the watchers that onCreate added to the four text fields.
        findViewById<EditText>(R.id.et_comments).removeTextChangedListener(commentWordNumTextWatcher)
        findViewById<EditText>(R.id.et_comments).removeTextChangedListener(checkPublishTextWatcher)
        findViewById<EditText>(R.id.et_title).removeTextChangedListener(textTitleNumTextWatcher)
        findViewById<EditText>(R.id.edt_link).removeTextChangedListener(checkLinkTextWatcher)
    }

    fun getPictureList(): ArrayList<BasePictureData> {
        return basePictureDataList
    }

    /**
     * Skips add-tag placeholders and leaves a trailing comma, so tags "a" and "b" give "a,b,", and
     * an empty list gives "".
     */
    fun joinTagNames(): String {
        val tags = StringBuilder("")
        tagList.forEach {
            if (!it.isAddTag) {
                tags.append(it.tagName).append(",")
            }
        }
        return tags.toString()
    }

    /**
     * Puts commas only between items, so ["u1","u2"] gives "u1,u2" and an empty list gives "".
     */
    fun joinUploadedUrls(): String {
        val urls = StringBuilder("")
        for (index in uploadedUrls.indices) {
            urls.append(uploadedUrls[index])
            if (index != uploadedUrls.size - 1) {
                urls.append(",")
            }
        }
        return urls.toString()
    }

    fun getTagList(): ArrayList<TagData> {
        return tagList
    }

    private fun onPublishSuccess() {
        // Posting to the board the screen was opened from (ids equal) shows a toast, posts
        // SkipCircleDetailAllListEvent and closes. With no intent hashtag the ids differ, so the
        // discard dialog is shown instead.
        if (intentHashtag?.hashtagId == selectedHashtag.hashtagId) {
            FLToast.showSuccessToast(this, "发布成功")
            EventBus.getDefault().post(SkipCircleDetailAllListEvent())
            finish()
        } else {
            showDiscardDialog()
        }
    }

    private fun openPicker(showCamera: Boolean) {
        // Passes the pathIds of the pictures already chosen to the picker. The result arrives
        // under request code 2 and replaces the whole list, with at most four images.
        val selectPath = ArrayList(basePictureDataList.filterIsInstance<PictureData>().map {
            it.pathId
        })
        Matisse.from(this)
            .createSelectionCreator(MimeTypeManager.ofImage(), true)
            .countable(true)
            .capture(showCamera)
            .originalEnable(false)
            .restrictOrientation(-1)
            .maxOriginalSize(-1)
            .isCrop(false)
            .maxSelectable(4)
            .captureStrategy(CaptureStrategy(true, "${Platform.getPackageName(this)}.fileProvider"))
            .thumbnailScale(0.6f)
            .imageCompressionRquest(3)
            .maxVideoSelectable(1)
            .imageEngine(Glide4Engine())
            .videoCover(selectPath)
            .imageGrayocss(true)
            .autoFinishAfterPickVideo(showCamera)
            .forResult(2)
    }

    private fun previewUri(url: String) {
        // On success the card shows the preview's title and image, and linkUrl switches to the
        // preview's URL. Errors are only printed, so the card keeps the raw URL and the
        // placeholder.
        FlapClient.getPreviewUri(url)
            .subscribe(
                {
                    if (it.success!!) {
                        linkUrl = it.preview.url!!
                        Glide.with(this).load(it.preview.image)
                            .apply(
                                RequestOptions.placeholderOf(flipboard.cn.R.drawable.publishing_picture_link_background)
                                    .error(flipboard.cn.R.drawable.publishing_picture_link_background)
                                    .placeholder(flipboard.cn.R.drawable.publishing_picture_link_background)
                            )
                            .into(findViewById<ImageView>(R.id.iv_link_image))
                        findViewById<TextView>(R.id.tv_link_title).text = it.preview.title
                    }
                },
                {
                    it.printStackTrace()
                }
            )
    }

    /**
     * 发布图文
     */
    fun publishPictures(callback: (() -> Unit)?) {
        // Called at the end of the uploadPic chain, after uploadedUrls is complete. It reads the
        // current field values at send time, not the values from when publishing started.
        val title = findViewById<EditText>(R.id.et_title).text.toString()
        val comment = findViewById<EditText>(R.id.et_comments).text.toString()
        var boardId: String = ""
        var articleContentTag: String = ""
        // Only a HASHTAG selection fills the board id and name; any other type sends empty
        // strings.
        when (selectedHashtag.resultType) {
            ListHashtagsResponse.ResultType.HASHTAG -> {
                boardId = selectedHashtag.hashtagId
                articleContentTag = selectedHashtag.displayName
            }
            else -> {}
        }
        val imageUrls = joinUploadedUrls()
        val tags = joinTagNames()
        // A link is sent as a one-element JSON array string; with no link it is an empty string.
        val link = if (TextUtils.isEmpty(linkUrl)) "" else JSONArray().run {
            put(linkUrl)
            toString()
        }
        FlapClient.publishPictureDynamic(comment, boardId, imageUrls, tags, title, link, findViewById<SimpleSwichPreferenceView>(R.id.switch_original).isChecked())
            .subscribe(
                {
                    // On success the upload state is reset and all six draft keys are cleared, so
                    // the next visit starts empty. The progress dialog is closed before the
                    // follow-up dialog or finish.
                    if (it.success) {
                        UsageEventUtils.logPostPublish(
                            null,
                            boardId,
                            articleContentTag,
                            "image",
                            title,
                            null,
                            usageContext,
                            findViewById<SimpleSwichPreferenceView>(R.id.switch_original).isChecked(),
                            tags
                        )
                        uploadedUrls.clear()
                        uploadIndex = 0
                        SharePreferencesUtils.putString(this, "key_dynamic_picture_comments", "")
                        SharePreferencesUtils.putObject(this, "key_dynamic_picture_path", null)
                        SharePreferencesUtils.putObject(this, "key_dynamic_picture_tag", null)
                        SharePreferencesUtils.putString(this, "key_dynamic_picture_title", "")
                        SharePreferencesUtils.putBoolean(this, "key_dynamic_picture_original", false)
                        SharePreferencesUtils.putString(this, "key_dynamic_picture_link", "")
                        dismissUploadProgress()
                        if (navFrom == "circle_post_btn") {
                            onPublishSuccess()
                        } else {
                            showDiscardDialog()
                        }
                    } else {
                        // A response with success false shows the server's message. The flag reset
                        // and the dismissal still come from the completion handler, which runs the
                        // callback.
                        FLToast.showFailureToast(this, it.displaymessage)
                    }
                },
                {
                    // On a network or stream error the callback runs here, because the completion
                    // handler does not run after an error.
                    FLToast.showFailureToast(this, "发布失败，请稍后重试")
                    callback?.invoke()
                },
                {
                    callback?.invoke()
                }
            )
    }

    /**
     * 从字符串中获取链接
     */
    @Suppress("REDUNDANT_ESCAPE")
    private fun extractUrls(input: String): ArrayList<Any> {
        // Matches http, ftp or https links in the order they appear, so text with two links gives
        // two entries and text with none gives an empty list, which the confirm handler rejects.
        // Items are strings kept as Any, and the caller converts them with toString.
        val result = ArrayList<Any>()
        val pattern =
            Pattern.compile("(http|ftp|https):\\/\\/[\\w]+(.[\\w]+)([\\w\\-\\.,@?\u30fb^=%&:/~\\+#]*[\\w\\-\\@?^=%&/~\\+#])")
        val matcher = pattern.matcher(input)
        while (matcher.find()) {
            var urlStr = matcher.group()
            if (urlStr.startsWith("(") && urlStr.endsWith(")")) {
                urlStr = urlStr.substring(1, urlStr.length - 1)
            }
            result.add(urlStr)
        }
        return result
    }

    /**
     * 设置唯一的标签
     */
    fun setSingleTag(choiceTag: String) {
        // Replaces any existing tag with the given name and shows the tag area. onActivityResult
        // passes "" when the search result has no tag extra.
        setGone(findViewById<RelativeLayout>(R.id.rl_choice_tag))
        setVisible(findViewById<FlowLayout>(R.id.fl_tag_list))
        setVisible(findViewById<View>(R.id.view_tag))
        tagList.clear()
        tagList.add(TagData(choiceTag))
        notifyTagAdapter()
    }

    /**
     * 判断是否需要弹出关注社区的对话框
     */
    private fun showCheckFollowDialog() {
        // An empty board id and name are sent when no HASHTAG is selected. startPublish is passed
        // as the continuation that PublishCheckFollowManager runs.
        var boardId = ""
        var articleContentTag = ""
        if (selectedHashtag.resultType == ListHashtagsResponse.ResultType.HASHTAG) {
            boardId = selectedHashtag.hashtagId
            articleContentTag = selectedHashtag.displayName
        }
        PublishCheckFollowManager.checkFollowHashtag(
            this,
            boardId,
            articleContentTag,
            selectedHashtag.layout
        ) {
            startPublish()
        }
    }

    /**
     * 显示上传进度条
     */
    fun showUploadProgress() {
        // The fragment is created once and reused. It has no dismiss button, ignores outside taps
        // and intercepts back, so the upload cannot be dismissed by the user.
        if (progressDialog == null) {
            progressDialog = FLProgressDialogFragment().apply {
                setDismissButtonEnabled(false)
                setMessage("上传中...")
                setCanceledOnTouchOutside(false)
                setInterceptBackKey(true)
            }
        }
        progressDialog?.show(supportFragmentManager, "uploading_picture_progress")
    }

    /**
     * 确认退出，如果有编辑内容则缓存
     */
    private fun confirmExit() {
        // Only the comment text and the picture count decide here. An empty comment with no
        // picture clears the six draft keys and closes without asking, even when a title, tag or
        // link was entered.
        val publishPictureNote = findViewById<EditText>(R.id.et_comments).text
        if (publishPictureNote.isNullOrBlank() && basePictureDataList.size <= 1) {
            SharePreferencesUtils.putString(this, "key_dynamic_picture_comments", "")
            SharePreferencesUtils.putObject(this, "key_dynamic_picture_path", null)
            SharePreferencesUtils.putObject(this, "key_dynamic_picture_tag", null)
            SharePreferencesUtils.putString(this, "key_dynamic_picture_title", "")
            SharePreferencesUtils.putBoolean(this, "key_dynamic_picture_original", false)
            SharePreferencesUtils.putString(this, "key_dynamic_picture_link", "")
            finish()
        } else {
            FLAlertDialog.Builder(this)
                .setMessage("将此次编辑保留？")
                .setNegativeButton("不保留") { dialog, which ->
                    SharePreferencesUtils.putString(this, "key_dynamic_picture_comments", "")
                    SharePreferencesUtils.putObject(this, "key_dynamic_picture_path", null)
                    SharePreferencesUtils.putObject(this, "key_dynamic_picture_tag", null)
                    SharePreferencesUtils.putString(this, "key_dynamic_picture_title", "")
                    SharePreferencesUtils.putBoolean(this, "key_dynamic_picture_original", false)
                    SharePreferencesUtils.putString(this, "key_dynamic_picture_link", "")
                    finish()
                }
                .setPositiveButton("保留") { dialog, which ->
                    val publishPictureNote = findViewById<EditText>(R.id.et_comments)
                    SharePreferencesUtils.putString(this, "key_dynamic_picture_comments", publishPictureNote.text.toString())
                    SharePreferencesUtils.putObject(this, "key_dynamic_picture_path", basePictureDataList)
                    SharePreferencesUtils.putObject(this, "key_dynamic_picture_tag", tagList)
                    val title = findViewById<EditText>(R.id.et_title)
                    SharePreferencesUtils.putString(this, "key_dynamic_picture_title", title.text.toString())
                    SharePreferencesUtils.putBoolean(this, "key_dynamic_picture_original", findViewById<SimpleSwichPreferenceView>(R.id.switch_original).isChecked())
                    SharePreferencesUtils.putString(this, "key_dynamic_picture_link", linkUrl)
                    finish()
                }.show()
        }
    }

    /**
     * 发布成功，弹出确认和取消对话框
     */
    private fun showDiscardDialog() {
        // The dialog cannot be cancelled. Confirming posts RefreshCircleListEvent and opens the
        // current user's profile before closing, and cancelling just closes.
        showAlertDialog(
            FLAlertDialog.Builder(this)
                .setOnCancelListener {
                    finish()
                }.setCancelable(false)
                .setMessage(getString(flipboard.cn.R.string.is_show_publish_progress))
                .setPositiveButton(getString(flipboard.cn.R.string.button_confirm)) { dialog, which ->
                    dismissUploadProgressFor(dialog)
                    EventBus.getDefault().post(RefreshCircleListEvent(true))
                    ActivityUtil.openBigVProfile(this, FlipboardManager.instance.user.userid ?: "", "publishing")
                    finish()
                }.setNegativeButton(getString(flipboard.cn.R.string.button_cancel)) { dialog, which ->
                    dismissUploadProgressFor(dialog)
                    finish()
                }
        )
    }

    /**
     * 关闭上传进度条
     */
    private fun dismissUploadProgress() {
        // Exceptions from dismiss are caught and printed. If one happens, progressDialog stays set
        // and onBackPressed keeps ignoring back.
        try {
            progressDialog?.dismiss()
            progressDialog = null
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 上传图片
     */
    fun uploadPic(picturePosition: Int) {
        // The chain stops at the end of the list or at the first entry that is not a PictureData,
        // such as the add slot, and then publishes. For [P1, P2, Add], calls 0 and 1 upload and
        // call 2 publishes.
        if (picturePosition >= basePictureDataList.size || basePictureDataList[picturePosition] !is PictureData) {
            publishPictures {
                uploading = false
                dismissUploadProgress()
            }
            return
        }
        val picture = basePictureDataList[picturePosition]
        if (picture is PictureData) {
            val uri = PathUtils.findMediaUri(this, picture.path)
            CompressUploadPictureUtils.compressPicture(
                this, picture.path, uri, {
                    uploadedUrls.add(it)
                }
            ) {
                // The next picture starts only from the completion callback, so pictures are
                // processed one at a time in list order.
                val next = picturePosition + 1
                uploadPic(next)
            }
        }
    }

    /**
     * 开始发布
     */
    private fun startPublish() {
        // The uploading flag stops the chain from being restarted while it runs. The publishable
        // state is read again because this runs after the follow check, not directly from the tap.
        if (uploading) {
            return
        }
        val publishable = findViewById<TextView>(R.id.tv_publish).isSelected
        if (publishable) {
            uploading = true
            showUploadProgress()
            // Clears URLs from any earlier attempt so a retry does not send duplicates.
            uploadedUrls.clear()
            uploadPic(0)
        }
    }

    private fun notifyPictureAdapter() {
        // Refreshes the picture adapter, which reads basePictureDataList directly.
        publishPictureAdapter.notifyDataSetChanged()
    }

    private fun notifyTagAdapter() {
        // Refreshes the tag adapter, which reads tagList directly.
        tagListAdapter.notifyDataSetChanged()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // This check runs before the request code is looked at, so while the automatic picker is
        // pending, any non-OK result closes the screen.
        if (awaitingPicker && resultCode != RESULT_OK) {
            finish()
        } else {
            awaitingPicker = false
        }
        if (requestCode == 0 && resultCode == RESULT_OK) {
            // A missing hashtag extra falls back to NOT_SHARE_COMMENT, which fails the HASHTAG
            // check and so turns publishing off.
            selectedHashtag = data?.getParcelableExtra("result_intent_hashtag") ?: Hashtag(resultType = ListHashtagsResponse.ResultType.NOT_SHARE_COMMENT)
            findViewById<DynamicPictureSelectHashTagView>(R.id.view_select_hashtag).hashTag = selectedHashtag
            updatePublishState()
        } else if (requestCode == 2 && resultCode == RESULT_OK && data != null) {
            // Paths and ids are paired by index up to the shorter list. Three picked images give
            // three PictureData plus the add slot; four give no slot, which stops further adding.
            val pathList = Matisse.obtainPathResult(data)
            val idList = Matisse.obtainResult(data)
            basePictureDataList.clear()
            if (pathList.isNotNullOrEmpty() && idList.isNotNullOrEmpty()) {
                val targetSize = minOf(pathList!!.size, idList!!.size)
                val resultList = (0 until targetSize).map {
                    val pa = pathList[it]
                    val id = idList[it]
                    PictureData(pa, id.toString())
                }
                basePictureDataList.addAll(resultList)
            }
            if (basePictureDataList.size < 4) {
                basePictureDataList.add(AddPictureData())
            }
            publishPictureAdapter.notifyDataSetChanged()
            updatePublishState()
        } else if (requestCode == 3 && resultCode == RESULT_OK) {
            setSingleTag(data?.getStringExtra("result_intent_tag") ?: "")
        }
    }

    override fun onBackPressed() {
        // Back is ignored while the upload progress dialog exists; otherwise it goes through the
        // same save-or-discard flow as the back button.
        if (progressDialog == null) {
            confirmExit()
        }
    }

    companion object {
        fun getPictureItemWidth(context: Context): Int {
            // Screen width minus 16dp, 12dp and three 4dp gaps, split over four items with integer
            // division. On a 1080px screen where dp2px gives 48, 36 and 12, this is (1080 - 48 -
            // 36 - 36) / 4 = 240.
            return (AndroidUtil.getScreenWidth() - AndroidUtil.dp2px(context, 16F) - AndroidUtil.dp2px(context, 12F) - AndroidUtil.dp2px(context, 4F) * 3) / 4
        }
    }
}
