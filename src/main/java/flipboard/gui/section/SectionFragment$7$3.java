package flipboard.gui.section;

import androidx.fragment.app.DialogFragment;

import flipboard.activities.FlipboardActivity;
import flipboard.gui.dialog.FLDialogAdapter;

class SectionFragment$7$3 extends FLDialogAdapter {
    public boolean accepted;
    public final SectionFragment$7 this$1;
    public final FlipboardActivity val$activity;

    public SectionFragment$7$3(SectionFragment$7 this$1, FlipboardActivity flipboardActivity) {
        this.this$1 = this$1;
        this.val$activity = flipboardActivity;
    }

    @Override
    public void onShow(DialogFragment dialog) {
        // Accepts the invite and records that it was accepted, so onDismiss can tell acceptance
        // from a cancel.
        this.this$1.fragment.onInviteAccepted(this.this$1.invite);
        this.accepted = true;
    }

    @Override
    public void onDismiss(DialogFragment dialog) {
        // A dismiss without acceptance closes the activity, but only if the section has nothing to
        // show.
        if (!this.accepted && !SectionFragment.getSectionOf(this.this$1.fragment).hasItems()) {
            this.val$activity.finish();
        }
    }
}
