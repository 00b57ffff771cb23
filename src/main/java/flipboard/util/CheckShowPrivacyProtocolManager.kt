/*
 * Shows the privacy protocol until the user agrees to it, gated by the "key_privacy_already_show"
 * preference: as a dialog on large screens, otherwise as a bottom sheet. Agreeing dismisses
 * whichever is shown, saves the flag and runs onAgree. Disagreeing only runs onDisagree and leaves
 * the protocol up. If the flag is already set, only onAlreadyShown runs. The instance method, the
 * instance field and checkAndShow all lead to the same showPrivacyProtocol.
 */
package flipboard.util

import android.content.DialogInterface
import android.view.KeyEvent
import android.view.MotionEvent
import com.flipboard.bottomsheet.BottomSheetLayoutEventHandler
import flipboard.activities.FlipboardActivity
import flipboard.gui.dialog.FLAlertDialog
import flipboard.gui.view.PrivacyProtocolView

class CheckShowPrivacyProtocolManager {

    /** Shows the privacy protocol unless it was agreed before; see showPrivacyProtocol. */
    fun check(activity: FlipboardActivity, onAgree: (() -> Unit)?, onDisagree: (() -> Unit)?, onAlreadyShown: (() -> Unit)?) =
        showPrivacyProtocol(activity, onAgree, onDisagree, onAlreadyShown)

    companion object {
        @JvmField
        val instance = CheckShowPrivacyProtocolManager()

        fun checkAndShow(activity: FlipboardActivity, onAgree: (() -> Unit)?, onDisagree: (() -> Unit)?, onAlreadyShown: (() -> Unit)?) =
            showPrivacyProtocol(activity, onAgree, onDisagree, onAlreadyShown)

        fun showPrivacyProtocol(activity: FlipboardActivity, onAgree: (() -> Unit)?, onDisagree: (() -> Unit)?, onAlreadyShown:(() -> Unit)?) {
            val protocolAlreadyShow = SharePreferencesUtils.getBoolean2(activity, "key_privacy_already_show", false)
            if (!protocolAlreadyShow) {
                // It is declared before the view so the agree callback can dismiss the dialog. On
                // the bottom-sheet path it stays null, and the safe call there does nothing.
                var protocolDialog: DialogInterface? = null
                val privacyProtocolView =
                    PrivacyProtocolView(activity, {
                        activity.bottomSheetLayout?.dismissSheet()
                        protocolDialog?.dismiss()
                        // The flag is written only on agree, so after a disagree or an exit the
                        // protocol is shown again next time.
                        SharePreferencesUtils.putBoolean(activity, "key_privacy_already_show", true)
                        onAgree?.invoke()
                    }, {
                        onDisagree?.invoke()
                    })
                if (isLargeScreen(activity)) {
                    val dialogBuilder = FLAlertDialog.Builder(activity).setView(privacyProtocolView)
                    dialogBuilder.setAutoDismiss(false)
                    protocolDialog = dialogBuilder.show()
                } else {
                    // Every sheet step uses a safe call, so if the activity has no
                    // bottomSheetLayout, nothing is shown and no callback ever runs.
                    activity.bottomSheetLayout?.apply {
                        setDoNotHandleTouchEvent(true)
                    }
                    activity.bottomSheetLayout?.apply {
                        setAllowScrollDownToDismiss(false)
                    }
                    activity.bottomSheetLayout?.apply {
                        setShouldDimContentView(false)
                    }
                    activity.bottomSheetLayout?.setInterceptContentTouch(false)
                    activity.bottomSheetLayout?.isFocusableInTouchMode = false
                    activity.bottomSheetLayout?.showWithSheetView(
                        privacyProtocolView, null, object : BottomSheetLayoutEventHandler {
                            override fun handleTouchEvent(ev: MotionEvent?): Boolean {
                                // Returns true for every touch event, so the handler claims all of
                                // them.
                                return true
                            }

                            override fun handleKeyEvent(event: KeyEvent?): Boolean {
                                // Any key event, the back key included, finishes the whole
                                // activity instead of just closing the sheet.
                                activity.finish()
                                return true
                            }
                        }
                    )
                }
            } else {
                onAlreadyShown?.invoke()
            }
        }
    }
}
