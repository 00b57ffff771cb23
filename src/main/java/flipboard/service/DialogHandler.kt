/*
 * Shows and dismisses the app's dialog fragments, finding each one by a fixed tag in the
 * activity's support fragment manager. Each show method returns early on a null activity, and most
 * also return when a fragment with their tag already exists. The work is then posted to the main
 * thread, where isActive is checked again because the activity may have stopped being active by
 * the time it runs. The error dialog instead dismisses any earlier one and replaces it. The tags
 * tie shows to dismisses and isDialogShowing, and the short wrappers at the end route
 * screen-specific names to these dialogs.
 */
package flipboard.service

import androidx.fragment.app.DialogFragment
import flipboard.activities.FlipboardActivity
import flipboard.cn.R
import flipboard.gui.dialog.FLAlertDialogFragment
import flipboard.gui.dialog.FLDialogAdapter
import flipboard.gui.dialog.FLProgressDialogFragment
import flipboard.util.HelpshiftHelper

object DialogHandler {
    /** The handler itself, as the Java callers name it. */
    @JvmField
    val instance = this

    /**
     * These tags can be reassigned; dismissDialog and isDialogShowing look up the current value,
     * so changing a tag after showing leaves that dialog unfound.
     */
    var loadingTag = "loading"
    var errorTag = "error"
    var authenticatingTag = "authenticating"

    var maintenanceTag = "maintenance"

    /**
     * Dismisses the dialog fragment registered under the given tag.
     *
     * @param act              activity that calls the dialog
     * @param tag              the dialog tag that is used to do [androidx.fragment.app.FragmentManager.findFragmentByTag]
     */
    @JvmStatic
    fun dismissDialog(act: FlipboardActivity, tag: String) {
        // The as? cast yields null when nothing is under the tag or it is not a DialogFragment,
        // and then nothing is dismissed; this runs on the calling thread.
        val dialogFragment = act.supportFragmentManager.findFragmentByTag(tag) as? DialogFragment
        dialogFragment?.dismiss()
    }

    /**
     * Dismisses the dialog with the given tag on the main thread.
     */
    fun dismissDialogOnUIThread(activity: FlipboardActivity?, tag: String) {
        // A null activity is ignored; otherwise the lookup and dismiss wait until the main thread
        // runs them, and are skipped if the activity is no longer active then.
        if (activity == null) {
            return
        }
        FlipboardManager.instance.runOnMainThread {
            if (activity.isActive) {
                val dialogFragment = activity.supportFragmentManager.findFragmentByTag(tag) as? DialogFragment
                dialogFragment?.dismiss()
            }
        }
    }

    fun showAuthenticatingDialog(activity: FlipboardActivity?, loginType: String, service: String) {
        val act: FlipboardActivity = activity ?: return
        // The duplicate check runs on the calling thread before posting, so an authenticating
        // dialog already present keeps the new one from being shown.
        if (isDialogShowing(act, authenticatingTag)) {
            return
        }
        FlipboardManager.instance.runOnMainThread {
            if (act.isActive) {
                val dialog = FLProgressDialogFragment()
                dialog.setMessageRes(R.string.authenticating)
                dialog.show(act.supportFragmentManager, authenticatingTag)
            }
        }
    }

    fun showLoadingDialog(activity: FlipboardActivity?, service: String, loginType: String, usageEvent: String) {
        val act: FlipboardActivity = activity ?: return
        if (isDialogShowing(act, loadingTag)) {
            return
        }
        FlipboardManager.instance.runOnMainThread {
            if (act.isActive) {
                val dialog = FLProgressDialogFragment()
                dialog.setMessageRes(R.string.loading)
                // Cancelling the loading dialog finishes the activity it belongs to and then
                // dismisses the dialog.
                dialog.response = object : FLDialogAdapter() {
                    override fun onCancel(dialog: DialogFragment) {
                        val activity = dialog.activity
                        if (activity != null) {
                            activity.finish()
                            dialog.dismiss()
                        }
                    }
                }
                dialog.show(act.supportFragmentManager, loadingTag)
            }
        }
    }

    fun showMaintenanceDialog(activity: FlipboardActivity?) {
        val act: FlipboardActivity = activity ?: return
        if (isDialogShowing(act, maintenanceTag)) {
            return
        }
        FlipboardManager.instance.runOnMainThread {
            if (act.isActive) {
                val dialog = FLAlertDialogFragment()
                dialog.setTitleRes(R.string.under_construction_title)
                dialog.setMessageRes(R.string.under_construction_msg)
                dialog.setPositiveTextRes(R.string.ok_button)
                dialog.setNeutralTextRes(R.string.help_button)
                dialog.response = object : FLDialogAdapter() {
                    // The neutral help button opens the help screen for the same activity.
                    override fun onNeutralClicked(dialog: DialogFragment) {
                        HelpshiftHelper.showHelp(act, null)
                    }
                }
                if (act.isActive) {
                    dialog.show(act.supportFragmentManager, maintenanceTag)
                }
            }
        }
    }

    /**
     * False for a null or inactive activity; any fragment under the tag counts, even one that is
     * not a DialogFragment.
     */
    fun isDialogShowing(activity: FlipboardActivity?, tag: String): Boolean {
        return activity != null && activity.isActive && activity.supportFragmentManager.findFragmentByTag(tag) != null
    }

    @JvmStatic
    fun showErrorDialog(activity: FlipboardActivity?, title: String, message: String?, finishActivity: Boolean) {
        val act: FlipboardActivity = activity ?: return
        FlipboardManager.instance.runOnMainThread {
            if (act.isActive) {
                // Removing the earlier error dialog first means only the latest title and message
                // stay on screen.
                dismissDialog(act, errorTag)
                val fragment = FLAlertDialogFragment()
                fragment.setTitle(title)
                fragment.setMessage(message)
                fragment.setPositiveTextRes(R.string.ok_button)
                fragment.response = object : FLDialogAdapter() {
                    // When finishActivity is true, the activity is finished once the dialog is
                    // dismissed, whatever closed it.
                    override fun onDismiss(dialog: DialogFragment) {
                        super.onDismiss(dialog)
                        if (finishActivity) {
                            dialog.activity?.finish()
                        }
                    }
                }
                fragment.show(act.supportFragmentManager, errorTag)
            }
        }
    }

    // Names the screens use for the dialogs above.

    @JvmStatic
    fun showErrorMessage(activity: FlipboardActivity?, title: String, message: String?, finishActivity: Boolean) =
            showErrorDialog(activity, title, message, finishActivity)

    /**
     * Same error dialog under another name, so it also replaces an earlier error dialog and can
     * finish the activity.
     */
    @JvmStatic
    fun showMessage(activity: FlipboardActivity?, title: String, message: String?, finishActivity: Boolean) =
            showErrorDialog(activity, title, message, finishActivity)

    @JvmStatic
    fun showAlert(activity: FlipboardActivity?, title: String, message: String?, finishActivity: Boolean) =
            showErrorDialog(activity, title, message, finishActivity)

    /**
     * Sign-in progress uses the loading dialog, so cancelling it finishes the activity too.
     */
    @JvmStatic
    fun showSignInProgress(activity: FlipboardActivity?, service: String, loginType: String, usageEvent: String) =
            showLoadingDialog(activity, service, loginType, usageEvent)

    /** The server answered 418: it is down for maintenance. */
    @JvmStatic
    fun showError418Dialog(activity: FlipboardActivity?) = showMaintenanceDialog(activity)
}
