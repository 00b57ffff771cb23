/*
 * Lets the signed-in user edit their profile: nickname, signature, identity text, gender, birthday
 * and avatar. onCreate fills each row from the stored account. Each editor (the gender dialog, the
 * date picker, or the text editor started for request 1001) writes its value into a row and then
 * calls onSaveClicked. onSaveClicked reads every row and sends the whole profile in one update
 * behind a cancelable progress dialog. On the main thread it then applies the censor result: full
 * acceptance updates the local account and notifies listeners, and a rejection restores the
 * rejected field.
 */
package flipboard.activities

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.DatePicker
import butterknife.bindView
import flipboard.app.FlipboardApplication
import flipboard.cn.R
import flipboard.event.UpdateNicknameOrAvatarEvent
import flipboard.gui.FLToast
import flipboard.gui.GenderPickerDialog
import flipboard.gui.dialog.DatePickerFragment
import flipboard.gui.dialog.FLProgressDialog
import flipboard.model.UserInfo
import flipboard.service.Account
import flipboard.service.Flap
import flipboard.service.FlapClient
import flipboard.service.FlipboardManager
import flipboard.settings.SimplePreferenceBlackView
import flipboard.toolbox.Observer
import flipboard.toolbox.rx.ObserverAdapter
import flipboard.util.FlipboardUtil
import flipboard.util.UsageEventUtils
import flipboard.util.twoDigits
import java.text.SimpleDateFormat
import java.util.concurrent.atomic.AtomicReference
import org.greenrobot.eventbus.EventBus
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import flipboard.util.Log

/**
 * Package-level logger tagged with the activity name; the picture upload helper in util uses it too.
 */
val log: Log = Log.create("UpdateAccountActivity")


/**
 * Acts as the listener for the date and gender pickers. Every edit, avatar upload or avatar
 * removal ends in onSaveClicked, so changes are saved one at a time.
 */
class UpdateAccountActivity : ChooseAvatarActivity(), DatePickerDialog.OnDateSetListener, GenderPickerDialog.OnGenderSelectListener {

    private var userId: String? = null
    // Current gender code. It seeds the picker and is sent with every save.
    private var genderValue = 0
    // Set in onDestroy. It stops onSaveClicked from showing the progress dialog and the observer
    // from showing the success toast.
    private var destroyed = false
    // Assigned in onCreate only after the account is found. loadIntroducerInfo reads it, and that
    // call also happens only after this assignment.
    private lateinit var flipboardAccount: Account

    private val birthdayView: SimplePreferenceBlackView by bindView(R.id.birthday)
    private val nickNameView: SimplePreferenceBlackView by bindView(R.id.nickname)
    private val authenticationInformation: SimplePreferenceBlackView by bindView(R.id.authentication_information)
    private val signatureView: SimplePreferenceBlackView by bindView(R.id.signature)
    private val genderView: SimplePreferenceBlackView by bindView(R.id.gender)


    // null or "0" means no birthday set and gives the placeholder. Otherwise an eight-digit value
    // is reformatted with dashes, e.g. "19900512" becomes "1990-05-12".
    private fun formatBirthday(birthday: String?): String {
        return if (birthday == null || "0" == birthday) {
            "请选择"
        } else {
            val data = SimpleDateFormat("yyyymmdd").parse(birthday)
            SimpleDateFormat("yyyy-mm-dd").format(data)
        }
    }

    /**
     * 根据传过来的性别筛选出中文性别
     */
    private fun getGenderName(gender: Int): String {
        // An empty name from GenderPickerDialog.formatGender, for a code it does not map, shows
        // the placeholder.
        val genderName = GenderPickerDialog.formatGender(gender)
        return if (TextUtils.isEmpty(genderName)) "请选择" else genderName
    }

    // Sends the full profile taken from the rows, not just the field that changed. It does nothing
    // while account updates are disabled.
    private fun onSaveClicked() {
        if (flipboardManager.isAccountUpdateDisabled()) {
            return
        }
        val userId = userId
        val signature = signatureView.getDisplayValue()?.toString()
        // The nickname placeholder is sent as null rather than as a name.
        val nickName = nickNameView.getDisplayValue()?.toString()?.takeIf { it != "请选择" }
        val authenticationInformation = authenticationInformation.getDisplayValue()?.toString()
        val avatar: String? = avatarUrls[0]
        // Filled only when updateAccount returns, at the end of this method. Cancelling before
        // then finds null and only closes the dialog.
        val requestRef = AtomicReference<Flap.FlapRequest>()
        val dialog = FLProgressDialog(this, R.string.updating_account)
        dialog.setOnCancelListener { dialogInterface ->
            if (requestRef.get() != null) {
                requestRef.get().cancel()
            }
            closeCancelable(dialogInterface)
        }
        if (!destroyed) showCancelable(dialog)
        // Callbacks may arrive off the main thread, so each one is posted to the main thread
        // before it touches views.
        val observer = object : Observer<FlipboardManager, FlipboardManager.UpdateAccountMessage, Any> {

            override fun onChanged(manager: FlipboardManager, updateAccountMessage: FlipboardManager.UpdateAccountMessage?, result: Any?) {
                manager.postOnMainThread {
                    when (updateAccountMessage) {
                        FlipboardManager.UpdateAccountMessage.SUCCEEDED -> {
                            var avatarComplete = false
                            var nickNameComplete = false
                            var isShowDialog = false
                            val resultInfo = result as UserInfo
                            // With no censor block nothing was rejected, so both flags are set.
                            if (resultInfo.censor == null) {
                                avatarComplete = true
                                nickNameComplete = true
                            } else {
                                val avatarCensor = resultInfo.censor.avatarCensor
                                val nickNameCensor = resultInfo.censor.nicknameCensor
                                // PASSED, REVIEWING and UNCHANGE count as accepted. FORBIDDEN
                                // shows a general failure toast and sets isShowDialog, which
                                // suppresses the more specific toast below. Any other value leaves
                                // the field not accepted and shows no toast here.
                                when (avatarCensor) {
                                    "PASSED", "REVIEWING", "UNCHANGE" -> avatarComplete = true
                                    "FORBIDDEN" -> {
                                        isShowDialog = true
                                        toastHelper
                                            .showFailure("由于系统升级，暂时无法修改用户信息")
                                    }
                                }

                                when (nickNameCensor) {
                                    "PASSED", "REVIEWING", "UNCHANGE" -> nickNameComplete = true
                                    "FORBIDDEN" -> {
                                        isShowDialog = true
                                        toastHelper
                                            .showFailure("由于系统升级，暂时无法修改用户信息")
                                    }
                                }
                            }
                            // Full acceptance copies the submitted values into the local account,
                            // posts UpdateNicknameOrAvatarEvent, and sends a broadcast restricted
                            // to holders of the given permission. It also returns RESULT_OK with
                            // that intent to the caller.
                            if (avatarComplete && nickNameComplete) {
                                if (!destroyed) {
                                    toastHelper.showSuccess("修改成功")
                                }
                                loadAvatar()
                                val account = FlipboardManager.instance.user.getAccountForService("flipboard")
                                account?.run {
                                    userService.userid = userId
                                    setName(nickName)
                                    userService.description = signature
                                    setProfileImage(avatar)
                                    setGender(genderValue)
                                    setDob(getBirthdayForApi())
                                    setIntroduction(authenticationInformation)
                                }
                                EventBus.getDefault().post(UpdateNicknameOrAvatarEvent(account))
                                closeCancelable(dialog)
                                val intent = Intent("flipboard.app.broadcast.SYNC_USER_UPDATE")
                                intent.putExtra("name", userId)
                                intent.putExtra("profile", avatar)
                                FlipboardApplication.instance.sendBroadcast(intent, "sstream.app.broadcast.SYNC_USER")
                                setResult(Activity.RESULT_OK, intent)
                            } else {
                                // The avatar was rejected, so avatarUrls[0] is reset to the stored
                                // account's avatar and the next save sends that one instead.
                                if (!avatarComplete && nickNameComplete) {
                                    if (!isShowDialog) toastHelper.showFailure("用户头像涉嫌违规，上传失败")
                                    closeCancelable(dialog)
                                    loadAccountToken()
                                } else if (avatarComplete && !nickNameComplete) {
                                    if (!isShowDialog) toastHelper.showFailure("用户昵称涉嫌违规，上传失败")
                                    closeCancelable(dialog)
                                    // The nickname was rejected, so the row shows the name the
                                    // server returned.
                                    nickNameView.setDisplayValue(resultInfo.name)
                                    loadAccountToken()
                                } else {
                                    if (!isShowDialog) toastHelper.showFailure("用户头像、昵称涉嫌违规，上传失败")
                                    closeCancelable(dialog)
                                    loadAccountToken()
                                }
                            }
                        }
                        // Both failure kinds carry a String result. Only FAILED_WITH_MESSAGE shows
                        // it to the user; FAILED shows the generic failure text.
                        FlipboardManager.UpdateAccountMessage.FAILED_WITH_MESSAGE,
                        FlipboardManager.UpdateAccountMessage.FAILED -> {
                            val errorMessage = result as String
                            closeCancelable(dialog)
                            logger.warning("failed to update account: %s", errorMessage)
                            if (updateAccountMessage == FlipboardManager.UpdateAccountMessage.FAILED_WITH_MESSAGE) {
                                toastHelper.showFailure(errorMessage)
                            } else {
                                toastHelper.showFailure(resources.getString(R.string.updateaccount_failed_title))
                            }
                        }
                        else -> {
                        }
                    }
                }
            }
        }
        // The returned request is kept so the dialog's cancel listener can cancel it.
        requestRef.set(flipboardManager.updateAccount(nickName, signature, avatar, userId,
            getBirthdayForApi(), genderValue, authenticationInformation, observer))
    }

    /**
     * 加载introducer信息
     */
    private fun loadIntroducerInfo() {
        // Fetches the user info for the current state revision. If the user is an introducer, the
        // identity row appears with the stored introduction and opens the editor with type 3;
        // otherwise the row stays hidden.
        val user = FlipboardManager.instance.user
        val target = user.userState.state.getRevision()
        FlapClient.getNetwork().userInfo(target)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ObserverAdapter<UserInfo>() {
                override fun onNext(userInfo: UserInfo) {
                    super.onNext(userInfo)
                    if (userInfo.userInfo.isIntroducer) {
                        authenticationInformation.visibility = View.VISIBLE
                        authenticationInformation.setDisplayValue(flipboardAccount.userService?.introduction ?: "")
                        authenticationInformation.setOnClickListener {
                            ProfileEditActivity.start(this@UpdateAccountActivity, "更改认证身份", authenticationInformation.getDisplayValue()?.toString()
                                    ?: "", 3, 1001)
                        }

                    } else {
                        authenticationInformation.visibility = View.GONE
                    }
                }


            })
    }

    // Checks isFinishing after super, which may already have finished the activity, and skips the
    // setup in that case. Without the account the screen closes and a user sync is requested.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (isFinishing) {
            return
        }
        setContentView(R.layout.update_account_info)
        UsageEventUtils.logProfileEdit()
        val account: Account? = FlipboardManager.instance.user.getAccountForService("flipboard")
        if (account == null) {
            finish()
            FlipboardUtil.syncUserChange(null, null, "flipboard", true)
            return
        }
        flipboardAccount = account
        val name = if (account.name == null) "请选择" else account.name
        userId = account.userId

        nickNameView.setDisplayValue(name)
        // Each text row opens ProfileEditActivity with request 1001 and a type code (0 nickname, 1
        // signature, 3 identity). onActivityResult uses the returned type to choose the row to
        // update.
        nickNameView.setOnClickListener({
            ProfileEditActivity.start(this@UpdateAccountActivity, "更改昵称", nickNameView.getDisplayValue()?.toString() ?: "", 0, 1001)
        })
        nickNameView.limitDisplayValue(15)

        // VIP users see their identity text read-only, and tapping it only shows a toast. For
        // other users the row stays hidden until loadIntroducerInfo decides.
        if (account.userService?.isVip() == true) {
            authenticationInformation.visibility = View.VISIBLE
            authenticationInformation.setDisplayValue(account.userService?.introduction ?: "")
            authenticationInformation.setOnClickListener({
                FLToast.showMessageToast(this@UpdateAccountActivity, "请联系红板报小助手修改~")
            })
        } else {
            authenticationInformation.visibility = View.GONE
            loadIntroducerInfo()
        }
        authenticationInformation.limitDisplayValue(15)

        signatureView.setOnClickListener({
            ProfileEditActivity.start(this@UpdateAccountActivity, "更改个性签名", signatureView.getDisplayValue()?.toString()
                    ?: "", 1, 1001)
        })
        signatureView.setDisplayValue(account.userService?.description ?: "")
        signatureView.limitDisplayValue(15)

        //生日
        birthdayView.setDisplayValue(formatBirthday(account.dob))
        //性别
        genderValue = account.gender
        genderView.setDisplayValue(getGenderName(genderValue))
        genderView.setOnClickListener {
            GenderPickerDialog(this@UpdateAccountActivity, genderValue, this@UpdateAccountActivity).show()
        }

        birthdayView.setOnClickListener {
            val datePickerFragment = DatePickerFragment()
            datePickerFragment.dateSetListener = this@UpdateAccountActivity
            datePickerFragment.show(supportFragmentManager, "date_picker")
        }
    }

    // DatePicker months start at zero, so one is added: 1990, 4, 5 gives "1990-05-05". The new
    // date is saved at once.
    override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
        val birthday = year.toString() + "-" +
                twoDigits(month + 1) + "-" + twoDigits(dayOfMonth)
        birthdayView.setDisplayValue(birthday)
        //调用接口
        onSaveClicked()
    }

    // Marks the activity destroyed before the final save, so that save runs without the dialog or
    // the success toast.
    override fun onDestroy() {
        super.onDestroy()
        destroyed = true
        onSaveClicked()
    }

    // Saves immediately with the new gender code.
    override fun onGenderSelected(selectedGender: Int) {
        genderValue = selectedGender
        genderView.setDisplayValue(getGenderName(genderValue))
        onSaveClicked()
    }

    // Saves after the base class has updated the avatar state.
    override fun onAvatarRemoved() {
        super.onAvatarRemoved()
        onSaveClicked()
    }

    // Saves after the base class has finished the upload, so avatarUrls[0] holds the new image.
    override fun onUploadComplete() {
        super.onUploadComplete()
        onSaveClicked()
    }

    // Only request 1001 with RESULT_OK is handled. Missing data gives a null type, a missing extra
    // gives -1, and neither matches a branch, so nothing is saved.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK) {
                val type = data?.getIntExtra("extra.type", -1)
                val value = data?.getStringExtra("extra.text") ?: ""
                when (type) {
                    0 -> {
                        nickNameView.setDisplayValue(value)
                        onSaveClicked()
                    }
                    1 -> {
                        signatureView.setDisplayValue(value)
                        onSaveClicked()
                    }
                    3 -> {
                        authenticationInformation.setDisplayValue(value)
                        onSaveClicked()
                    }
                }
            }
        }
    }

    override fun getPageName(): String? {
        return "account_update"
    }


    /**
     * 获取生日
     */
    private fun getBirthdayForApi(): String {
        // Turns the display form back into the API form: "1990-05-12" becomes "19900512", and the
        // placeholder becomes "0", which formatBirthday reads as no birthday set.
        var birthday = birthdayView.getDisplayValue()?.toString()
        return if (birthday == null) {
            "0"
        } else {
            birthday = birthday.replace("-", "").replace("请选择", "0")
            birthday
        }
    }

    /**
     * 加载账号信息
     */
    private fun loadAccountToken() {
        // Resets avatarUrls[0] to the avatar stored on the account; it is unchanged if the account
        // is missing.
        val account: Account? = FlipboardManager.instance.user.getAccountForService("flipboard")
        if (account != null) {
            this.avatarUrls[0] = account.avatarUrl
        }
    }

}
