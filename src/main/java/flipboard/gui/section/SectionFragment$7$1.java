package flipboard.gui.section;

import androidx.fragment.app.DialogFragment;

import flipboard.activities.FlipboardActivity;
import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.util.ActivityUtil;

/**
 * Listener for the dialog shown to users who have no account.
 */
class SectionFragment$7$1 extends FLDialogAdapter {
    public final SectionFragment$7 this$1;
    public final FlipboardActivity activity;

    @Override
    public void onShow(DialogFragment dialog) {
        // Opens the login screen with the invite as text and "invite" as the source. The result
        // returns under request code 7737.
        this.activity.startActivityForResult(ActivityUtil.INSTANCE.createLoginIntent(this.activity, false, this.this$1.invite.toString(), "invite"), 7737);
    }

    @Override
    public void onConfirm(DialogFragment dialog) {
        // Closes the activity only when the section has no items, so the user is not left on an
        // empty page.
        if (!SectionFragment.getSectionOf(this.this$1.fragment).hasItems()) {
            this.activity.finish();
        }
    }

    public SectionFragment$7$1(SectionFragment$7 this$1, FlipboardActivity flipboardActivity) {
        this.this$1 = this$1;
        this.activity = flipboardActivity;
    }
}
