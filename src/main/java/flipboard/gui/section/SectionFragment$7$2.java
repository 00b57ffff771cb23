package flipboard.gui.section;

import flipboard.activities.FlipboardActivity;
import flipboard.gui.dialog.FLAlertDialogFragment;

/**
 * Shows the account-required dialog under the tag "create_for_invite". It runs on the main thread,
 * where fragment transactions take place.
 */
class SectionFragment$7$2 implements Runnable {
    public final SectionFragment$7 this$1;
    public final FLAlertDialogFragment val$dialog;
    public final FlipboardActivity val$activity;

    public SectionFragment$7$2(SectionFragment$7 this$1, FLAlertDialogFragment fLAlertDialogFragment, FlipboardActivity flipboardActivity) {
        this.this$1 = this$1;
        this.val$dialog = fLAlertDialogFragment;
        this.val$activity = flipboardActivity;
    }

    @Override
    public void run() {
        this.val$dialog.show(this.val$activity.getSupportFragmentManager(), "create_for_invite");
    }
}
