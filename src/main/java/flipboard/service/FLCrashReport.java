/*
 * Holds one eagerly created FLCrashReport and a Bugly crash-handling callback. When a crash starts
 * being handled, the callback copies the last section id, item id, item source URL, entered screen
 * and breadcrumbs from FlipboardManager.instance.crashInfo into a string map and returns it to the
 * crash reporter.
 */
package flipboard.service;

import android.content.Context;

import com.tencent.bugly.crashreport.CrashReport;

import flipboard.model.CrashInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户处理崩溃日志的相关操作
 */

public class FLCrashReport {

    private static FLCrashReport instance = new FLCrashReport();
    public Context context;

    public static FLCrashReport getInstance() {
        return instance;
    }

    public static class CrashInfoCallback extends CrashReport.CrashHandleCallback {

        final FLCrashReport crashReport;

        public CrashInfoCallback(FLCrashReport fLCrashReport) {
            this.crashReport = fLCrashReport;
        }

        @Override
        public synchronized Map<String, String> onCrashHandleStart(int crashType, String crashstateTypetring, String errorMessage, String errorStack) {
            Map<String, String> customInfo = new HashMap();
            CrashInfo crashInfo = FlipboardManager.instance.crashInfo;
            customInfo.put("last_section_id", crashInfo.lastItemSectionId);
            customInfo.put("last_item_id", crashInfo.lastItemId);
            customInfo.put("last_item_source_url", crashInfo.lastItemSourceUrl);
            customInfo.put("last_enter_screen", crashInfo.lastEnteredScreen);
            customInfo.put("bread_crumbs", crashInfo.breadcrumbs.toString());
            return customInfo;
        }
    }
}
