/*
 * Lets the user write a comment about an article, attach a hashtag and publish both as a status
 * post. Launch extras supply the article data, hashtag, navigation source and usage context, with
 * defaults when the article or hashtag is absent. The article card uses either a picture layout or
 * a text-only layout, depending on whether an image URL is present. Two text watchers keep a
 * character counter and the publish button's selected state in step with the comment, and
 * publishing happens only while the button is selected. Results from the account screen (request
 * 222) reload the avatar, and results from the hashtag picker (request 111) rebind the hashtag or
 * may close the screen.
 */
package flipboard.activities

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bytedance.applog.tracker.Tracker
import flipboard.app.R
import flipboard.gui.FLToast
import flipboard.gui.dialog.FLDialogFragment
import flipboard.gui.dialog.FLProgressDialogFragment
import flipboard.model.Hashtag
import flipboard.model.getDefaultHashTag
import flipboard.model.flapresponse.FlipboardBaseResponse
import flipboard.service.FlapClient
import flipboard.service.FlipboardManager
import flipboard.util.ActivityUtil
import flipboard.util.gone
import flipboard.util.visible
import flipboard.util.Load
import flipboard.util.PublishCheckFollowManager
import flipboard.util.UsageEventUtils
import rx.functions.Action0
import rx.functions.Action1
import rx.Subscription

class PublishingDynamicsInnerActivity: FlipboardActivity() {

    /**
     * Replaced whenever the picker returns a hashtag; bindHashtagView and the publish button both
     * read the current value.
     */
    lateinit var hashtag: Hashtag
    lateinit var articleData: PublishDynamicsInnerAricleData
    /**
     * When true, the picker opens at start and cancelling it closes this screen; a successful pick
     * resets it, so later cancels leave the screen open.
     */
    var needOpenHashTag = false
    private var navFrom = ""
    /**
     * Kept so onDestroy can unsubscribe a publish request that is still running.
     */
    private var publishSubscription: Subscription? = null
    var usageContext = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(flipboard.cn.R.layout.activity_publishing_dynamic_inner)

        navFrom = intent.getStringExtra("intent_nav_from").toString()
        usageContext = intent.getStringExtra("intent_usage_context").toString()
        hashtag = intent.getParcelableExtra<Hashtag>("intent_hash_tag")?: getDefaultHashTag()
        // A missing extra falls back to an empty PublishDynamicsInnerAricleData, so the reads of
        // title, image URL, publisher name and source URL below always have an object.
        articleData = intent.getSerializableExtra("intent_publish_dynamics_article") as PublishDynamicsInnerAricleData?: PublishDynamicsInnerAricleData()
        needOpenHashTag = intent.getBooleanExtra("intent_is_need_open_hash_tag", false)

        findViewById<FrameLayout>(R.id.fl_back).setOnClickListener {
            Tracker.onClick(it)
            finish()
        }

        loadUserAvatar()

        findViewById<RelativeLayout>(R.id.vg_user_info).setOnClickListener {
            Tracker.onClick(it)
            val intent = Intent(this, UpdateAccountActivity::class.java)
            // Request code 222 is matched in onActivityResult, which reloads the avatar and
            // nickname after the account screen closes.
            startActivityForResult(intent, 222)
        }
        bindHashtagView()
        findViewById<RelativeLayout>(R.id.vg_hashtag).setOnClickListener {
            Tracker.onClick(it)
            // Request code 111 routes the picked hashtag back through onActivityResult.
            ActivityUtil.openHashtagSelect(this, 111, "share")
        }

        // A nonblank image URL selects the picture layout; in either layout the publisher name
        // view is hidden when the name is blank.
        if (!articleData.imageUrl.isNullOrBlank()) {
            findViewById<RelativeLayout>(R.id.vg_picture).visible()
            findViewById<FrameLayout>(R.id.vg_no_picture).gone()
            findViewById<TextView>(R.id.tv_title).setText(articleData.title)
            if (!articleData.publisherName.isNullOrBlank()) {
                findViewById<TextView>(R.id.tv_publisher_name_picture).visible()
                findViewById<TextView>(R.id.tv_publisher_name_picture).setText(articleData.publisherName)
            }else {
                findViewById<TextView>(R.id.tv_publisher_name_picture).gone()
            }
            Load.with(this).load(articleData.imageUrl)
                .placeholder(flipboard.cn.R.color.lightgray_background)
                .into(findViewById<ImageView>(R.id.iv_picture))
        }else {
            findViewById<FrameLayout>(R.id.vg_no_picture).visible()
            findViewById<RelativeLayout>(R.id.vg_picture).gone()
            findViewById<TextView>(R.id.tv_title_no_picture).setText(articleData.title)
            if (!articleData.publisherName.isNullOrBlank()) {
                findViewById<TextView>(R.id.tv_publisher_name_no_picture).visible()
                findViewById<TextView>(R.id.tv_publisher_name_no_picture).setText(articleData.publisherName)
            }else {
                findViewById<TextView>(R.id.tv_publisher_name_no_picture).gone()
            }
        }

        findViewById<EditText>(R.id.et_comments).addTextChangedListener(commentWordNumTextWatcher)
        findViewById<EditText>(R.id.et_comments).addTextChangedListener(checkPublishTextWatcher)
        findViewById<TextView>(R.id.tv_publish).setOnClickListener {
            Tracker.onClick(it)
            if (findViewById<TextView>(R.id.tv_publish).isSelected) {
                // The comment text is read inside the callback, so it is whatever the field holds
                // when checkFollowHashtag invokes the callback, not when the button was tapped.
                PublishCheckFollowManager.checkFollowHashtag(this, hashtag.hashtagId, hashtag.displayName, hashtag.layout) {
                    publishDynamics(articleData.sourceUrl?:"", findViewById<EditText>(R.id.et_comments).text.toString(), hashtag.hashtagId, hashtag.displayName)
                }
            }else {
                // An unselected button means the comment is too short, so the tap only shows a
                // toast.
                FLToast.showFailureToast(this, "多说两句？（至少6个字）")
            }
        }

        // Run once here because the watchers fire only on later text changes; with an empty
        // comment the button starts unselected.
        updatePublishButtonState()

        if (needOpenHashTag) {
            // The picker is opened after all views and listeners are set up, so a result can be
            // handled against a fully bound screen.
            ActivityUtil.openHashtagSelect(this, 111, "share")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unsubscribing stops the publish callbacks from showing toasts or opening screens for a
        // destroyed activity.
        publishSubscription?.unsubscribe()
        findViewById<EditText>(R.id.et_comments).removeTextChangedListener(commentWordNumTextWatcher)
        findViewById<EditText>(R.id.et_comments).removeTextChangedListener(checkPublishTextWatcher)
    }

    /**
     * Refreshes the logo, name and description from the current hashtag; called at start and again
     * after each successful pick.
     */
    fun bindHashtagView() {
        // A logo with a nonzero local resource id and no image URL uses that drawable; otherwise the
        // logo is loaded from the image URL.
        if (hashtag.logoImage.isNullOrBlank() && hashtag.logoImageId != 0) {
            findViewById<ImageView>(R.id.iv_hashtag_logo).setImageResource(hashtag.logoImageId)
        }else {
            Load.with(this).load(hashtag.logoImage)
                .into(findViewById<ImageView>(R.id.iv_hashtag_logo))
        }
        findViewById<TextView>(R.id.tv_hashtag_name).setText(hashtag.displayName)
        findViewById<TextView>(R.id.tv_hashtag_description).setText(hashtag.description)
    }

    fun loadUserAvatar() {
        val user = FlipboardManager.instance.user
        // With no account of that type, nothing is changed and the layout's own avatar and
        // nickname stay.
        user.findAccount("flipboard")?.let {
            var avatarUrl = it.getAvatarUrl()
            if (avatarUrl != null) {
                Load.with(this).placeholder(flipboard.cn.R.drawable.avatar_default_rectangle).load(avatarUrl).into(findViewById<ImageView>(R.id.iv_my_avatar))
            }else {
                findViewById<ImageView>(R.id.iv_my_avatar)?.setImageResource(flipboard.cn.R.drawable.avatar_default_rectangle)
            }
            findViewById<TextView>(R.id.tv_my_nickname).setText(it.name)
        }
    }

    fun showUploadProgress() {
        // Neither the dismiss button nor an outside touch closes this dialog, so only
        // dismissUploadProgress removes it, finding it by the same tag.
        val progressDialog = FLProgressDialogFragment()
        progressDialog.setDismissButtonEnabled(false)
        progressDialog.setMessage("上传中...")
        progressDialog.setCanceledOnTouchOutside(false)
        progressDialog.show(supportFragmentManager, "uploading_picture_progress")
    }

    fun dismissUploadProgress() {
        // Any exception thrown while looking up or dismissing the dialog is only printed and does
        // not reach the publish callbacks.
        try {
            ((supportFragmentManager?.findFragmentByTag("uploading_picture_progress")) as? FLDialogFragment)?.dismiss()
        }catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * An account whose avatar URL is blank gets a toast asking to change avatar and nickname and
     * returns before any progress dialog or request. Otherwise it shows the progress dialog and
     * posts the status with the given URL, comment and hashtag id.
     */
    fun publishDynamics(url: String, mind: String, hashtagId: String, hashtagName: String) {
        val user = FlipboardManager.instance.user
        user.findAccount("flipboard")?.let {
            if (it.getAvatarUrl().isNullOrBlank()) {
                FLToast.showSuccessToast(this, getString(flipboard.cn.R.string.please_change_avatar_nickname))
                return

            }
        }
        showUploadProgress()
        // doOnTerminate runs whether the stream completes or fails, so the progress dialog is
        // dismissed on both paths.
        publishSubscription = FlapClient.postSimpleUserStatus(url, mind, hashtagId, "").doOnTerminate(object : Action0 {
            override fun call() {
                dismissUploadProgress()
            }
        }).subscribe(object : Action1<FlipboardBaseResponse> {
            override fun call(t: FlipboardBaseResponse) {
                if (t.success) {
                    FLToast.showSuccessToast(this@PublishingDynamicsInnerActivity, getString(flipboard.cn.R.string.publish_mind_success))
                    // The hashtag name is passed only to this usage event; the request above sends
                    // the hashtag id alone.
                    UsageEventUtils.logPostPublish(null, hashtagId, hashtagName, "article", null, null,
                        usageContext, false, null)
                    // After a successful post, the current user's profile is opened, with a
                    // missing uid passed as an empty string.
                    ActivityUtil.openBigVProfile(this@PublishingDynamicsInnerActivity, FlipboardManager.instance.user.uid?: "", "publishing")
                } else {
                    // A response without success shows the server's own displaymessage instead of
                    // a fixed text.
                    FLToast.showFailureToast(this@PublishingDynamicsInnerActivity, t.displaymessage)
                }
            }
        }, object : Action1<Throwable> {
            override fun call(t: Throwable) {
                FLToast.showFailureToast(this@PublishingDynamicsInnerActivity, "发布失败，请稍后重试")
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 222) {
            loadUserAvatar()
        }else if (requestCode == 111) {
            if (resultCode == RESULT_OK) {
                needOpenHashTag = false
                // A result without the hashtag extra falls back to the default hashtag rather than
                // keeping the previous one.
                hashtag = data?.getParcelableExtra<Hashtag>("result_intent_hashtag") ?: getDefaultHashTag()
                bindHashtagView()
            }else {
                // Cancelling only closes the screen while the picker was opened automatically and
                // nothing has been picked yet.
                if (needOpenHashTag) {
                    finish()
                }
            }
        }
    }

    fun updatePublishButtonState() {
        // Selected only for more than 5 characters that are not all blank; e.g. 5 characters stay
        // unselected, while 6 characters with at least one non-blank are selected.
        if (findViewById<EditText>(R.id.et_comments).text.isNullOrBlank() || findViewById<EditText>(R.id.et_comments).text.length <= 5) {
            findViewById<TextView>(R.id.tv_publish).isSelected = false
        }else {
            findViewById<TextView>(R.id.tv_publish).isSelected = true
        }
    }

    /**
     * Re-evaluates the publish button after every edit, so its selected state always matches the
     * current comment.
     */
    val checkPublishTextWatcher = object : TextWatcher {
        override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

        }

        override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

        }

        override fun afterTextChanged(p0: Editable?) {
            updatePublishButtonState()
        }
    }

    val commentWordNumTextWatcher = object : TextWatcher {
        override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

        }

        override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

        }

        override fun afterTextChanged(p0: Editable?) {
            val wordNum: String = p0.toString()
            // Shows the current length against 500, e.g. "12/500"; this watcher only displays the
            // count and does not cut the text.
            findViewById<TextView>(R.id.tv_word_num).setText("${wordNum.length}/500")
        }
    }

    override fun getPageName(): String {
        return "PublishingDynamicsInnerActivity"
    }

    companion object
}
