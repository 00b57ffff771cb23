/*
 * Opens the platform date picker and reports the chosen date to dateSetListener, which the caller
 * sets before showing the dialog.
 */
package flipboard.gui.dialog

import android.app.DatePickerDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment

class DatePickerFragment : DialogFragment() {

    var dateSetListener: DatePickerDialog.OnDateSetListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Platform months are zero-based, so month 1 opens on February 1, 1985; the non-null
        // assertion throws if the fragment is not attached.
        val dialog = DatePickerDialog(context!!, dateSetListener, 1985, 1, 1)
        return dialog
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
