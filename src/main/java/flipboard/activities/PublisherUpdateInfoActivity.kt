/*
 * Presents a form for a publisher's logo, cover, name, description, media type, content source,
 * category and contact details, optionally prefilled from a Sheet passed in the intent, and sends
 * it as a Sheet through FlapClient.updatePublisherInfo2. Each text watcher, source radio click and
 * picker result calls updateSubmitState, which marks the submit view as selected only when the
 * required fields are filled. The throttled click handler acts only in that selected state.
 * Submission is a chain: uploadLogo compresses and uploads the first picked logo, its completion
 * runs uploadCover, and that completion runs submitPublisherInfo, which reads the form plus the
 * logoUrl and coverUrl fields set along the way. Picked image paths come back through
 * onActivityResult, keyed by request code 1001 for the logo and 1002 for the cover.
 */
package flipboard.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView

import com.jakewharton.rxbinding.view.RxView
import com.leo.matisse.Glide4Engine
import com.ralrafen.entity.CaptureStrategy

import flipboard.app.R
import flipboard.gui.FLToast
import flipboard.model.ContentSource
import flipboard.model.Sheet
import flipboard.service.FlapClient
import flipboard.util.ActivityUtil
import flipboard.util.CompressUploadPictureUtils
import flipboard.util.Load
import flipboard.util.PathUtils
import flipboard.util.isNotNullOrEmpty

import java.util.concurrent.TimeUnit

import matisse.model.GifSizeFilter
import matisse.mymatisse.Matisse
import matisse.mymatisse.MimeTypeManager
import matisse.mymatisse.utils.Platform

class PublisherUpdateInfoActivity : FlipboardActivity() {
    /**
     * Paths of the picked logo. onLogoPicked replaces the list wholesale, and bindSheet seeds it
     * with the existing logo. Only element 0 is shown or uploaded, and a non-empty list is one of
     * the conditions for enabling submit.
     */
    private var selectedLogoPaths = ArrayList<String>()
    /**
     * Same role as selectedLogoPaths, for the cover image.
     */
    private var selectedCoverPaths = ArrayList<String>()
    /**
     * Maps each spinner label to the category code sent to the server. mapOf keeps insertion
     * order, so the spinner lists labels in this order and map indexes equal spinner positions.
     * For example, code "finance" is the third entry, at position 2.
     */
    private val categoryCodes: Map<String, String> = mapOf(
        "新闻时事" to "news",
        "科技与科学" to "technology",
        "商业与财经" to "finance",
        "时尚与娱乐" to "lady",
        "生活与家居" to "life",
        "艺术与文化" to "arts",
        "电影与音乐" to "moviemusic",
        "旅行" to "travel",
        "体育与健身" to "sports",
        "设计与美图" to "designing",
        "购物" to "shopping",
        "汽车" to "automobile",
        "美食" to "food",
        "英文媒体" to "overseaspress"
    )

    /**
     * Server URLs sent with the form for logo and cover. They stay empty until bindSheet copies
     * the sheet's existing values or an upload callback stores a new URL.
     */
    private var logoUrl = ""
    private var coverUrl = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(flipboard.cn.R.layout.fragment_publish_update_info)

        // Copies the keys in map order, so spinner position i matches the i-th map entry.
        val categories = mutableListOf<String>()
        categoryCodes.keys.mapTo(categories) { it }
        val arrayAdapter = ArrayAdapter(this, flipboard.cn.R.layout.publisher_spinner_layout, categories)
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        findViewById<Spinner>(R.id.spinner_category).adapter = arrayAdapter

        // A sheet is present when an existing publisher is edited. bindSheet runs before the text
        // watchers are attached below, so its setText calls neither toggle tips nor recompute the
        // submit state.
        val sheet: Sheet? = intent.getParcelableExtra("intent_sheet_data")
        if (sheet != null) {
            bindSheet(sheet)
        }

        // Computes the initial submit state once for the prefilled or empty form. With no sheet
        // the image lists are empty, so submit starts unselected.
        updateSubmitState()

        findViewById<TextView>(R.id.tv_publisher_join_tip1).text = Html.fromHtml(resources.getString(flipboard.cn.R.string.publisher_join_tip1))
        findViewById<TextView>(R.id.tv_publisher_join_rss_tip).text = Html.fromHtml(resources.getString(flipboard.cn.R.string.publisher_join_rss_tip))
        // Tapping the RSS tip opens a web page inside the app through AgentWebViewActivity.
        findViewById<TextView>(R.id.tv_publisher_join_rss_tip).setOnClickListener {
            startActivity(
                AgentWebViewActivity.createIntent(
                    this,
                    "https://www.newsapp.example/rss-pub",
                    "",
                    true
                )
            )
        }

        findViewById<FrameLayout>(R.id.fyt_back).setOnClickListener {
            finish()
        }

        // The head image, the cover add button and the cover preview all open a picker. The cover
        // has two entry points because the add button is hidden once a cover preview is shown.
        findViewById<ImageView>(R.id.iv_publisher_head).setOnClickListener {
            pickLogoImages()
        }

        findViewById<ImageView>(R.id.iv_publisher_cover_add).setOnClickListener {
            pickCoverImages()
        }

        findViewById<ImageView>(R.id.iv_publisher_cover).setOnClickListener {
            pickCoverImages()
        }

        // Swaps which source panel is visible. The chosen source decides whether the wechat id is
        // required, so the submit state is recomputed.
        findViewById<RadioButton>(R.id.rb_wechat).setOnClickListener {
            findViewById<LinearLayout>(R.id.lyt_wechat_sheet).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.ryt_rss_sheet).visibility = View.GONE
            updateSubmitState()
        }

        findViewById<RadioButton>(R.id.rb_rss).setOnClickListener {
            findViewById<LinearLayout>(R.id.lyt_wechat_sheet).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.ryt_rss_sheet).visibility = View.VISIBLE
            updateSubmitState()
        }

        // throttleFirst passes the first tap and drops further taps for 2 seconds, so a double tap
        // does not start two upload chains. The selected state set by updateSubmitState serves as
        // the enabled flag, and taps while unselected do nothing. Stream errors are only printed.
        RxView.clicks(findViewById<TextView>(R.id.tv_submit_sheet))
            .throttleFirst(2, TimeUnit.SECONDS)
            .subscribe(
                {
                    if (findViewById<TextView>(R.id.tv_submit_sheet).isSelected) {
                        uploadLogo()
                    }
                },
                { it.printStackTrace() }
            )

        // Each watcher recomputes the submit state and toggles its field's tip. onDestroy removes
        // them again.
        findViewById<EditText>(R.id.edt_publisher_name).addTextChangedListener(publisherNameWatcher)
        findViewById<EditText>(R.id.edt_publisher_desc).addTextChangedListener(publisherDescWatcher)
        findViewById<EditText>(R.id.edt_wechat_id).addTextChangedListener(wechatIdWatcher)
        findViewById<EditText>(R.id.edt_contacts_name).addTextChangedListener(contactsNameWatcher)
        findViewById<EditText>(R.id.edt_contacts_phone).addTextChangedListener(contactsPhoneWatcher)
        findViewById<EditText>(R.id.edt_contacts_wechat).addTextChangedListener(contactsWechatWatcher)
    }

    /**
     * Watcher properties are initialised when the activity object is constructed, before onCreate
     * attaches them. The name tip shows outside 2..10 characters, the same length rule
     * updateSubmitState uses. Length 1 or 11 shows it, and 2 through 10 hides it.
     */
    private val publisherNameWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {

        }

        override fun afterTextChanged(editable: Editable) {
            updateSubmitState()
            val nowWordNum = editable.length
            if (2 > nowWordNum || 10 < nowWordNum) {
                findViewById<TextView>(R.id.tv_publisher_name).visibility = View.VISIBLE
            } else {
                findViewById<TextView>(R.id.tv_publisher_name).visibility = View.GONE
            }
        }
    }

    private val publisherDescWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {

        }

        override fun afterTextChanged(editable: Editable) {
            updateSubmitState()
            val nowWordNum = editable.length
            // The description tip shows outside 10..30 characters, so a length of 9 or 31 shows it
            // and 10 through 30 hides it.
            if (10 > nowWordNum || 30 < nowWordNum) {
                findViewById<TextView>(R.id.tv_publisher_desc_tip).visibility = View.VISIBLE
            } else {
                findViewById<TextView>(R.id.tv_publisher_desc_tip).visibility = View.GONE
            }
        }
    }

    /**
     * This watcher and the other contact and wechat id watchers share one rule: the tip shows only
     * while the field is empty. Whitespace counts as non-empty for the tip, but updateSubmitState
     * demands non-blank text.
     */
    private val contactsNameWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {

        }

        override fun afterTextChanged(editable: Editable) {
            updateSubmitState()
            if (editable.isNotEmpty()) {
                findViewById<TextView>(R.id.tv_contacts_name_tip).visibility = View.GONE
            } else {
                findViewById<TextView>(R.id.tv_contacts_name_tip).visibility = View.VISIBLE
            }
        }
    }

    private val contactsPhoneWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {

        }

        override fun afterTextChanged(editable: Editable) {
            updateSubmitState()
            if (editable.isNotEmpty()) {
                findViewById<TextView>(R.id.tv_contacts_phone_tip).visibility = View.GONE
            } else {
                findViewById<TextView>(R.id.tv_contacts_phone_tip).visibility = View.VISIBLE
            }
        }
    }

    private val contactsWechatWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {

        }

        override fun afterTextChanged(editable: Editable) {
            updateSubmitState()
            if (editable.isNotEmpty()) {
                findViewById<TextView>(R.id.tv_contacts_wechat_tip).visibility = View.GONE
            } else {
                findViewById<TextView>(R.id.tv_contacts_wechat_tip).visibility = View.VISIBLE
            }
        }
    }

    /**
     * The wechat id tip is toggled whichever source is selected, because the field keeps its text
     * while its panel is hidden.
     */
    private val wechatIdWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {

        }

        override fun afterTextChanged(editable: Editable) {
            updateSubmitState()
            if (editable.isNotEmpty()) {
                findViewById<TextView>(R.id.tv_wechat_id_tip).visibility = View.GONE
            } else {
                findViewById<TextView>(R.id.tv_wechat_id_tip).visibility = View.VISIBLE
            }
        }
    }

    /**
     * The submit view's selected state serves as the enabled flag. Every condition must hold: both
     * image lists non-empty, a non-blank name whose raw length is 2..10, and a non-blank
     * description. A non-blank wechat id is needed only when rb_wechat is the checked source.
     * Contact name, phone and wechat must also be non-blank. A name of two spaces has length 2 but
     * is blank, so it fails. Company, job, email, address, RSS and category are not checked.
     */
    private fun updateSubmitState() {
        if ((isNotNullOrEmpty(selectedLogoPaths) && isNotNullOrEmpty(selectedCoverPaths))
            && findViewById<EditText>(R.id.edt_publisher_name).text.toString().isNotBlank()
            && 2 <= findViewById<EditText>(R.id.edt_publisher_name).text.length && 10 >= findViewById<EditText>(
                R.id.edt_publisher_name
            ).text.length
            && findViewById<EditText>(R.id.edt_publisher_desc).text.toString().isNotBlank()
            && (if (findViewById<RadioGroup>(R.id.rgp_source_type).checkedRadioButtonId != findViewById<RadioButton>(R.id.rb_wechat).id) true
            else findViewById<EditText>(R.id.edt_wechat_id).text.toString().isNotBlank())
            && findViewById<EditText>(R.id.edt_contacts_name).text.toString().isNotBlank()
            && findViewById<EditText>(R.id.edt_contacts_phone).text.toString().isNotBlank()
            && findViewById<EditText>(R.id.edt_contacts_wechat).text.toString().isNotBlank()
        ) {
            findViewById<TextView>(R.id.tv_submit_sheet).isSelected = true
        } else {
            findViewById<TextView>(R.id.tv_submit_sheet).isSelected = false
        }
    }

    /**
     * Opens the image picker for a single cover with request code 1002, and the result arrives in
     * onActivityResult. The current selection is handed in through videoCover.
     */
    private fun pickCoverImages() {
        Matisse.from(this@PublisherUpdateInfoActivity)
            .choose(MimeTypeManager.ofImage())
            .countable(true)
            .capture(false)
            .originalEnable(false)
            .restrictOrientation(-1)
            .maxOriginalSize(-1)
            .isCrop(false)
            .maxSelectable(1)
            .captureStrategy(CaptureStrategy(true, Platform.getPackageName(this@PublisherUpdateInfoActivity) + ".fileProvider"))
            .thumbnailScale(0.6f)
            .imageCompressionRquest(3)
            .maxVideoSelectable(1)
            .imageEngine(Glide4Engine())
            .videoCover(selectedCoverPaths)
            .forResult(1002, false)
    }

    /**
     * Same picker setup as the cover, plus a GifSizeFilter with 700, 700 and 1024 * 1024 =
     * 1048576, under request code 1001.
     */
    private fun pickLogoImages() {
        Matisse.from(this@PublisherUpdateInfoActivity)
            .createSelectionCreator(MimeTypeManager.ofImage(), true)
            .addFilter(GifSizeFilter(700, 700, 1024 * 1024))
            .countable(true)
            .capture(false)
            .originalEnable(false)
            .restrictOrientation(-1)
            .maxOriginalSize(-1)
            .isCrop(false)
            .maxSelectable(1)
            .captureStrategy(CaptureStrategy(true, Platform.getPackageName(this@PublisherUpdateInfoActivity) + ".fileProvider"))
            .thumbnailScale(0.6f)
            .imageCompressionRquest(3)
            .maxVideoSelectable(1)
            .imageEngine(Glide4Engine())
            .videoCover(selectedLogoPaths)
            .forResult(1001, false)
    }

    /**
     * A null intent keeps the previous selection. Otherwise the picker's paths replace the list
     * and the first path is loaded into the preview. The tip and add button are hidden, leaving
     * only the preview tappable.
     */
    private fun onCoverPicked(data: Intent?) {
        if (data == null) {
            return
        } else {
            selectedCoverPaths = Matisse.obtainPathResult(data) as ArrayList<String>
            Load.with(this).load(selectedCoverPaths[0]).into(findViewById<ImageView>(R.id.iv_publisher_cover))
            findViewById<ImageView>(R.id.iv_publisher_cover).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_publisher_cover_tip).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_publisher_cover_add).visibility = View.GONE
        }
    }

    /**
     * Works like onCoverPicked, but for the logo. The head image is always visible, so only its
     * tip is hidden.
     */
    private fun onLogoPicked(data: Intent?) {
        if (data == null) {
            return
        } else {
            selectedLogoPaths = Matisse.obtainPathResult(data) as ArrayList<String>
            Load.with(this).load(selectedLogoPaths[0]).into(findViewById<ImageView>(R.id.iv_publisher_head))
            findViewById<TextView>(R.id.tv_publisher_head_tip).visibility = View.GONE
        }
    }

    /**
     * Prefills every field from an existing sheet. The existing logo and assetTier1 values go into
     * the selection lists, so the image conditions of updateSubmitState pass without picking
     * again. They also go into logoUrl and coverUrl, so they are sent unless an upload callback
     * replaces them.
     */
    private fun bindSheet(sheet: Sheet) {
        findViewById<TextView>(R.id.tv_publisher_head_tip).visibility = View.GONE
        findViewById<TextView>(R.id.tv_publisher_cover_tip).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_publisher_cover).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_publisher_cover_add).visibility = View.GONE
        Load.with(this).load(sheet.logo).into(findViewById<ImageView>(R.id.iv_publisher_head))
        Load.with(this).load(sheet.assetTier1).into(findViewById<ImageView>(R.id.iv_publisher_cover))
        selectedLogoPaths.add(sheet.logo)
        selectedCoverPaths.add(sheet.assetTier1)
        logoUrl = sheet.logo
        coverUrl = sheet.assetTier1
        findViewById<EditText>(R.id.edt_publisher_name).setText(sheet.sheetName)
        findViewById<EditText>(R.id.edt_publisher_desc).setText(sheet.sheetDesc)
        // Any mediaType other than "wemedia" checks the normal media button.
        if (sheet.mediaType == "wemedia") {
            findViewById<RadioButton>(R.id.rb_wechat_media).isChecked = true
        } else {
            findViewById<RadioButton>(R.id.rb_normal_media).isChecked = true
        }
        // Only the first content source is shown. Setting isChecked does not fire the radio click
        // listeners, so panel visibility is switched here directly.
        if (isNotNullOrEmpty(sheet.contentSources)) {
            val contentSource = sheet.contentSources[0]
            if (contentSource.sourceType == "wechat") {
                findViewById<RadioButton>(R.id.rb_wechat).isChecked = true
                findViewById<EditText>(R.id.edt_wechat_id).setText(contentSource.wechatId)
                findViewById<LinearLayout>(R.id.lyt_wechat_sheet).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.ryt_rss_sheet).visibility = View.GONE
            } else {
                findViewById<RadioButton>(R.id.rb_rss).isChecked = true
                findViewById<EditText>(R.id.edt_rss).setText(contentSource.sourceUrl)
                findViewById<LinearLayout>(R.id.lyt_wechat_sheet).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.ryt_rss_sheet).visibility = View.VISIBLE
            }
        }
        // Finds the map position whose code equals the sheet's category. With no match the spinner
        // stays on position 0, the first label. For example, "travel" is the eighth entry, so
        // selection becomes 7.
        var selection = 0
        categoryCodes.entries.forEachIndexed { index, entry ->
            if (sheet.sheetCategory == entry.value) {
                selection = index
            }
        }
        findViewById<Spinner>(R.id.spinner_category).setSelection(selection, true)
        findViewById<EditText>(R.id.edt_contacts_name).setText(sheet.contactor)
        findViewById<EditText>(R.id.edt_contacts_phone).setText(sheet.phone)
        findViewById<EditText>(R.id.edt_contacts_wechat).setText(sheet.wechat)
        findViewById<EditText>(R.id.edt_contacts_company).setText(sheet.company)
        findViewById<EditText>(R.id.edt_contacts_job).setText(sheet.job)
        findViewById<EditText>(R.id.edt_contacts_email).setText(sheet.contactEmail)
        findViewById<EditText>(R.id.edt_contacts_address).setText(sheet.address)
    }

    /**
     * Reads the whole form into a new Sheet and sends it. Each radio read compares against one
     * button, so any state other than rb_wechat_media checked yields "normal", including when
     * nothing is checked.
     */
    private fun submitPublisherInfo() {
        val name = findViewById<EditText>(R.id.edt_publisher_name).text.toString()
        val desc = findViewById<EditText>(R.id.edt_publisher_desc).text.toString()
        val mediaType = if (findViewById<RadioGroup>(R.id.rgp_media_type).checkedRadioButtonId != findViewById<RadioButton>(R.id.rb_wechat_media).id) {
            "normal"
        } else {
            "wemedia"
        }
        // Maps the selected label back to its code. "news" is the fallback when no label matches.
        val categoryStr = findViewById<Spinner>(R.id.spinner_category).selectedItem.toString()
        var categoryCode = "news"
        categoryCodes.forEach {
            if (it.key == categoryStr) {
                categoryCode = it.value
            }
        }
        // Source type and wechat id follow rb_wechat; in any other state the type is "rss" and the
        // wechat id is empty. The RSS field text is sent either way.
        val contentSourceType = if (findViewById<RadioGroup>(R.id.rgp_source_type).checkedRadioButtonId != findViewById<RadioButton>(R.id.rb_wechat).id) {
            "rss"
        } else {
            "wechat"
        }
        val wechatId = if (findViewById<RadioGroup>(R.id.rgp_source_type).checkedRadioButtonId != findViewById<RadioButton>(R.id.rb_wechat).id) {
            ""
        } else {
            findViewById<EditText>(R.id.edt_wechat_id).text.toString()
        }
        val rssProvider = findViewById<EditText>(R.id.edt_rss).text.toString()
        val contacts = findViewById<EditText>(R.id.edt_contacts_name).text.toString()
        val phone = findViewById<EditText>(R.id.edt_contacts_phone).text.toString()
        val wechat = findViewById<EditText>(R.id.edt_contacts_wechat).text.toString()
        val company = findViewById<EditText>(R.id.edt_contacts_company).text.toString()
        val job = findViewById<EditText>(R.id.edt_contacts_job).text.toString()
        val email = findViewById<EditText>(R.id.edt_contacts_email).text.toString()
        val address = findViewById<EditText>(R.id.edt_contacts_address).text.toString()
        // Captures whatever URLs bindSheet or the upload callbacks have stored by this point.
        val logoUrl = logoUrl
        val coverUrl = coverUrl
        // The first seven arguments are positional, so their order must match the Sheet
        // constructor's parameter order.
        FlapClient.updatePublisherInfo2(
            Sheet(
                address,
                coverUrl,
                company,
                email,
                contacts,
                listOf(ContentSource(contentSourceType, wechatId, rssProvider)),
                job,
                logo = logoUrl,
                mediaType = mediaType,
                phone = phone,
                sheetCategory = categoryCode,
                sheetDesc = desc,
                sheetName = name,
                wechat = wechat
            )
        )
            .subscribe({
                // On success the form closes and the verification screen opens. On failure only
                // the first detail message is shown, and nothing appears when meta or details is
                // missing or empty. Request errors are only printed.
                if (it.success) {
                    finish()
                    ActivityUtil.openPublisherInfoVerify(this)
                } else {
                    it.meta?.details?.let { details ->
                        if (isNotNullOrEmpty(details)) {
                            FLToast.showFailureToast(this, details[0].message)
                        }
                    }
                }
            }) {
                it.printStackTrace()
            }
    }

    /**
     * With no cover selected this does nothing, so the form is never submitted. The first callback
     * stores the uploaded URL in coverUrl, and the second runs submitPublisherInfo, which reads
     * that field.
     */
    private fun uploadCover() {
        if (isNotNullOrEmpty(selectedCoverPaths)) {
            val uri = PathUtils.findMediaUri(this@PublisherUpdateInfoActivity, selectedCoverPaths[0])
            CompressUploadPictureUtils.compressPicture(this@PublisherUpdateInfoActivity, selectedCoverPaths[0], uri, { url -> coverUrl = url }) {
                submitPublisherInfo()
            }
        }
    }

    // Uploads the logo first, then the cover, then submits the form.
    private fun uploadLogo() {
        // With no logo selected the chain stops here and nothing is submitted. The first callback
        // stores the URL in logoUrl, and the second continues with uploadCover.
        if (isNotNullOrEmpty(selectedLogoPaths)) {
            val uri = PathUtils.findMediaUri(this@PublisherUpdateInfoActivity, selectedLogoPaths[0])
            CompressUploadPictureUtils.compressPicture(this@PublisherUpdateInfoActivity, selectedLogoPaths[0], uri, { url -> logoUrl = url }) {
                uploadCover()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK results with the two request codes are handled, so a cancelled picker
        // keeps the previous selection. The submit state is recomputed because an image list may
        // have changed.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            onLogoPicked(data)
            updateSubmitState()
        } else if (requestCode == 1002 && resultCode == Activity.RESULT_OK) {
            onCoverPicked(data)
            updateSubmitState()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches the watchers that onCreate attached.
        findViewById<EditText>(R.id.edt_publisher_name).removeTextChangedListener(publisherNameWatcher)
        findViewById<EditText>(R.id.edt_publisher_desc).removeTextChangedListener(publisherDescWatcher)
        findViewById<EditText>(R.id.edt_wechat_id).removeTextChangedListener(wechatIdWatcher)
        findViewById<EditText>(R.id.edt_contacts_name).removeTextChangedListener(contactsNameWatcher)
        findViewById<EditText>(R.id.edt_contacts_phone).removeTextChangedListener(contactsPhoneWatcher)
        findViewById<EditText>(R.id.edt_contacts_wechat).removeTextChangedListener(contactsWechatWatcher)
    }

    /**
     * Returns a fixed page name for this screen.
     */
    override fun getPageName(): String
        = "PublisherUpdateInfoActivity"

    companion object
}
