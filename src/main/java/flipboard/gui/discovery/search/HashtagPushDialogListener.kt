package flipboard.gui.discovery.search

import android.content.DialogInterface
import flipboard.model.Hashtag

/**
 * The button listener of the push opt-in dialog SearchActivity shows after a circle is followed
 * (a lambda of SearchActivity that the decompiler put in a class of its own). [which] 1 is
 * "open": the circle's push is turned on and the row marked so; 0 is "don't open": the push is
 * turned off.
 */
class HashtagPushDialogListener(
    private val which: Int,
    private val activity: SearchActivity,
    private val hashtag: Hashtag
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, button: Int) {
        if (which == 1) {
            SearchActivity.updatePushSwitch(activity, hashtag.id, true, false, hashtag.displayName)
            hashtag.notificationSwitch = true
        } else {
            SearchActivity.updatePushSwitch(activity, hashtag.id, false, false)
        }
    }
}
