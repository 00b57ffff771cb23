package flipboard.service;

import com.tencent.bugly.crashreport.CrashReport;

import flipboard.model.CrashInfo;

import java.util.HashMap;
import java.util.Map;

public class FLCrashReport$1 extends CrashReport.CrashHandleCallback {

    final FLCrashReport this$1;

    public FLCrashReport$1(FLCrashReport fLCrashReport) {
        this.this$1 = fLCrashReport;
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
