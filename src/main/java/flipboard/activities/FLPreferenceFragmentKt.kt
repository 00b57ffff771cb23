/*
 * Adds a dialog to FLPreferenceFragment for editing one PreferenceDataModel as text. The field
 * starts with the current value. Confirm parses the typed string into the model, and the neutral
 * button restores the default. After either button, the caller's updateSummaryAction receives the
 * model's new summary.
 */
@file:JvmName("FLPreferenceFragmentKt")

package flipboard.activities

import android.content.DialogInterface
import android.text.InputType
import android.view.View

import flipboard.cn.R
import flipboard.gui.FLEditText
import flipboard.gui.dialog.FLAlertDialog
import flipboard.gui.settings.PreferenceDataModel

/**
 * updateSummaryAction must be crossinline because it runs inside the button listener objects,
 * where a non-local return is not allowed.
 */
inline fun <T> FLPreferenceFragment.showSettingDialog(model: PreferenceDataModel<T>, crossinline updateSummaryAction: (String) -> Unit) {
    val inflate = View.inflate(activity, R.layout.basic_edittext_dialog, null)
    val editText = inflate.findViewById<View>(R.id.edit_text) as FLEditText
    editText.setHint(model.getHint())
    // setRawInputType changes the keyboard type to URI with multi-line entry without replacing the
    // field's key listener.
    editText.setRawInputType(InputType.TYPE_TEXT_VARIATION_URI or InputType.TYPE_TEXT_FLAG_MULTI_LINE)
    editText.setText(model.getValue().toString())
    FLAlertDialog.Builder(activity)
            .setMessage(model.title)
            .setView(inflate)
            .setPositiveButtonRes(R.string.confirm_button, DialogInterface.OnClickListener { _, _ ->
                model.setValueFromString(editText.getText().toString())
                updateSummaryAction(model.getSummary())
            })
            .setNegativeButtonRes(R.string.cancel_button, null)
            .setNeutralButtonRes(R.string.default_button, DialogInterface.OnClickListener { _, _ ->
                model.resetToDefault()
                updateSummaryAction(model.getSummary())
            })
            .show()
}
