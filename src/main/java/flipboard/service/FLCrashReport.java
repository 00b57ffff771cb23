package flipboard.service;

import android.content.Context;

/**
 * 用户处理崩溃日志的相关操作
 */

public class FLCrashReport {

    private static FLCrashReport instance = new FLCrashReport();
    public Context context;

    public static FLCrashReport getInstance() {
        return instance;
    }
}
