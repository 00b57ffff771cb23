/*
 * Rx action that handles an UpdateManager.UpdateEvent by its type. A "prompt" event shows a
 * non-cancelable install dialog with the config's change log and raises the stored prompt count. A
 * "download" event queues the event's location with Android's DownloadManager into the public
 * Downloads folder. A null event or any other type does nothing. The dialog's buttons report to an
 * InstallPromptListener, which is built from the manager, the event location and an exit/alert
 * usage event tagged offline_update_app.
 */
package flipboard.service;

import android.app.DownloadManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import androidx.fragment.app.FragmentManager;

import flipboard.cn.R;
import flipboard.gui.dialog.FLAlertDialogFragment;
import flipboard.toolbox.persist.FileUtils;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.FlipboardUtil;

import rx.functions.Action1;

class UpdateEventAction implements Action1 {

    final UpdateManager manager;
    final FragmentManager fragmentManager;

    UpdateEventAction(UpdateManager updateManager, FragmentManager fragmentManager) {
        this.manager = updateManager;
        this.fragmentManager = fragmentManager;
    }

    @Override
    public void call(Object object) {
        // The cast fails for anything that is not an UpdateEvent; null passes the cast and is
        // skipped below.
        final UpdateManager.UpdateEvent updateEvent = (UpdateManager.UpdateEvent) object;
        if (updateEvent != null) {
            if ("prompt".equals(updateEvent.type)) {
                this.manager.log.info("checkUpdate show install prompt");
                FLAlertDialogFragment updateDialog = new FLAlertDialogFragment();
                updateDialog.setTitle(R.string.upgrade_app_dialog_title);
                // The dialog body is the change log from the config settings, not text carried by
                // the event.
                updateDialog.message = FlipboardManager.instance.getConfigSetting().AppChangeLog;
                updateDialog.cancelable = false;
                updateDialog.setPositiveButton(R.string.upgrade_app_dialog_button_install);
                updateDialog.setNegativeButton(R.string.upgrade_app_dialog_button_later);
                updateDialog.show(this.fragmentManager, "update_prompt");
                UsageEvent usageEvent = UsageEvent.create(UsageEvent.EventAction.exit, UsageEvent.EventCategory.alert);
                usageEvent.set(UsageEvent.CommonEventData.type, "offline_update_app");
                // The listener gets the same location the download branch would use, so installing
                // from the prompt can reach that URL.
                updateDialog.listener = new UpdateManager.InstallPromptListener(this.manager, updateEvent.location, usageEvent);
                // The prompt count is read and stored back raised by one, with a missing key
                // counting as 0; for example, a stored 2 becomes 3 each time the dialog is shown.
                int promptCount = FlipboardManager.instance.sharedPreferences.getInt(UpdateManager.offlinePromptCountKey, 0);
                FlipboardManager.instance.sharedPreferences.edit().putInt(UpdateManager.offlinePromptCountKey, promptCount + 1).apply();
            } else if ("download".equals(updateEvent.type)) {
                this.manager.log.info("checkUpdate download update file");
                // The download branch uses the singleton's wifiOnly flag and DownloadManager, not
                // the manager this action was built with.
                UpdateManager updateManager = UpdateManager.getInstance();
                String url = updateEvent.location;
                DownloadManager.Request downloadRequest = new DownloadManager.Request(Uri.parse(url));
                if (updateManager.wifiOnly) {
                    // The allowed network types are narrowed only when wifiOnly is set; otherwise
                    // the request keeps DownloadManager's default networks.
                    downloadRequest.setAllowedNetworkTypes(2);
                }
                // setAllowedOverMetered exists only from API level 16, so older devices skip it.
                if (Build.VERSION.SDK_INT >= 16) {
                    downloadRequest.setAllowedOverMetered(false);
                }
                // The saved file name comes from the URL through FileUtils.getFileName.
                downloadRequest.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, FileUtils.getFileName(url));
                downloadRequest.setAllowedOverRoaming(false);
                // Only the listing in the Downloads app depends on isDownloadUiVisible; both
                // branches pass the same notification visibility value.
                if (FlipboardUtil.isDownloadUiVisible()) {
                    downloadRequest.setVisibleInDownloadsUi(true);
                    downloadRequest.setNotificationVisibility(2);
                } else {
                    downloadRequest.setVisibleInDownloadsUi(false);
                    downloadRequest.setNotificationVisibility(2);
                }
                updateManager.downloadManager.enqueue(downloadRequest);
            }
        }
    }
}
