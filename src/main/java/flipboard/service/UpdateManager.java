package flipboard.service;

import android.app.DownloadManager;
import android.content.Context;

import flipboard.app.FlipboardApplication;
import flipboard.util.Log;

public final class UpdateManager {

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
}
