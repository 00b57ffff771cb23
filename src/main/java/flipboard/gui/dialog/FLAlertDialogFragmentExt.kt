/*
 * Extensions that configure an FLAlertDialogFragment's title, message, response and buttons, then
 * show it on the given host under a tag.
 */
package flipboard.gui.dialog

import flipboard.activities.FlipboardActivity

fun FLAlertDialogFragment.showAlertWithButtons(
    host: FlipboardActivity,
    tag: String,
    title: String?,
    message: String?,
    response: FLDialogAdapter?,
    positiveText: String? = "好的",
    negativeText: String? = "取消",
    canceledOnTouchOutside: Boolean = false
) {
    setTitle(title)
    setMessage(message)
    setCanceledOnTouchOutside(canceledOnTouchOutside)
    // A null response, null text or blank text skips its setter, so the fragment keeps whatever it
    // already had for that item.
    response?.let(this::setResponse)
    positiveText?.takeIf { it.isNotBlank() }?.let(this::setPositiveText)
    negativeText?.takeIf { it.isNotBlank() }?.let(this::setNegativeText)
    showDialog(host, tag)
}

fun FLAlertDialogFragment.showAlert(
    activity: FlipboardActivity,
    tag: String,
    title: String?,
    message: String?,
    response: FLDialogAdapter?
) {
    // Uses the default button texts and keeps the dialog open on outside touches.
    showAlertWithButtons(activity, tag, title, message, response)
}
