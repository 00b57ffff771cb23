package flipboard.gui.section;

import android.content.Intent;

import flipboard.activities.FlipboardActivity;
import flipboard.cn.R;
import flipboard.gui.dialog.FLAlertDialogFragment;
import flipboard.model.Invite;
import flipboard.service.FlipboardManager;
import flipboard.service.User;
import flipboard.toolbox.Format;
import flipboard.util.ActivityUtil;

/**
 * Handles an invite in one of three ways: no valid uid, valid uid but no account, or a full
 * account.
 */
class SectionFragment$7 implements Runnable {
    public final SectionFragment fragment;
    public final Invite invite;

    public SectionFragment$7(SectionFragment this$0, Invite invite) {
        this.fragment = this$0;
        this.invite = invite;
    }

    @Override
    public void run() {
        final FlipboardActivity activity = this.fragment.getFlipboardActivity();
        // Does nothing unless the activity exists and is running, because the dialogs and intents
        // below need a live activity.
        if (activity != null && activity.isRunning()) {
            User me = this.fragment.flipboardManager.getUser();
            if (!me.hasValidUid()) {
                // With no valid uid, the first-launch smartlink message is switched off. First run
                // is then started with a flag to show the invite dialog, and this activity is
                // closed.
                FlipboardManager.instance.sharedPreferences.edit().putBoolean("show_firstlaunch_smartlink_message", false).apply();
                Intent intent = ActivityUtil.INSTANCE.createFirstRunIntent(activity);
                intent.addFlags(131072);
                intent.putExtra("extra_show_invite_dialog", true);
                activity.startActivity(intent);
                activity.finish();
            } else if (me.hasNoFlipboardAccount()) {
                FLAlertDialogFragment dialog = new FLAlertDialogFragment();
                dialog.setTitleRes(R.string.accept_invite_flipboard_account_required_alert_title);
                // The invite title fills the single placeholder in the message format.
                dialog.setMessage(Format.format(activity.getString(R.string.first_launch_required_to_accept_invite_message), new Object[]{this.invite.title}));
                dialog.setPositiveTextRes(R.string.fl_account_create_button_title);
                dialog.setNegativeTextRes(R.string.cancel_button);
                dialog.setResponse(new SectionFragment$7$1(this, activity));
                this.fragment.flipboardManager.runOnMainThread(new SectionFragment$7$2(this, dialog, activity));
            } else {
                FLAlertDialogFragment dialog2 = new FLAlertDialogFragment();
                // Author name, then invite title, fill the placeholders in the title format, in
                // that order.
                dialog2.setTitle(Format.format(this.fragment.getString(R.string.confirm_accept_invite_prompt_title_format), new Object[]{this.invite.authorDisplayName, this.invite.title}));
                dialog2.setPositiveTextRes(R.string.accept_button);
                dialog2.setNegativeTextRes(R.string.cancel_button);
                dialog2.setResponse(new SectionFragment$7$3(this, activity));
                dialog2.showDialog(activity, "accept_invite");
            }
        }
    }
}
