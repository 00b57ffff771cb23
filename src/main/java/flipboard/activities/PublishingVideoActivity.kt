/*
 * Drives a screen for composing and publishing a video post. A picked video is uploaded at once
 * through VODUploadClientImpl, using an upload auth fetched from FlapClient, while the user fills
 * in title, body, one tag, a hashtag and the original switch. Upload state lives in three values
 * kept in step: the uploading flag, videoAuth (whose videoId is what gets published) and the
 * integer tag on tv_upload_status written by setUploadStatus, which updatePublishButton,
 * showSaveDialog and the status label's click handler all read. Publishing runs a follow check,
 * then cover compression and upload, then FlapClient.publishVideo. Drafts are written to
 * SharePreferencesUtils keys on leaving and read back in onCreate, and network changes pause,
 * resume or time out an active upload.
 */
package flipboard.activities

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.provider.Settings
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.alibaba.sdk.android.vod.upload.VODUploadCallback
import com.alibaba.sdk.android.vod.upload.VODUploadClientImpl
import com.alibaba.sdk.android.vod.upload.common.VodUploadStateType
import com.alibaba.sdk.android.vod.upload.model.UploadFileInfo
import com.alibaba.sdk.android.vod.upload.model.VodInfo
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.jakewharton.rxbinding.view.RxView
import com.leo.matisse.Glide4Engine
import com.ralrafen.entity.CaptureStrategy

import flipboard.app.R
import flipboard.app.UserInfoManager
import flipboard.app.network.NetWorkMonitorManager
import flipboard.app.network.NetWorkState
import flipboard.event.RefreshCircleListEvent
import flipboard.event.SkipCircleDetailAllListEvent
import flipboard.gui.FLToast
import flipboard.gui.FlowLayout
import flipboard.gui.dialog.FLAlertDialog
import flipboard.gui.dialog.FLAlertDialogFragment
import flipboard.gui.dialog.FLDialogAdapter
import flipboard.gui.dialog.FLProgressDialogFragment
import flipboard.gui.publishdynamic.TagListAdapter
import flipboard.gui.publishdynamic.VideoData
import flipboard.gui.publishdynamic.data.TagData
import flipboard.gui.view.BottomUpdateCoverView
import flipboard.gui.view.BottomUpdateCoverViewItemType
import flipboard.gui.view.DynamicPictureSelectHashTagView
import flipboard.io.NetworkManager
import flipboard.model.Hashtag
import flipboard.model.ListHashtagsResponse
import flipboard.model.OSSVideoAuth
import flipboard.service.FlapClient
import flipboard.service.FlipboardManager
import flipboard.settings.SimpleSwichPreferenceView
import flipboard.util.ActivityUtil
import flipboard.util.CompressUploadPictureUtils
import flipboard.util.LetterSpacingUtils
import flipboard.util.PathUtils
import flipboard.util.PermissionManager
import flipboard.util.PublishCheckFollowManager
import flipboard.util.RegexUtil
import flipboard.util.SharePreferencesUtils
import flipboard.util.UsageEventUtils
import flipboard.util.showMuteDialog
import flipboard.util.dp
import flipboard.util.getScreenWidth
import flipboard.util.invisible
import flipboard.util.runOnMainThread
import flipboard.util.visible

import java.util.ArrayList
import java.util.concurrent.TimeUnit

import matisse.mymatisse.Matisse
import matisse.mymatisse.MimeTypeManager
import matisse.mymatisse.utils.Platform

import org.greenrobot.eventbus.EventBus
import flipboard.util.statusbar.StatusBarUtil

class PublishingVideoActivity : FlipboardActivity() {
    /**
     * Read from the intent_nav_from extra. Only the value circle_post_btn routes a successful
     * publish through onPublishComplete instead of straight to the result dialog.
     */
    private var navFrom = ""
    /**
     * Read from intent_usage_context and passed as the context of the publish usage event.
     */
    private var usageContext = ""
    /**
     * Hashtag handed in by the launching intent. onPublishComplete compares its id with the
     * finally selected one to decide whether to just finish.
     */
    private var intentHashtag: Hashtag? = null
    /**
     * Remote URL of the uploaded custom cover. It stays empty when no cover was chosen, and
     * publishVideo sends it as it is.
     */
    private var coverUrl = ""
    private var handler: Handler = Handler()
    /**
     * Starts with a non-HASHTAG result type, so publishing stays disabled and publishVideo would
     * send an empty hashtag id and name until a circle is chosen or passed in.
     */
    private var selectedHashtag: Hashtag =
        Hashtag(resultType = ListHashtagsResponse.ResultType.ONLY_SHARE_PROFILE_PAGE)
    /**
     * Set while the video picker opened from onCreate is pending. A non-OK result then finishes
     * the activity, because the screen has no video to work with.
     */
    private var awaitingVideoPick = false

    /**
     * Reacts to network changes only while an upload is active, and dismisses any open
     * no-connection dialog first. Registration with NetWorkMonitorManager happens in onStart and
     * ends in onDestroy.
     */
    fun onNetWorkStateChange(netWorkState: NetWorkState) {
        if (uploading) {
            networkDialog?.let {
                runOnMainThread { it.dismiss() }
            }
            when (netWorkState) {
                NetWorkState.WIFI -> {
                    // A returning connection cancels the 8-second timeout started on NONE, so a
                    // drop shorter than that never marks the upload failed. Resume is attempted
                    // only when the client reports PAUSED, for example after the timer has already
                    // fired.
                    uploadTimeoutTimer.cancel()
                    if (uploadClient?.getStatus() == VodUploadStateType.PAUSED) {
                        uploadClient?.resume()
                        FLToast.showInfo(this, "正在使用wifi上传")
                        runOnMainThread {
                            setUploadStatus(2)
                        }

                    }
                }
                // Mobile data resumes a paused upload the same way, with a toast about data use
                // instead of the Wi-Fi one.
                NetWorkState.GPRS -> {
                    uploadTimeoutTimer.cancel()
                    if (uploadClient?.getStatus() == VodUploadStateType.PAUSED) {
                        uploadClient?.resume()
                        runOnMainThread {
                            setUploadStatus(2)
                        }
                        FLToast.showInfo(this, "正在使用流量上传视频，请注意流量消耗")
                    }

                }
                NetWorkState.NONE -> {
                    runOnMainThread {
                        // The dialog is skipped once instance state is saved, because the fragment
                        // manager does not allow showing a fragment after that point.
                        if (!supportFragmentManager.isStateSaved) {
                            showNoConnectDialog()
                        }
                    }
                    // If no connection returns within 8000 ms, the timer pauses the client and
                    // sets the error status.
                    uploadTimeoutTimer.start()
                }
            }
        }
    }

    /**
     * Holds the picked video's path and content uri, plus an optional custom cover path and id.
     * Null means no video, which hides the preview and blocks publishing.
     */
    private var videoData: VideoData? = null
    /**
     * Guard in uploadCover against a second cover upload and publish running at once. It is reset
     * only by the completion callback passed from showCheckFollowDialog.
     */
    private var coverUploading = false
    /**
     * True from createUploadVideo until the upload succeeds, fails, its token expires or the video
     * is deleted. Network changes are ignored while it is false.
     */
    private var uploading = false
    /**
     * Single no-connection dialog instance reused by showNoConnectDialog, so onNetWorkStateChange
     * can dismiss whichever one is showing.
     */
    private var networkDialog: FLAlertDialogFragment? = null
    private var progressDialog: FLProgressDialogFragment? = null
    private val tagList = ArrayList<TagData>()
    /**
     * The first callback removes a tag and, when none remain, swaps the tag list back to the
     * choose-tag prompt. The second opens tag search with REQUEST_CODE_CHOOSE_TAG, whose result
     * replaces the list via setChoiceTag.
     */
    private val tagAdapter =
        TagListAdapter(tagList, { tagData: TagData ->
            tagList.remove(tagData)
            if (tagList.isEmpty()) {
                findViewById<LinearLayout>(R.id.lyt_choice_tag).visible()
                findViewById<FlowLayout>(R.id.fyt_tag_list).invisible()
                findViewById<View>(R.id.view_tag).visible()
            }
            refreshTagList()
        }, {
            ActivityUtil.startTagSearchForResult(this, REQUEST_CODE_CHOOSE_TAG)
        })

    override fun getActivityName(): String {
        return "PublishingVideoActivity"
    }

    override fun refreshContent() {
        super.refreshContent()
    }

    /**
     * Fits the loaded video frame into iv_picture, capping height at 180dp. Take 180dp = 540px on
     * a 1080px-wide screen. A 400x200 frame takes the first branch: width 360 and height
     * (360*200/400)*0.85 = 153. A 1280x720 frame keeps its size, then is capped to 540 high and
     * 540*1280/720 = 960 wide. A 720x1280 frame is capped to 540 high and, being portrait, gets
     * 540*0.85 = 459 wide.
     */
    private val coverTarget = object : SimpleTarget<Bitmap>() {
        override fun onResourceReady(
            resource: Bitmap, transition: Transition<in Bitmap>?
        ) {
            val width = resource.width
            val height = resource.height
            var imageWidth: Int
            var imageHeight: Int
            if (width > height && height < dp(this@PublishingVideoActivity, 180f)) {
                imageWidth = getScreenWidth() / 3
                imageHeight = (imageWidth * height / width * 0.85).toInt()
            } else {
                imageWidth = width
                imageHeight = height
            }
            // Runs after the first branch, so any frame taller than 180dp ends at exactly that
            // height. Portrait frames then get a width fixed at 85% of that height rather than the
            // aspect-correct width.
            if (height > dp(this@PublishingVideoActivity, 180f)) {
                imageHeight = dp(this@PublishingVideoActivity, 180f)
                imageWidth = imageHeight * width / height
                if (height > width) {
                    imageWidth = (imageHeight * 0.85).toInt()
                }
            }
            val layoutParams = findViewById<ImageView>(R.id.iv_picture).layoutParams
            layoutParams.height = imageHeight
            layoutParams.width = imageWidth

            findViewById<ImageView>(R.id.iv_picture).setImageBitmap(resource)
            findViewById<ImageView>(R.id.iv_picture).layoutParams = layoutParams

        }

    }
    /**
     * Receives upload events from the VOD client. Failure and token expiry clear videoAuth, so the
     * next attempt fetches a fresh auth in createUploadVideo. Status label changes are posted to
     * the main thread.
     */
    private val uploadCallback = object : VODUploadCallback() {
        override fun onUploadFailed(
            uploadFileInfo: UploadFileInfo?, code: String?, message: String?
        ) {
            super.onUploadFailed(uploadFileInfo, code, message)
            uploading = false
            videoAuth = null
            runOnMainThread {
                setUploadStatus(0)
            }
        }

        override fun onUploadProgress(
            uploadFileInfo: UploadFileInfo?, uploadedSize: Long, totalSize: Long
        ) {
            super.onUploadProgress(uploadFileInfo, uploadedSize, totalSize)
            // Percent from byte counts: 3 MB of 12 MB gives 25. A zero totalSize gives NaN, which
            // toInt turns into 0.
            findViewById<ProgressBar>(R.id.progress_bar).progress =
                ((uploadedSize.toDouble() / totalSize.toDouble()) * 100).toInt()
        }

        override fun onUploadStarted(uploadFileInfo: UploadFileInfo?) {
            super.onUploadStarted(uploadFileInfo)
            runOnMainThread {
                setUploadStatus(2)
            }
            // Hands the auth and address from getOSSVideoAuth to the client for this file.
            // videoAuth is already set here, because createUploadVideo assigns it before calling
            // start().
            uploadClient?.setUploadAuthAndAddress(uploadFileInfo, videoAuth?.uploadAuth, videoAuth?.uploadAddress)
        }

        // Status 1 is the only state that lets updatePublishButton enable publishing and that
        // makes showSaveDialog offer to keep the draft.
        override fun onUploadSucceed(uploadFileInfo: UploadFileInfo?) {
            super.onUploadSucceed(uploadFileInfo)
            runOnMainThread {
                setUploadStatus(1)
            }
            uploading = false
        }

        // Expiry is handled like a failure. A retry fetches a new auth rather than refreshing this
        // one.
        override fun onUploadTokenExpired() {
            super.onUploadTokenExpired()
            uploading = false
            videoAuth = null
            runOnMainThread {
                setUploadStatus(0)
            }
        }
    }


    /**
     * Re-evaluates the publish button on body edits. Only the body field carries this watcher, so
     * edits to the title alone do not re-evaluate the button.
     */
    private var checkPublishTextWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            updatePublishButton()
        }

        override fun beforeTextChanged(
            s: CharSequence?, start: Int, count: Int, after: Int
        ) {
        }

        override fun onTextChanged(
            s: CharSequence?, start: Int, before: Int, count: Int
        ) {
        }

    }

    /**
     * Called after every status change, hashtag choice and body edit. The result is stored in
     * isSelected rather than isEnabled, so the button stays clickable and the click handler can
     * show hints when publishing is not ready.
     */
    private fun updatePublishButton() {
        val button = findViewById<TextView>(R.id.tv_publish)
        // Publishing is enabled only with a non-blank title or body, a chosen video whose upload
        // has completed, and a selected hashtag of type HASHTAG.
        button.isSelected = when {
            findViewById<EditText>(R.id.et_title).text.toString().isNotBlank() || findViewById<EditText>(
                R.id.et_comments
            ).text.toString().isNotBlank() -> {
                // Tag 1 is written only by setUploadStatus(1), which runs after onUploadSucceed or
                // when a draft with a saved auth is restored.
                videoData != null && videoAuth?.videoId != null && findViewById<TextView>(R.id.tv_upload_status).tag == 1 && selectedHashtag.resultType == ListHashtagsResponse.ResultType.HASHTAG
            }
            else -> {
                false
            }
        }
    }

    /**
     * Shows the body length against 500, so 42 characters gives 42/500. It only displays the count
     * and does not cut the text.
     */
    private var commentWordNumTextWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            val wordNum = s.toString()
            findViewById<TextView>(R.id.tv_word_num).text = "${wordNum.count()}/500"
        }

        override fun beforeTextChanged(
            s: CharSequence?, start: Int, count: Int, after: Int
        ) {
        }

        override fun onTextChanged(
            s: CharSequence?, start: Int, before: Int, count: Int
        ) {
        }
    }

    /**
     * Shows the bare title length, with no limit suffix.
     */
    private var titleNumTextWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            val title = s.toString()
            findViewById<TextView>(R.id.tv_title_num).text = "${title.count()}"
        }

        override fun beforeTextChanged(
            s: CharSequence?, start: Int, count: Int, after: Int
        ) {
        }

        override fun onTextChanged(
            s: CharSequence?, start: Int, before: Int, count: Int
        ) {
        }
    }

    /**
     * Timeout of 8000 ms whose 1-second ticks do nothing. It starts when the network drops during
     * an upload and is cancelled when the network returns or the activity is destroyed.
     */
    private var uploadTimeoutTimer = object : CountDownTimer(8000L, 1000) {
        override fun onFinish() {
            uploadClient?.pause()
            setUploadStatus(0)
        }

        override fun onTick(millisUntilFinished: Long) {
        }

    }

    /**
     * Created and bound to uploadCallback in onCreate. Every later call goes through ?. and is
     * skipped while the client is null.
     */
    private var uploadClient: VODUploadClientImpl? = null
    /**
     * Upload auth from FlapClient, and its videoId is what publishVideo sends. It is set as soon
     * as the auth arrives, before the upload finishes, and cleared on failure, expiry or delete.
     */
    private var videoAuth: OSSVideoAuth? = null
    /**
     * Marks the upload active and shows it in progress before the network request, then asks
     * FlapClient for an upload auth named after the file. On success the auth is stored first, the
     * file is queued with an empty title, description and cover and category id 19, and the client
     * starts. On error the flag is cleared and status 0 lets a tap on the label retry.
     */
    private fun createUploadVideo() {
        uploading = true
        setUploadStatus(2)
        // Takes the last path segment, so /storage/DCIM/clip.mp4 gives clip.mp4. A null path gives
        // a null name.
        val videoName = videoData?.path?.split("/")?.reduce { a, b -> b }
        FlapClient.getOSSVideoAuth(videoName).subscribe({ it ->
            videoAuth = it
            val videoPath = videoData?.path
            val info = VodInfo()
            info.setTitle("")
            info.setDesc("")
            info.setCateId(19)
            info.setCoverUrl("")
            // Sets the part size for the chunked upload to 1024*1024 = 1,048,576 bytes.
            uploadClient?.setPartSize((1024 * 1024).toLong())
            uploadClient?.addFile(videoPath, info)
            uploadClient?.start()
        }, {
            it.printStackTrace()
            uploading = false
            runOnMainThread {
                setUploadStatus(0)
            }
        }) {

        }
    }

    /**
     * Every upload start passes through here. With no connection it shows the reused dialog and
     * stops. On mobile data it asks for confirmation before createUploadVideo. Only on Wi-Fi does
     * the upload begin at once.
     */
    private fun checkNetworkAndUpload() {
        if (!NetworkManager.instance.isConnected()) {
            showNoConnectDialog()
            return
        }
        if (!NetworkManager.instance.isOnWifi()) {
            /*
            不是wifi情况
             */
            showNoWifiDialog()
            return
        }
        createUploadVideo()
    }


    /**
     * Joins the names of real tags, skipping the add placeholder, each followed by a comma. Tags a
     * and b give a,b, and an empty list gives an empty string.
     */
    private fun buildTagString(): String {
        val stringBuilder = StringBuilder("")
        for (tag in tagList) {
            if (!tag.isAddTag) {
                stringBuilder.append(tag.tagName).append(",")
            }
        }
        return stringBuilder.toString()
    }

    /**
     * If the selected hashtag is the one the screen was opened with, the post is confirmed with a
     * toast and a jump event, and the screen closes. Otherwise, including when no hashtag came in,
     * the result dialog is shown.
     */
    private fun onPublishComplete() {
        if (intentHashtag?.hashtagId == selectedHashtag.hashtagId) {
            FLToast.showSuccess(this, "发布成功")
            EventBus.getDefault().post(SkipCircleDetailAllListEvent())
            finish()
        } else {
            showPublishResultDialog()
        }
    }

    /**
     * Opens the video picker with one selectable item, preselecting the current video's pathId.
     * Its result arrives as request code 2, and isFinish is passed to autoFinishAfterPickVideo.
     */
    private fun openVideoPicker(isFinish: Boolean) {
        val cover = arrayListOf<String>()
        videoData?.let { cover.add(it.pathId) }
        Matisse.from(this).createSelectionCreator(MimeTypeManager.ofVideo(), true)
            .countable(true)
            .capture(false)
            .originalEnable(false)
            .restrictOrientation(-1)
            .maxOriginalSize(-1)
            .isCrop(false)
            .maxSelectable(1)
            .captureStrategy(
                CaptureStrategy(true, Platform.getPackageName(this) + ".fileProvider")
            )
            .thumbnailScale(0.6f)
            .imageCompressionRquest(3)
            .maxVideoSelectable(1)
            .imageEngine(Glide4Engine())
            .videoCover(cover)
            .imageGrayocss(true)
            .autoFinishAfterPickVideo(isFinish)
            .forResult(2)
    }

    /**
     * Opens the image picker for the custom cover, preselecting the existing cover id when one is
     * set. Results arrive as request code 4.
     */
    private fun openImagePicker() {
        val cover = arrayListOf<String>()
        videoData?.let {
            if (!it.coverPathId.isNullOrBlank()) {
                cover.add(videoData!!.coverPathId!!)
            }
        }
        Matisse.from(this)
            .choose(MimeTypeManager.ofImage())
            .countable(true)
            .capture(false)
            .originalEnable(false)
            .restrictOrientation(-1)
            .maxOriginalSize(-1)
            .isCrop(false)
            .maxSelectable(1)
            .captureStrategy(
                CaptureStrategy(true, Platform.getPackageName(this) + ".fileProvider")
            ).thumbnailScale(0.6f).imageCompressionRquest(3).maxVideoSelectable(1)
            .imageEngine(Glide4Engine())
            .videoCover(cover).imageGrayocss(true).autoFinishAfterPickVideo(false)
            .forResult(4)
    }

    /**
     * Sends the post: the title goes as content and the body as topic, together with the hashtag
     * id, the tag string, the original switch, the uploaded videoId and coverUrl. On success it
     * logs the usage event, clears all draft keys so the next visit starts empty, and dismisses
     * the progress dialog. onComplete runs from the error and completion callbacks, not from the
     * success branch.
     */
    private fun publishVideo(onComplete: (() -> Unit)?) {
        val content = findViewById<EditText>(R.id.et_title).text.toString()
        val topic = findViewById<EditText>(R.id.et_comments).text.toString()

        // Any non-HASHTAG selection, such as the initial ONLY_SHARE_PROFILE_PAGE value, publishes
        // with an empty id and name.
        val (mHashtagId, mHashtagName) = when (selectedHashtag.resultType) {
            ListHashtagsResponse.ResultType.HASHTAG -> selectedHashtag.hashtagId to selectedHashtag.displayName
            else -> "" to ""
        }
        val tagStr = buildTagString()
        FlapClient.publishVideo("", topic, mHashtagId, "", tagStr, content,
            findViewById<SimpleSwichPreferenceView>(R.id.switch_original).isChecked(), videoAuth?.videoId, coverUrl
        ).subscribe({ response ->
            if (response.success) {
                //发布成功
                val currentHashtagId = mHashtagId
                val currentHashTagName = mHashtagName
                UsageEventUtils.logPostPublish(circleId = currentHashtagId,
                    circleName = currentHashTagName,
                    type = "video",
                    title = content,
                    context = usageContext,
                    isOriginal = findViewById<SimpleSwichPreferenceView>(R.id.switch_original).isChecked(),
                    sharpTags = tagStr)
                // Success clears the same six draft keys as the discard branches in
                // showSaveDialog.
                SharePreferencesUtils.putString(
                    this, "key_dynamic_video_comments", ""
                )
                SharePreferencesUtils.putObject(
                    this,
                    "key_dynamic_video_path",
                    null
                )
                SharePreferencesUtils.putObject(
                    this,
                    "key_dynamic_video_tag",
                    null
                )
                SharePreferencesUtils.putString(
                    this, "key_dynamic_video_title", ""
                )
                SharePreferencesUtils.putString(this, "key_dynamic_video_auth", "")
                SharePreferencesUtils.putBoolean(
                    this, "key_dynamic_video_original", false
                )
                dismissProgressDialog()
                // Posts launched from a circle's post button may finish straight away through
                // onPublishComplete. Every other entry asks whether to view progress.
                if(navFrom == "circle_post_btn") {
                    onPublishComplete()
                }else{
                    showPublishResultDialog()
                }

            } else {
                // A rejected post keeps the draft keys and shows the server's message.
                FLToast.showError(this, response.displaymessage)
            }
        }, {
            FLToast.showError(this, "发布失败，请稍后重试")
            onComplete?.invoke()
        }) {
            onComplete?.invoke()
        }


    }

    /**
     * Replaces any existing tags with exactly one and switches the UI from the prompt to the list.
     * Both the tag search result and a tag passed in the intent use it.
     */
    private fun setChoiceTag(s: String) {
        findViewById<LinearLayout>(R.id.lyt_choice_tag).invisible()
        findViewById<FlowLayout>(R.id.fyt_tag_list).visible()
        findViewById<View>(R.id.view_tag).invisible()
        tagList.clear()
        tagList.add(TagData(s))
        refreshTagList()
    }

    /**
     * Passes the hashtag id and name only for a HASHTAG selection. The follow-check callback
     * starts cover upload and publish, and its completion resets coverUploading so a later publish
     * can run.
     */
    private fun showCheckFollowDialog() {
        val hashtagId: String
        val hashtagName: String
        if (selectedHashtag.resultType == ListHashtagsResponse.ResultType.HASHTAG) {
            hashtagId = selectedHashtag.hashtagId
            hashtagName = selectedHashtag.displayName
        } else {
            hashtagId = ""
            hashtagName = ""
        }
        PublishCheckFollowManager.checkFollow(
            this, hashtagId, hashtagName, selectedHashtag.layout
        ) {
            uploadCover {
                coverUploading = false
                dismissProgressDialog()
            }
        }

    }

    /**
     * Reconfigured on each call but kept in networkDialog. Cancel sets status 4 when no auth
     * exists yet, so the label offers to start the upload. The other button opens the system
     * wireless settings.
     */
    private fun showNoConnectDialog() {
        if (networkDialog == null) {
            networkDialog = FLAlertDialogFragment()
        }
        networkDialog?.setPositiveButton(flipboard.cn.R.string.dialog_network_no_connect_button_cancel)
        networkDialog?.setNegativeButton(flipboard.cn.R.string.dialog_network_no_connect_button_setting)
        networkDialog?.setMessageRes(flipboard.cn.R.string.dialog_network_no_connect_content)
        networkDialog?.setDialogAdapter(object : FLDialogAdapter() {
            override fun onPositiveClick(dialog: DialogFragment) {
                if (videoAuth == null) {
                    setUploadStatus(4)
                }
                dialog.dismiss()
            }

            override fun onNegativeClick(fragment: DialogFragment) {
                super.onNegativeClick(fragment)
                startActivity(Intent(Settings.ACTION_WIRELESS_SETTINGS))
            }
        })

        networkDialog?.show(supportFragmentManager, "connect_hint")
    }

    /**
     * Builds a fresh dialog each time. Confirming starts the upload over mobile data without
     * another network check, and dismissing leaves the status as it was.
     */
    private fun showNoWifiDialog() {

        var noWifiDialog = FLAlertDialogFragment()
        noWifiDialog.setPositiveButton(flipboard.cn.R.string.dialog_network_no_wifi_button_confirm)
        noWifiDialog.setNegativeButton(flipboard.cn.R.string.dialog_network_no_wifi_button_cancel)
        noWifiDialog.setMessageRes(flipboard.cn.R.string.dialog_network_no_wifi_content)
        noWifiDialog.setDialogAdapter(object : FLDialogAdapter() {
            override fun onPositiveClick(dialog: DialogFragment) {
                //开始上传
                dialog.dismiss()
                createUploadVideo()
            }
        })

        noWifiDialog.show(supportFragmentManager, "wifi_hint")
    }

    /**
     * With no title, no body and no finished upload there is nothing worth keeping, so only
     * discard is offered. Discard in either dialog clears all six draft keys before finishing.
     */
    private fun showSaveDialog() {
        if (findViewById<EditText>(R.id.et_comments).text.isNullOrBlank()
            && findViewById<EditText>(R.id.et_title).text.isNullOrBlank()
            && !(videoData != null && findViewById<TextView>(R.id.tv_upload_status).tag == 1)
        ) {
            FLAlertDialog.Builder(this)
                .setMessage("是否放弃发布？")
                .setNegativeButton("取消") { _, _ -> }
                .setPositiveButton("确认") { _, _ ->
                    SharePreferencesUtils.putString(
                        this, "key_dynamic_video_comments", ""
                    )
                    SharePreferencesUtils.putObject(
                        this,
                        "key_dynamic_video_path",
                        null
                    )
                    SharePreferencesUtils.putObject(
                        this,
                        "key_dynamic_video_tag",
                        null
                    )
                    SharePreferencesUtils.putString(
                        this, "key_dynamic_video_title", ""
                    )
                    SharePreferencesUtils.putString(
                        this, "key_dynamic_video_auth", ""
                    )
                    SharePreferencesUtils.putBoolean(
                        this, "key_dynamic_video_original", false
                    )
                    finish()
                }.show()
            return
        }
        FLAlertDialog.Builder(this)
            .setMessage("将此次编辑保留？")
            .setNegativeButton("不保留") { _, _ ->
                SharePreferencesUtils.putString(
                    this, "key_dynamic_video_comments", ""
                )
                SharePreferencesUtils.putObject(
                    this,
                    "key_dynamic_video_path",
                    null
                )
                SharePreferencesUtils.putObject(
                    this,
                    "key_dynamic_video_tag",
                    null
                )
                SharePreferencesUtils.putString(
                    this, "key_dynamic_video_title", ""
                )
                SharePreferencesUtils.putString(
                    this, "key_dynamic_video_auth", ""
                )
                SharePreferencesUtils.putBoolean(
                    this, "key_dynamic_video_original", false
                )
                finish()
            }.setPositiveButton("保留") { _, _ ->
                SharePreferencesUtils.putString(
                    this, "key_dynamic_video_comments",
                    findViewById<EditText>(R.id.et_comments).text.toString()
                )
                // Keep saves the current field values, the video data and the full tag list.
                // onCreate later restores only the last tag from that list.
                SharePreferencesUtils.putObject(
                    this,
                    "key_dynamic_video_path",
                    videoData
                )
                SharePreferencesUtils.putObject(
                    this,
                    "key_dynamic_video_tag",
                    tagList
                )
                SharePreferencesUtils.putString(
                    this, "key_dynamic_video_title",
                    findViewById<EditText>(R.id.et_title).text.toString()
                )
                // The auth is saved only once it exists, so a restored draft with an auth is shown
                // as uploaded in onCreate; otherwise the key is cleared.
                if (videoAuth != null) {
                    SharePreferencesUtils.putObject(
                        this,
                        "key_dynamic_video_auth",
                        videoAuth
                    )
                } else {
                    SharePreferencesUtils.putString(this, "key_dynamic_video_auth", "")
                }
                SharePreferencesUtils.putBoolean(
                    this, "key_dynamic_video_original",
                    findViewById<SimpleSwichPreferenceView>(R.id.switch_original).isChecked()
                )
                finish()
            }.show()
    }

    /**
     * Not cancelable, so the user must choose. Confirm posts a refresh event and opens the current
     * user's profile, and cancel just finishes.
     */
    private fun showPublishResultDialog() {
        showAlertDialog(
            FLAlertDialog.Builder(this).setOnCancelListener { finish() }.setCancelable(false)
                .setMessage(getString(flipboard.cn.R.string.is_show_publish_progress)).setPositiveButton(
                    getString(flipboard.cn.R.string.button_confirm)
                ) { dialog, _ ->
                    dismissAlertDialog(dialog)
                    EventBus.getDefault().post(RefreshCircleListEvent(true))
                    ActivityUtil.showUserProfile(
                        this@PublishingVideoActivity, FlipboardManager.instance.currentUser.uid ?: "", "publishing"
                    )
                    finish()
                }.setNegativeButton(
                    getString(flipboard.cn.R.string.button_cancel)
                ) { dialog, _ ->
                    dismissAlertDialog(dialog)
                    finish()
                })
    }

    /**
     * If dismiss throws, the exception is printed and progressDialog keeps its reference.
     */
    override fun dismissProgressDialog() {
        try {
            progressDialog?.dismiss()
            progressDialog = null
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Only one cover upload and publish may be in flight, and the flag set here is cleared by the
     * caller's onComplete. With a custom cover, the picture is compressed and uploaded: the first
     * callback stores its URL in coverUrl and the second publishes. Without one, publishVideo runs
     * at once with the current coverUrl.
     */
    private fun uploadCover(onComplete: (() -> Unit)?) {
        if (coverUploading) {
            return
        }
        coverUploading = true
        if (!TextUtils.isEmpty(videoData?.coverPath)) {
            // The non-null assertion is reached only after the isEmpty check, so coverPath is
            // non-empty here.
            val uri = PathUtils.findMediaUri(this, videoData?.coverPath!!)
            CompressUploadPictureUtils.compressPicture(this, videoData?.coverPath, uri, {
                coverUrl = it
            }) {
                publishVideo {
                    onComplete?.invoke()
                }
            }
        } else {
            publishVideo {
                onComplete?.invoke()
            }
        }
    }

    /**
     * Sets the text, icon and an integer tag on tv_upload_status, and that tag acts as the upload
     * state: 0 error, 1 done, 2 uploading, 3 paused, 4 not started. Progress is zeroed for 0 and
     * 4, set to 100 for 1 and left alone for 2 and 3. Every call ends by re-evaluating the publish
     * button.
     */
    private fun setUploadStatus(status: Int) {
        findViewById<TextView>(R.id.tv_upload_status).visibility = View.VISIBLE
        when (status) {
            0 -> {
                findViewById<TextView>(R.id.tv_upload_status).setCompoundDrawables(null, null, null, null)
                findViewById<TextView>(R.id.tv_upload_status).setCompoundDrawablePadding(3)
                findViewById<TextView>(R.id.tv_upload_status).text = "上传出错"
                findViewById<TextView>(R.id.tv_upload_status).tag = 0
                findViewById<ProgressBar>(R.id.progress_bar).progress = 0
            }
            1 -> {
                findViewById<TextView>(R.id.tv_upload_status).setCompoundDrawables(null, null, null, null)
                findViewById<TextView>(R.id.tv_upload_status).text = "上传完成"
                findViewById<TextView>(R.id.tv_upload_status).tag = 1
                findViewById<ProgressBar>(R.id.progress_bar).progress = 100
            }
            2 -> {
                findViewById<TextView>(R.id.tv_upload_status).setCompoundDrawables(null, null, null, null)
                findViewById<TextView>(R.id.tv_upload_status).text = "上传中"
                findViewById<TextView>(R.id.tv_upload_status).tag = 2
            }
            // Paused and not-started states show the start icon. The label's click handler maps 3
            // to resume and 4 to a new upload.
            3 -> {
                val drawable =
                    resources.getDrawable(flipboard.cn.R.drawable.publishing_video_start_upload_icon)
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                findViewById<TextView>(R.id.tv_upload_status).setCompoundDrawables(drawable, null, null, null)
                findViewById<TextView>(R.id.tv_upload_status).setCompoundDrawablePadding(3)
                findViewById<TextView>(R.id.tv_upload_status).text = "暂停"
                findViewById<TextView>(R.id.tv_upload_status).tag = 3
            }
            4 -> {
                val drawable =
                    resources.getDrawable(flipboard.cn.R.drawable.publishing_video_start_upload_icon)
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                findViewById<TextView>(R.id.tv_upload_status).setCompoundDrawables(drawable, null, null, null)
                findViewById<TextView>(R.id.tv_upload_status).setCompoundDrawablePadding(3)
                findViewById<TextView>(R.id.tv_upload_status).text = "开始上传"
                findViewById<TextView>(R.id.tv_upload_status).tag = 4
                findViewById<ProgressBar>(R.id.progress_bar).progress = 0
            }
        }
        updatePublishButton()
    }

    private fun refreshTagList() {
        tagAdapter.notifyDataSetChanged()
    }

    /**
     * The awaiting check runs for whichever result comes first. A non-OK result while the initial
     * video pick is pending finishes the screen, and any other result clears the flag.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (awaitingVideoPick && resultCode != Activity.RESULT_OK) {
            /*
            这个界面没有其他内容，如果没有选择视频直接finish
             */
            finish()
        } else {
            awaitingVideoPick = false
        }

        // A circle result without a hashtag extra falls back to a NOT_SHARE_COMMENT placeholder,
        // which keeps publishing disabled.
        if (requestCode == REQUEST_CODE_CHOOSE_CIRCLE && resultCode == Activity.RESULT_OK) {
            selectedHashtag =
                data?.getParcelableExtra("result_intent_hashtag")
                    ?: Hashtag(resultType = ListHashtagsResponse.ResultType.NOT_SHARE_COMMENT)
            findViewById<DynamicPictureSelectHashTagView>(R.id.dynamic_select_hashtag).hashTag = selectedHashtag
            updatePublishButton()
        }

        when (requestCode) {
            2 -> {
                // Only the last path/uri pair is kept, and with maxSelectable 1 there is just one.
                // A new pick builds fresh VideoData with empty cover fields, which drops any
                // earlier custom cover. It then loads the frame at 1,000,000 microseconds (one
                // second) as the preview and starts the network check and upload.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val paths = Matisse.obtainPathResult(data)
                    val outPath = Matisse.obtainResult(data)
                    if (paths?.isNotEmpty() == true && outPath?.isNotEmpty() == true) {
                        for (index in 0 until minOf(paths.size, outPath.size)) {
                            videoData = VideoData(paths[index], outPath[index].toString(), "", "")
                        }
                    }
                    videoData?.let {
                        Glide.with(this).applyDefaultRequestOptions(
                            RequestOptions().frame(1000L * 1000)
                        ).asBitmap().load(it.path).into(coverTarget)
                        findViewById<ImageView>(R.id.iv_add_video).visibility = View.GONE
                        findViewById<RelativeLayout>(R.id.fyt_video).visibility = View.VISIBLE

                        findViewById<TextView>(R.id.tv_update_cover).visibility = View.VISIBLE
                        checkNetworkAndUpload()
                    }
                    updatePublishButton()
                }
            }
            4 -> {
                // Cover results apply only when a video exists. The chosen image goes into the
                // preview directly, without the frame sizing done in coverTarget.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val paths = Matisse.obtainPathResult(data)
                    val outPath = Matisse.obtainResult(data)
                    if (paths?.isNotEmpty() == true && outPath?.isNotEmpty() == true) {
                        for (index in 0 until minOf(paths.size, outPath.size)) {
                            videoData?.coverPath = paths[index]
                            videoData?.coverPathId = outPath[index].toString()
                        }
                    }
                    videoData?.let {
                        Glide.with(this).load(it.coverPath)
                            .into(findViewById<ImageView>(R.id.iv_picture))
                    }

                }
            }
            // Request code 3 equals REQUEST_CODE_CHOOSE_TAG. A missing tag extra yields an empty
            // tag.
            3 -> {
                if (resultCode == Activity.RESULT_OK) {
                    setChoiceTag(data?.getStringExtra("result_intent_tag") ?: "")

                }
            }

        }
    }

    /**
     * Text watchers are attached before the draft is restored, so the restoring setText calls also
     * run them. The video picker opens near the end, and only when no draft video exists.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtil.setTransparent(this)
        setContentView(flipboard.cn.R.layout.activity_publishing_video)

        LetterSpacingUtils.applyLetterSpacing(findViewById<EditText>(R.id.et_comments))
        navFrom = intent.getStringExtra("intent_nav_from") ?: ""
        usageContext = intent.getStringExtra("intent_usage_context") ?: ""
        findViewById<FrameLayout>(R.id.fl_back).setOnClickListener {
            showSaveDialog()
        }

        /*
        设置帖子内容输入框字符监听
         */
        findViewById<EditText>(R.id.et_comments).addTextChangedListener(commentWordNumTextWatcher)
        findViewById<EditText>(R.id.et_comments).addTextChangedListener(checkPublishTextWatcher)
        findViewById<EditText>(R.id.et_title).addTextChangedListener(titleNumTextWatcher)

        findViewById<DynamicPictureSelectHashTagView>(R.id.dynamic_select_hashtag).hashTag = selectedHashtag
        //判断原创引导
        if (!SharePreferencesUtils.getBoolean(this, "key_original_already_show", false)) {
            findViewById<LinearLayout>(R.id.lyt_original_video).isClickable = true
            findViewById<LinearLayout>(R.id.lyt_original_video).isFocusable = true
            findViewById<SimpleSwichPreferenceView>(R.id.switch_original).isClickable = false
            findViewById<LinearLayout>(R.id.lyt_original_video).setOnClickListener {
                FLAlertDialog.Builder(this).setTitle(resources.getString(flipboard.cn.R.string.original_tip_dialog_title))
                    .setNegativeButton(resources.getString(flipboard.cn.R.string.original_tip_dialog_done))
                    { i: DialogInterface, _: Int ->
                        dismissAlertDialog(i)
                        findViewById<SimpleSwichPreferenceView>(R.id.switch_original).setChecked(true)
                    }.setOnDismissListener {
                        findViewById<LinearLayout>(R.id.lyt_original_video).isClickable = false
                        findViewById<LinearLayout>(R.id.lyt_original_video).isFocusable = false

                        findViewById<LinearLayout>(R.id.lyt_original_video).setOnClickListener(null)

                        findViewById<SimpleSwichPreferenceView>(R.id.switch_original).isClickable = true
                        SharePreferencesUtils.putBoolean(
                            this,
                            "key_original_already_show",
                            true
                        )
                    }
                    .setMessage(resources.getString(flipboard.cn.R.string.original_tip_dialog_message)).show()
            }
        }


        /*
        点击发布
         */
        RxView.clicks(findViewById<TextView>(R.id.tv_publish)).throttleFirst(2, TimeUnit.SECONDS)
            .subscribe({
                // Taps are throttled to the first in each 2 seconds. isSelected is the readiness
                // flag from updatePublishButton. When it is set, the publish path runs only if the
                // NOPOST setting's expiry lies in the past; otherwise the mute dialog shows the
                // expiry time.
                if (findViewById<TextView>(R.id.tv_publish).isSelected) {
                    /*
                    按钮可点击
                     */
                    val setting =
                        PermissionManager.permissionData.instance.permission.NOPOST_SETTING
                    if (setting != null) {
                        if (setting.expiredAt < System.currentTimeMillis()) {
                            showCheckFollowDialog()
                        } else {
                            showMuteDialog(this@PublishingVideoActivity,
                                setting.expiredAt, true
                            )
                        }
                    }

                } else {
                    // When not ready, hints come in the order text, then hashtag, then video, one
                    // per tap.
                    val content = findViewById<EditText>(R.id.et_title).text.toString()
                    val topic = findViewById<EditText>(R.id.et_comments).text.toString()
                    if (content.isBlank() && topic.isBlank()) {
                        FLToast.showInfo(this, "请输入文字内容")
                        return@subscribe
                    }
                    if (selectedHashtag.resultType != ListHashtagsResponse.ResultType.HASHTAG) {
                        FLToast.showInfo(this, "请选择发布小馆")
                    } else if (videoData == null) {
                        FLToast.showInfo(this, "请选择发布视频")
                    }
                }
            }, {
                it.printStackTrace()
            })
        // The circle picker's result comes back under REQUEST_CODE_CHOOSE_CIRCLE.
        findViewById<DynamicPictureSelectHashTagView>(R.id.dynamic_select_hashtag).setOnClickListener {
            ActivityUtil.startHashtagSelectForResult(
                this, REQUEST_CODE_CHOOSE_CIRCLE,
                requestFrom = "post",
                publishType = "video"
            )
        }


        // Restores the draft body and title with the cursor at the end, setting the counters
        // explicitly.
        var dynamicPublishComments =
            SharePreferencesUtils.getString(this, "key_dynamic_video_comments", "")
        if (!dynamicPublishComments.isNullOrBlank()) {
            findViewById<EditText>(R.id.et_comments).setText(dynamicPublishComments)
            findViewById<EditText>(R.id.et_comments).setSelection(findViewById<EditText>(R.id.et_comments).text.length)
            findViewById<TextView>(R.id.tv_word_num).text =
                "${dynamicPublishComments.count()}/500"
        }

        var dynamicPublishTitle =
            SharePreferencesUtils.getString(this, "key_dynamic_video_title", "")
        if (!dynamicPublishTitle.isNullOrBlank()) {
            findViewById<EditText>(R.id.et_title).setText(dynamicPublishTitle)
            findViewById<EditText>(R.id.et_title).setSelection(findViewById<EditText>(R.id.et_title).text.length)
            findViewById<TextView>(R.id.tv_title_num).text =
                "${dynamicPublishTitle.count()}"
        }

        findViewById<SimpleSwichPreferenceView>(R.id.switch_original).setTextSize(10f)
        findViewById<SimpleSwichPreferenceView>(R.id.switch_original).setTextLetterSpacing(0.071f)
        findViewById<SimpleSwichPreferenceView>(R.id.switch_original).setTextGravity(Gravity.END)
        findViewById<SimpleSwichPreferenceView>(R.id.switch_original).resetTypeface()
        findViewById<SimpleSwichPreferenceView>(R.id.switch_original).setText(UserInfoManager.copyright)
        findViewById<SimpleSwichPreferenceView>(R.id.switch_original).setChecked(
            SharePreferencesUtils.getBoolean(
                this, "key_dynamic_video_original", false
            )
        )

        // An intent hashtag overrides the default selection, and later circle results can still
        // replace it.
        intentHashtag = intent?.getParcelableExtra("intent_hash_tag")
        if (intentHashtag != null) {
            selectedHashtag = intentHashtag!!
            findViewById<DynamicPictureSelectHashTagView>(R.id.dynamic_select_hashtag).hashTag = selectedHashtag
        }
        // Binds the client to uploadCallback here, so every upload event is routed to that object.
        uploadClient = VODUploadClientImpl(applicationContext)
        uploadClient?.init(uploadCallback)
        // The draft video and auth come back together, and the pair decides whether the restored
        // status is done or not started.
        videoData = SharePreferencesUtils.getObject(this, "key_dynamic_video_path", null)
        videoAuth = SharePreferencesUtils.getObject(this, "key_dynamic_video_auth", null)
        videoData?.let {
            Glide.with(this).applyDefaultRequestOptions(
                RequestOptions().frame(1000L * 1000)
            ).asBitmap().load(it.path).into(coverTarget)
            if (!TextUtils.isEmpty(it.coverPath)) {
                Glide.with(this).load(it.coverPath)
                    .into(findViewById<ImageView>(R.id.iv_picture))
            }
            // A restored draft with a saved auth is treated as fully uploaded; without an auth it
            // shows "start upload", so tapping the label starts the upload.
            if (videoAuth != null) {
                setUploadStatus(1)
            } else if (!TextUtils.isEmpty(it.path)) {
                setUploadStatus(4)
            }
            findViewById<ImageView>(R.id.iv_add_video).visibility = View.GONE
            findViewById<TextView>(R.id.tv_upload_status).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.fyt_video).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_update_cover).visibility = View.VISIBLE
        }

        /*
        话题
         */
        findViewById<FlowLayout>(R.id.fyt_tag_list).setAdapter(tagAdapter)
        val choiceTag = intent?.getStringExtra("intent_choice_tag")
        val tagFirst = RegexUtil.getFirstTag(choiceTag)
        // Only the last saved tag is restored, and a tag passed in the intent then replaces it
        // through setChoiceTag.
        SharePreferencesUtils.getObject<ArrayList<TagData>?>(this, "key_dynamic_video_tag", null)
            ?.takeIf { it.isNotEmpty() }?.apply {
                last()?.let { tagList.add(it) }
            }
        if (!TextUtils.isEmpty(tagFirst)) {
            setChoiceTag(tagFirst!!)
        }
        // Prompt and list visibility follow whether any tag survived the restore.
        if (tagList.size < 1) {
            findViewById<LinearLayout>(R.id.lyt_choice_tag).visible()
            findViewById<FlowLayout>(R.id.fyt_tag_list).invisible()
            findViewById<View>(R.id.view_tag).visible()
        } else {
            findViewById<FlowLayout>(R.id.fyt_tag_list).visible()
            findViewById<LinearLayout>(R.id.lyt_choice_tag).invisible()
            findViewById<View>(R.id.view_tag).invisible()
        }
        refreshTagList()
        findViewById<LinearLayout>(R.id.lyt_choice_tag).setOnClickListener {
            ActivityUtil.startTagSearchForResult(this, REQUEST_CODE_CHOOSE_TAG)
        }
        //没有选择的视频进入选择视频回到,取消则finish
        if (videoData == null) {
            // The picker opens with awaitingVideoPick set, so cancelling it closes the screen.
            awaitingVideoPick = true
            openVideoPicker(true)
        }
        updatePublishButton()

        // Re-picks after a deletion. awaitingVideoPick is not set here, so cancelling keeps the
        // screen open.
        findViewById<ImageView>(R.id.iv_add_video).setOnClickListener {
            openVideoPicker(true)
        }

        // Deleting stops an active upload and drops both the video and the auth. The status label
        // is hidden, its text is reset and the progress bar is zeroed.
        findViewById<ImageView>(R.id.iv_delete_video).setOnClickListener {
            if (uploading) {
                uploadClient?.stop()
                uploading = false
            }
            videoData = null
            videoAuth = null
            findViewById<ImageView>(R.id.iv_add_video).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_upload_status).text = "上传中"
            findViewById<TextView>(R.id.tv_upload_status).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.fyt_video).visibility = View.GONE
            findViewById<TextView>(R.id.tv_update_cover).visibility = View.GONE
            findViewById<ProgressBar>(R.id.progress_bar).progress = 0
            findViewById<RelativeLayout>(R.id.fyt_video).invalidate()
        }

        findViewById<ImageView>(R.id.iv_picture).setOnClickListener {
            ActivityUtil.startVideoPreview(this, videoData, 1)
        }
        // With no custom cover, the tap goes straight to the image picker. Otherwise a bottom
        // sheet offers replace or delete, and delete clears both cover fields and reloads the
        // one-second video frame as the preview.
        findViewById<TextView>(R.id.tv_update_cover).setOnClickListener {
            if (TextUtils.isEmpty(videoData?.coverPath)) {
                openImagePicker()
                return@setOnClickListener
            }
            var view = BottomUpdateCoverView(this) { updateType ->
                bottomSheetLayout?.dismissSheet()
                when (updateType) {
                    BottomUpdateCoverViewItemType.UPDATE -> {
                        openImagePicker()
                    }
                    BottomUpdateCoverViewItemType.DELETE -> {
                        videoData?.coverPath = ""
                        videoData?.coverPathId = ""
                        videoData?.let {
                            Glide.with(this).applyDefaultRequestOptions(
                                RequestOptions().frame(1000L * 1000)
                            ).asBitmap().load(it.path).into(coverTarget)
                        }

                    }
                    else -> {

                    }
                }

            }
            bottomSheetLayout?.showWithSheetView(view)
        }
        // Tap behaviour follows the tag written by setUploadStatus. Error or not started runs the
        // network check and upload, uploading pauses, and paused resumes; done does nothing.
        findViewById<TextView>(R.id.tv_upload_status).setOnClickListener {
            val tag = it.tag
            if (tag == 0 || tag == 4) {
                checkNetworkAndUpload()
            } else if (tag == 2) {
                uploadClient?.pause()
                setUploadStatus(3)
            } else if (tag == 3) {
                uploadClient?.resume()
                setUploadStatus(2)
            }
        }
    }

    /**
     * Tears down what onCreate and onStart set up: the text watchers, the network registration,
     * the timeout timer and the upload client, which is stopped.
     */
    override fun onDestroy() {
        super.onDestroy()
        findViewById<EditText>(R.id.et_comments).removeTextChangedListener(commentWordNumTextWatcher)
        findViewById<EditText>(R.id.et_comments).removeTextChangedListener(checkPublishTextWatcher)
        findViewById<EditText>(R.id.et_title).removeTextChangedListener(titleNumTextWatcher)
        NetWorkMonitorManager.getInstance().unregister(this)
        uploadTimeoutTimer.cancel()
        uploadClient?.stop()
    }

    /**
     * Registration made here is undone in onDestroy.
     */
    override fun onStart() {
        super.onStart()
        NetWorkMonitorManager.getInstance().register(this)

    }

    /**
     * Back goes through the same save-or-discard dialog as the fl_back button.
     */
    override fun onBackPressed() {
        showSaveDialog()
    }

    companion object {
        /**
         * The circle picker uses this code. Tag search uses the code below, which onActivityResult
         * matches as a literal 3, and the video and cover pickers use the literal codes 2 and 4.
         */
        private const val REQUEST_CODE_CHOOSE_CIRCLE = 0
        private const val REQUEST_CODE_CHOOSE_TAG = 3
    }
}
