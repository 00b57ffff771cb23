package flipboard.service;

import android.app.DownloadManager;
import android.database.Cursor;
import android.text.TextUtils;

import flipboard.toolbox.AndroidUtil;

import rx.functions.Func1;

import java.io.File;

class UpdateManager$5 implements Func1 {

    final UpdateManager this$0;

    UpdateManager$5(UpdateManager updateManager) {
        this.this$0 = updateManager;
    }

    @Override
    public Object call(Object object) {
        String str = (String) object;
        AndroidUtil.checkThread("getLocalUpdateFile");
        String path = null;
        boolean isDownloadSuccess = false;
        DownloadManager.Query query = new DownloadManager.Query();
        Cursor cursor = this.this$0.downloadManager.query(query);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                if (str.equals(cursor.getString(cursor.getColumnIndex("uri")))) {
                    if (cursor.getInt(cursor.getColumnIndex("status")) == 8) {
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
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            // 如果未下载更新文件, 则开启下载任务
            AndroidUtil.checkThread("isDownloadRunning");
            boolean isDownloadRunning = false;
            DownloadManager.Query query2 = new DownloadManager.Query();
            Cursor cursor2 = this.this$0.downloadManager.query(query2);
            if (cursor2 != null) {
                while (cursor2.moveToNext()) {
                    String uri = cursor2.getString(cursor2.getColumnIndex("uri"));
                    int status = cursor2.getInt(cursor2.getColumnIndex("status"));
                    if (!str.equals(uri)) {
                        status = 0;
                    }
                    if (status == 2 || status == 1) {
                        isDownloadRunning = true;
                        break;
                    }
                }
                cursor2.close();
            }
            if (isDownloadRunning) {
                return null;
            }
            UpdateManager.UpdateEvent updateEvent = new UpdateManager.UpdateEvent();
            updateEvent.type = "download";
            updateEvent.location = str;
            return updateEvent;
        }
        UpdateManager.UpdateEvent updateEvent2 = new UpdateManager.UpdateEvent();
        updateEvent2.type = "prompt";
        updateEvent2.location = path;
        return updateEvent2;
    }
}
