/*
 * Singleton that decides how to handle an app update file and reacts to the install prompt.
 * UpdateFileLookup, an RxJava Func1, maps a download URL to an UpdateEvent by querying the Android
 * DownloadManager: "prompt" with the local path when a finished download exists on disk, null
 * while one is pending or running, otherwise "download" with the URL. InstallPromptListener
 * launches the package installer for a chosen file and records the user's choice in a UsageEvent.
 * UpdateErrorAction prints errors. The context and downloadManager fields must be set before these
 * helpers run, since they dereference them.
 */
package flipboard.service;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import flipboard.app.FlipboardApplication;
import flipboard.cn.R;
import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.toolbox.AndroidUtil;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.Log;

import rx.functions.Action1;
import rx.functions.Func1;

import java.io.File;

public final class UpdateManager {

    /**
     * The app version name is part of the key, so a count stored under it is kept separately for
     * each version.
     */
    public static final String offlinePromptCountKey = "offline_prompt_count_" + FlipboardApplication.getVersionName();

    private static UpdateManager instance = new UpdateManager();
    Context context; // 此context为applicationContext
    DownloadManager downloadManager;
    boolean wifiOnly = true;
    Log log = Log.getLog("UpdateManager");

    private UpdateManager() {
    }

    public static UpdateManager getInstance() {
        return instance;
    }

    public static class UpdateEvent {
        public String type;
        public String location;
    }

    /**
     * Used as a raw Action1 error handler; the argument is cast to Throwable, so any other type
     * throws ClassCastException.
     */
    static class UpdateErrorAction implements Action1 {

        final UpdateManager manager;

        UpdateErrorAction(UpdateManager updateManager) {
            this.manager = updateManager;
        }

        @Override
        public void call(Object object) {
            ((Throwable) object).printStackTrace();
        }
    }

    static class InstallPromptListener extends FLDialogAdapter {

        final UpdateManager manager;
        final String filePath;
        final UsageEvent usageEvent;

        InstallPromptListener(UpdateManager updateManager, String filePath, UsageEvent event) {
            this.manager = updateManager;
            this.filePath = filePath;
            this.usageEvent = event;
        }

        @Override
        public final void onPositiveClick(DialogFragment dialog) {
            super.onPositiveClick(dialog);
            Intent i = new Intent("android.intent.action.VIEW");
            // FileProvider turns the file into a content URI under the authority from resources;
            // getUriForFile throws if the file lies outside that provider's configured paths.
            i.setDataAndType(FileProvider.getUriForFile(this.manager.context, this.manager.context.getString(R.string.share_file_provider_authorities), new File(this.filePath)), "application/vnd.android.package-archive");
            // NEW_TASK is needed because the activity is started from the application context, and
            // the read grant lets the installer open the content URI.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            this.manager.context.startActivity(i);
            this.usageEvent.set(UsageEvent.CommonEventData.success, Integer.valueOf(1));
            dialog.dismiss();
        }

        @Override
        public final void onNegativeClick(DialogFragment dialog) {
            super.onNegativeClick(dialog);
            this.usageEvent.set(UsageEvent.CommonEventData.success, Integer.valueOf(0));
            dialog.dismiss();
        }

        @Override
        public final void onDismiss(DialogFragment dialog) {
            // Submitted on dismiss rather than on a click, so the event carries success 1 or 0
            // from whichever button was pressed.
            this.usageEvent.submit();
            super.onDismiss(dialog);
        }
    }

    static class UpdateFileLookup implements Func1 {

        final UpdateManager manager;

        UpdateFileLookup(UpdateManager updateManager) {
            this.manager = updateManager;
        }

        @Override
        public Object call(Object object) {
            String downloadUrl = (String) object;
            AndroidUtil.checkThread("getLocalUpdateFile");
            String path = null;
            boolean isDownloadSuccess = false;
            // An empty Query matches every download; the loop stops at the first row with this
            // URL, and path is set only if that row finished successfully.
            DownloadManager.Query query = new DownloadManager.Query();
            Cursor cursor = this.manager.downloadManager.query(query);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    if (downloadUrl.equals(cursor.getString(cursor.getColumnIndex("uri")))) {
                        if (cursor.getInt(cursor.getColumnIndex("status")) == DownloadManager.STATUS_SUCCESSFUL) {
                            isDownloadSuccess = true;
                        }
                        if (isDownloadSuccess) {
                            path = cursor.getString(cursor.getColumnIndex("local_filename"));
                        }
                        break;
                    }
                }
                cursor.close();
            }
            AndroidUtil.checkThread("isUpdateFileDownloaded");
            // A successful row whose local file has since been deleted also lands here, so the
            // update is downloaded again.
            if (TextUtils.isEmpty(path) || !new File(path).exists()) {
                // 如果未下载更新文件, 则开启下载任务
                AndroidUtil.checkThread("isDownloadRunning");
                boolean isDownloadRunning = false;
                DownloadManager.Query query2 = new DownloadManager.Query();
                Cursor cursor2 = this.manager.downloadManager.query(query2);
                if (cursor2 != null) {
                    while (cursor2.moveToNext()) {
                        String uri = cursor2.getString(cursor2.getColumnIndex("uri"));
                        int status = cursor2.getInt(cursor2.getColumnIndex("status"));
                        if (!downloadUrl.equals(uri)) {
                            // Rows for other URLs get status 0, which matches none of
                            // DownloadManager's status flags, so only this URL's rows can mark a
                            // download as running.
                            status = 0;
                        }
                        if (status == DownloadManager.STATUS_RUNNING || status == DownloadManager.STATUS_PENDING) {
                            isDownloadRunning = true;
                            break;
                        }
                    }
                    cursor2.close();
                }
                if (isDownloadRunning) {
                    // Null tells the caller there is nothing to do while the same URL is already
                    // pending or running.
                    return null;
                }
                UpdateManager.UpdateEvent updateEvent = new UpdateManager.UpdateEvent();
                updateEvent.type = "download";
                updateEvent.location = downloadUrl;
                return updateEvent;
            }
            // A finished file that still exists produces a prompt event carrying its local path
            // for the install dialog.
            UpdateManager.UpdateEvent updateEvent2 = new UpdateManager.UpdateEvent();
            updateEvent2.type = "prompt";
            updateEvent2.location = path;
            return updateEvent2;
        }
    }
}
