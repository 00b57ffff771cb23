/*
 * Chooses the dialogs shown at app start. showStartupDialogs first shows a one-time invite or
 * smartlink notice if flagged; its OK button, or the absence of either notice, queues
 * scheduleLaunchDialogs. That scheduled check shows at most one warning: clock not set, region
 * build mismatch, or a weak device. shouldShowWarning throttles each warning through timestamps in
 * settings prefs, and the static launchCheckPending flag keeps checks from stacking.
 * createGiftDialog separately builds a dialog for a received gift link.
 */
package flipboard.util;

import android.content.Intent;
import android.net.Uri;
import android.util.Pair;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import flipboard.activities.FlipboardActivity;
import flipboard.app.FlipboardApplication;
import flipboard.cn.R;
import flipboard.gui.dialog.FLAlertDialogFragment;
import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.model.GiftOfFlipboardObject;
import flipboard.model.LengthenURLResponse;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.Format;

public class FirstLaunchHelper {
    /**
     * Set when a check is posted and cleared only if the activity is inactive when it runs, so
     * once a check runs on an active activity, later calls in the same process schedule nothing.
     */
    public static boolean launchCheckPending;

    /**
     * Each notice flag is consumed before its dialog appears: the intent extra is removed and the
     * pref key deleted, so the same notice does not show twice.
     */
    public static void showStartupDialogs(final FlipboardActivity activity) {
        Intent intent = activity.getIntent();
        if (intent.getBooleanExtra("extra_show_invite_dialog", false)) {
            intent.removeExtra("extra_show_invite_dialog");

            FLAlertDialogFragment dialog = new FLAlertDialogFragment();
            dialog.setTitleRes(R.string.first_launch_required_title);
            dialog.setMessageRes(R.string.first_launch_required_message);
            dialog.setPositiveTextRes(R.string.ok_button);
            // Only the OK button schedules the warning checks, so a dismissal that skips it leaves
            // them unscheduled.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setResponse(new FLDialogAdapter() {
                @Override
                public void onPositiveClicked(DialogFragment dialog) {
                    // The warning checks are queued when the first dialog's OK button is pressed,
                    // so they follow it shortly instead of competing with it at launch.
                    scheduleLaunchDialogs(activity, 300);
                }
            });
            dialog.show(activity.getSupportFragmentManager(), "account_required");
        } else if (FlipboardManager.instance.settingsPrefs.getBoolean("show_firstlaunch_smartlink_message", false)) {
            FlipboardManager.instance.settingsPrefs.edit().remove("show_firstlaunch_smartlink_message").apply();
            FLAlertDialogFragment dialog = new FLAlertDialogFragment();
            dialog.setTitleRes(R.string.first_launch_get_started_button);
            dialog.setMessageRes(R.string.first_launch_after_smartlink_message);
            dialog.setPositiveTextRes(R.string.ok_button);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setResponse(new FLDialogAdapter() {
                @Override
                public void onPositiveClicked(DialogFragment dialog) {
                    super.onPositiveClicked(dialog);
                    scheduleLaunchDialogs(activity, 300);
                }
            });
            dialog.show(activity.getSupportFragmentManager(), "smartlink_message");
        } else {
            // With no notice to show, the checks run 1.5 seconds later instead of 300 ms after an
            // OK press.
            scheduleLaunchDialogs(activity, 1500);
        }
    }

    public static void scheduleLaunchDialogs(final FlipboardActivity activity, long millis) {
        if (launchCheckPending) {
            return;
        }

        launchCheckPending = true;
        FlipboardManager.instance.postToMainDelayed(millis, new Runnable() {
            @Override
            public void run() {
                // If the activity is gone by then, the flag is reset so a later call can schedule
                // again.
                if (!activity.isActive()) {
                    launchCheckPending = false;
                    return;
                }
                // Order sets priority: date, then region, then device. shouldShowWarning runs only
                // when its branch condition holds. A throttled branch falls through to the next
                // one. Once a branch returns true, the chain stops, so at most one warning is
                // recorded and shown.
                if (!FlipboardApplication.instance.isPastCutoff() && shouldShowWarning("date")) {
                    showDateNotSetDialog(activity);
                } else if ((!FlipboardManager.isChinaBuild && FlipboardManager.instance.isChina()) && shouldShowWarning("china")) {
                    FLAlertDialogFragment chinaDialog = new FLAlertDialogFragment();
                    String message = activity.getResources().getString(R.string.not_optimized_for_china);

                    // With a download URL, the dialog offers a download button and Cancel; without
                    // one, only OK.
                    final String downloadUrl = FlipboardManager.instance.getConfigSetting().AppDownloadURLChina;
                    if (downloadUrl != null) {
                        message += " " + activity.getResources().getString(R.string.not_optimized_for_china_download_message);
                        chinaDialog.setPositiveText(activity.getString(R.string.not_optimized_for_china_download_button));
                        chinaDialog.setResponse(new FLDialogAdapter() {
                            @Override
                            public void onPositiveClicked(DialogFragment dialog) {
                                super.onPositiveClicked(dialog);
                                // The download button opens the download link.
                                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)));
                            }
                        });
                        chinaDialog.setNegativeTextRes(R.string.cancel_button);
                    } else {
                        chinaDialog.setPositiveTextRes(R.string.ok_button);
                    }

                    chinaDialog.setMessage(message);
                    chinaDialog.show(activity.getSupportFragmentManager(), "china");
                } else if (!FlipboardApplication.instance.isPerformanceCapable() && shouldShowWarning("compat")) {
                    FLAlertDialogFragment dialog = new FLAlertDialogFragment();
                    dialog.setPositiveTextRes(R.string.ok_button);
                    dialog.setMessageRes(R.string.incompatible_device);
                    dialog.show(activity.getSupportFragmentManager(), "incompatible");
                }
            }
        });
    }

    /**
     * Returning true records the warning as shown, so callers must show it. A key waits one week
     * (604,800,000 ms) after its own last warning. Any warning waits one day (86,400,000 ms) after
     * the last one of any kind. A stored 0 means never warned; a "date" warning at time T blocks
     * "date" until T plus 7 days.
     */
    public static boolean shouldShowWarning(String key) {
        long currentTime = System.currentTimeMillis();

        // If we've already warned about this particular warning within the last week, don't warn again.
        long lastWarningTime = FlipboardManager.instance.settingsPrefs.getLong("warned_" + key, 0);
        if (lastWarningTime > 0 && currentTime < lastWarningTime + 1000 * 60 * 60 * 24 * 7) {
            return false;
        }

        // Don't warn if another warning was shown within the last 24 hours
        lastWarningTime = FlipboardManager.instance.settingsPrefs.getLong("warned_last", 0);
        if (lastWarningTime > 0 && currentTime < lastWarningTime + 1000 * 60 * 60 * 24) {
            return false;
        }

        // Limit the number of state china warnings shown
        if (key != null && key.equals("china")) {
            int numWarnings = FlipboardManager.instance.settingsPrefs.getInt("state_not_optimized_for_china_displayed", 0);
            if (numWarnings >= 2) {
                return false;
            }
            FlipboardManager.instance.settingsPrefs.edit().putInt("state_not_optimized_for_china_displayed", numWarnings + 1).apply();
        }

        FlipboardManager.instance.settingsPrefs.edit().putLong("warned_last", currentTime).putLong("warned_" + key, currentTime).apply();
        return true;
    }

    public static void showDateNotSetDialog(FlipboardActivity activity) {
        FLAlertDialogFragment dialog = new FLAlertDialogFragment();
        dialog.setPositiveTextRes(R.string.ok_button);
        dialog.setMessageRes(R.string.date_not_set);
        dialog.show(activity.getSupportFragmentManager(), "date");
    }

    /**
     * Returns null if the response fails validation or the gift intent cannot be built. Building
     * it already adds the gift section to the user and sets giftOffer before any dialog is shown.
     */
    @Nullable
    public static FLAlertDialogFragment createGiftDialog(final FlipboardActivity activity, LengthenURLResponse lengthenResponse) {
        if (!FlipItUtil.isValidLengthenResponse(lengthenResponse)) {
            return null;
        }

        final Pair<Intent, GiftOfFlipboardObject> pair = FlipItUtil.buildReceiveGiftIntent(activity, lengthenResponse.result.branch_share, "first_launch");
        if (pair == null) {
            return null;
        }

        FlipboardManager.instance.giftOffer = pair.second;

        final FLAlertDialogFragment dialog = new FLAlertDialogFragment();
        String title = Format.format(activity.getString(R.string.receive_gift_of_flipboard_cover_title), pair.second.original.sectionTitle);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitle(title);
        dialog.setMessageRes(R.string.receive_gift_of_flipboard_cover_description);
        dialog.setPositiveTextRes(R.string.ok_button);
        dialog.setResponse(new FLDialogAdapter() {
            @Override
            public void onPositiveClicked(DialogFragment dialog) {
                // OK opens the gift section and finishes the current activity.
                activity.startActivity(pair.first);
                activity.finish();
            }

            @Override
            public void onCancel(DialogFragment dialog) {
                // Cancelling deletes the stored redirect key.
                FlipboardManager.instance.settingsPrefs.edit().remove("key_playstore_flipit_redirect").apply();
            }
        });

        return dialog;
    }
}
