/*
 * Lets the user bind a mobile number to the account, or replace the bound one, by entering a
 * number and a verification code. The intent extras pick the mode, and isBound then chooses the
 * wording of the title and of every result toast. The confirm button calls checkPhoneNumber. If
 * the server reports the number already exists, two dialogs are shown one after the other before
 * bindMobile is called with unbindOther true; otherwise bindMobile is called right away with
 * false. A single text watcher enables confirm only when both fields are valid, and the
 * code-sending view checks the number separately before it requests a code.
 */
package flipboard.activities

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.view.View
import android.widget.TextView
import flipboard.app.R
import flipboard.app.UserInfoManager
import flipboard.gui.CountDownTextView
import flipboard.gui.FLEditText
import flipboard.gui.FLTextWatcherAdapter
import flipboard.gui.FLToast
import flipboard.gui.IconButton
import flipboard.gui.dialog.FLAlertDialog
import flipboard.model.CheckMobileResponse
import flipboard.model.Response
import flipboard.service.FlapClient
import flipboard.service.FlipboardManager
import flipboard.service.sendVerificationCode
import flipboard.toolbox.AndroidUtil
import flipboard.toolbox.rx.ObserverAdapter
import flipboard.util.onClick
import flipboard.util.showToast
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class ChangePhoneNumberActivity : FlipboardActivity() {
    override fun getPageName(): String
        = "change_phone_number"

    /**
     * Read from the "phoneBindState" extra in onCreate and false when the extra is missing; it
     * chooses between the bind and change wordings in the title, success and retry messages.
     */
    private var isBound = false
    private fun checkPhoneNumber(phone: String, code: String) {
        // The check runs on the io scheduler and is observed on the main thread, because its
        // result opens dialogs or shows toasts.
        FlapClient.network.checkMobile(phone).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ObserverAdapter<CheckMobileResponse>() {
                override fun onNext(result: CheckMobileResponse) {
                    if (result.success) {
                        if (result.exists) {
                            // Phone and code are not passed into the dialogs; the final confirm
                            // reads them again from the two edit texts.
                            showUnbindOtherMobile()
                        } else {
                            bindMobile(phone, code, false)
                        }
                    }
                }

                // A failed check is logged, and the user is asked to retry.
                override fun onError(e: Throwable) {
                    e.printStackTrace()
                    log.error("checkMobile error")
                    showRetryToast()
                }
            })
    }

    /**
     * First of two confirmations. Its positive button opens the second dialog, and its negative
     * button only dismisses, so nothing is sent to the server.
     */
    private fun showUnbindOtherMobile() {
        val dialog = FLAlertDialog.Builder(this@ChangePhoneNumberActivity)
            .setMessage("\u6b64\u624b\u673a\u53f7\u5df2\u88ab\u5176\u4ed6\u5e10\u53f7\u7ed1\u5b9a\uff0c\u662f\u5426\u5c06\u624b\u673a\u53f7\u7ed1\u5b9a\u81f3\u672c\u5e10\u53f7\uff0c\u5e76\u89e3\u7ed1\u53e6\u4e00\u5e10\u53f7\uff1f")
        dialog.setPositiveButton("\u786e\u5b9a") { dialogInterface, _ ->
            showUnbindOtherMobileConfirm()
            dialogInterface.dismiss()
        }
        dialog.setNegativeButton("\u53d6\u6d88") { dialogInterface, _ ->
            dialogInterface.dismiss()
        }
        showDialog(dialog)
    }

    /**
     * Second confirmation; only its positive button reaches bindMobile with unbindOther true,
     * which asks the server to take the number from the other account.
     */
    private fun showUnbindOtherMobileConfirm() {
        val dialog = FLAlertDialog.Builder(this@ChangePhoneNumberActivity)
            .setMessage("\u786e\u8ba4\u540e\uff0c\u539f\u5e10\u53f7\u5c06\u65e0\u6cd5\u4ee5\u6b64\u624b\u673a\u53f7\u8fdb\u884c\u767b\u5f55\uff0c\u8bf7\u786e\u4fdd\u539f\u5e10\u53f7\u6709\u5176\u4ed6\u767b\u5f55\u65b9\u5f0f\uff0c\u4ee5\u514d\u5e10\u53f7\u6ce8\u9500\u540e\u6570\u636e\u4e22\u5931")
        dialog.setPositiveButton("\u786e\u5b9a") { dialogInterface: DialogInterface?, _: Int ->
            val phoneEditText = findViewById<FLEditText>(R.id.phoneNumberView)
            val checkCodeEditText = findViewById<FLEditText>(R.id.changeCodeTextView)
            // The values are read from the fields when this button is pressed, not taken from the
            // checkPhoneNumber call that led here.
            val phoneNumber = phoneEditText.text.toString()
            val checkCode = checkCodeEditText.text.toString()
            bindMobile(phoneNumber, checkCode, true)
            dialogInterface?.dismiss()
        }
        dialog.setNegativeButton("\u53d6\u6d88") { dialogInterface, _ ->
            dialogInterface.dismiss()
        }
        showDialog(dialog)
    }

    @SuppressLint("SetTextI18n")
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(flipboard.cn.R.layout.activity_change_phone_number)
        isBound = intent.getBooleanExtra("phoneBindState", false)
        // The currently bound number. It is compared against the typed number below, so an
        // already-bound number cannot be requested or submitted again.
        val phoneNumber = intent.getStringExtra("phoneNumber")
        if (isBound) {
            findViewById<TextView>(R.id.tvBindOrChangePhone).text = "\u66f4\u6362\u624b\u673a\u53f7"
            findViewById<TextView>(R.id.tvCurrentPhoneNumber).visibility = View.VISIBLE
            // Masks the middle of the number, which needs at least 7 characters: "13812345678"
            // gives head "138" and tail "5678", shown as "138****5678".
            val head = phoneNumber?.substring(0, 3)
            val tail = phoneNumber?.substring(7)
            val str = "$head****$tail"
            findViewById<TextView>(R.id.tvCurrentPhoneNumber).text = "\u5f53\u524d\u7ed1\u5b9a\u7684\u624b\u673a\u53f7\u662f$str"
        } else {
            findViewById<TextView>(R.id.tvBindOrChangePhone).text = "\u7ed1\u5b9a\u624b\u673a\u53f7"
            findViewById<TextView>(R.id.tvCurrentPhoneNumber).visibility = View.GONE
        }
        findViewById<IconButton>(R.id.confirmButton).onClick {
            val phone = findViewById<FLEditText>(R.id.phoneNumberView).text.toString()
            val code = findViewById<FLEditText>(R.id.changeCodeTextView).text.toString()
            checkPhoneNumber(phone, code)
        }

        // One watcher is shared by both fields, so editing either of them re-evaluates the button
        // from the current text of both.
        val textWatcher = object : FLTextWatcherAdapter() {
            override fun afterTextChanged(s: Editable) {
                val changePhoneButton = findViewById<IconButton>(R.id.confirmButton)
                val phoneEditText = findViewById<FLEditText>(R.id.phoneNumberView)
                val checkCodeEditText = findViewById<FLEditText>(R.id.changeCodeTextView)
                // For example, a valid number with an empty code gives false. The button needs
                // both a number that passes isPhoneNumber and a non-empty code, and its background
                // drawable is switched to match.
                changePhoneButton.isEnabled = AndroidUtil.isPhoneNumber(phoneEditText.text.toString()) && checkCodeEditText.text!!.isNotEmpty()
                if (changePhoneButton.isEnabled) {
                    changePhoneButton.setBackgroundResource(flipboard.cn.R.drawable.account_button_enabled)
                } else {
                    changePhoneButton.setBackgroundResource(flipboard.cn.R.drawable.account_button_disabled)
                }
            }
        }
        findViewById<FLEditText>(R.id.phoneNumberView).addTextChangedListener(textWatcher)
        findViewById<FLEditText>(R.id.changeCodeTextView).addTextChangedListener(textWatcher)

        val sendVerificationCodeTextView = findViewById<CountDownTextView>(R.id.getCaptchaView)
        // Returns true only when the text has at least 11 characters and passes isPhoneNumber. The
        // bound number and an invalid format each show a toast and return false.
        sendVerificationCodeTextView.setClickChecker {
            val text = findViewById<FLEditText>(R.id.phoneNumberView).text
            when {
                // Checked first, so the bound number is rejected even though it would pass the
                // format test below.
                phoneNumber == text.toString() -> {
                    FLToast.showSuccessToast(this@ChangePhoneNumberActivity, "\u8be5\u624b\u673a\u53f7\u5df2\u7ed1\u5b9a\u8be5\u5e10\u53f7\uff01")
                    false
                }
                (text?.length ?: 0) >= 11 && AndroidUtil.isPhoneNumber(text) -> {
                    true
                }
                else -> {
                    FLToast.showFailureToast(this@ChangePhoneNumberActivity, "\u624b\u673a\u53f7\u7801\u683c\u5f0f\u9519\u8bef\uff0c\u8bf7\u4fee\u6539")
                    false
                }
            }
        }

        // Repeats the format and same-number checks without the 11-character test. Only a valid,
        // different number hides the keyboard and requests a code.
        sendVerificationCodeTextView.onClick {
            val text = findViewById<FLEditText>(R.id.phoneNumberView).text
            when {
                AndroidUtil.isPhoneNumber(text) -> {
                    if (phoneNumber == text.toString()) {
                        FLToast.showSuccessToast(this@ChangePhoneNumberActivity, "\u8be5\u624b\u673a\u53f7\u5df2\u7ed1\u5b9a\u8be5\u5e10\u53f7\uff01")
                    } else {
                        AndroidUtil.hideKeyboard(this@ChangePhoneNumberActivity)
                        // A response whose success is false shows the server's displaymessage; a
                        // thrown error is printed and a fixed failure toast is shown.
                        sendVerificationCode(text.toString())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({
                                if (it.success) {
                                    FLToast.showSuccessToast(this@ChangePhoneNumberActivity, "\u9a8c\u8bc1\u7801\u53d1\u9001\u5b8c\u6210\uff0c\u8bf7\u6ce8\u610f\u67e5\u6536")
                                } else {
                                    FLToast.showFailureToast(this@ChangePhoneNumberActivity, it.displaymessage)
                                }
                            }, {
                                it.printStackTrace()
                                FLToast.showFailureToast(this@ChangePhoneNumberActivity, "\u53d1\u9001\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5")
                            })
                    }
                }
                else -> {
                    FLToast.showFailureToast(this@ChangePhoneNumberActivity, "\u624b\u673a\u53f7\u7801\u683c\u5f0f\u9519\u8bef\uff0c\u8bf7\u4fee\u6539")
                }
            }
        }
    }

    /**
     * On success the local account copy and the linked flag are updated before the activity
     * finishes, so screens shown next see the new number. A failed response leaves the screen open
     * for a retry, and a network error shows the same retry message.
     */
    private fun bindMobile(phone: String, code: String, unbindOther: Boolean) {
        FlapClient.network.bindMobile(phone, code, unbindOther).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ObserverAdapter<Response>() {
                override fun onNext(result: Response) {
                    if (result.success) {
                        // With no "flipboard" account the local number is not set, but the linked
                        // flag, the toast and finish still run.
                        val user = FlipboardManager.instance.user.getAccount("flipboard")
                        user?.setMobile(phone)
                        UserInfoManager.instance.isMobileLinked = true
                        // The toast wording depends on isBound, so a first binding and a number
                        // change produce different text.
                        showToast(this@ChangePhoneNumberActivity, "\u5df2\u6210\u529f${if (!isBound) { "\u7ed1\u5b9a\u624b\u673a\u53f7" } else { "\u66f4\u6362\u624b\u673a\u53f7" }}")
                        this@ChangePhoneNumberActivity.finish()
                    } else {
                        showRetryToast()
                    }
                }

                override fun onError(e: Throwable) {
                    e.printStackTrace()
                    showRetryToast()
                }
            })
    }

    /** The bind or change failed: the user is asked to try again. */
    private fun showRetryToast() {
        showToast(this, "${if (!isBound) { "\u7ed1\u5b9a\u624b\u673a\u53f7" } else { "\u66f4\u6362\u624b\u673a\u53f7" }}\u5931\u8d25\u8bf7\u91cd\u8bd5")
    }
}
