/*
 * Listener for the failed video post dialog that only dismisses the dialog, whichever button was
 * pressed.
 */
package flipboard.gui.circle

import android.content.DialogInterface

object VideoPostFailedDialogClick:DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
