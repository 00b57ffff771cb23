/*
 * Collects common fields for usage events, filled mostly from a UsageManager and the default
 * locale, plus fixed device details from Build. The public constructor runs init first and then
 * sets the operating-system and device fields, which init never touches. Calling init again later
 * therefore refreshes time, session and locale data while keeping the device fields.
 */
package flipboard.toolbox.usage;

import android.os.Build;

import java.util.Locale;

/**
 * Base properties for usage events.
 */
public class Properties {
    public String app_version;

    public String unique_id;
    public String session_id;
    public String oem_preload;
    public long uid;
    public long time;
    public int time_offset;
    public String appmode;
    public String os;

    public String os_version;
    public String device_version;
    public String device_model;

    public String variant;
    public String locale;
    public String lang;
    public String ab_tests;
    public String carrier;
    public String network;
    public String user_content_guide;

    /**
     * Kept private so every instance goes through the UsageManager constructor.
     */
    @Deprecated
    private Properties() {
    }

    public void init(UsageManager usageManager) {
        app_version = usageManager.getVersion();
        unique_id = usageManager.getUDID();
        session_id = usageManager.getSessionId();
        uid = usageManager.getUserId();
        time = System.currentTimeMillis();
        time_offset = usageManager.getUtcOffsetMinutes();
        appmode = usageManager.getAppMode();
        final Locale defaultLocale = Locale.getDefault();
        locale = defaultLocale.toString();
        lang = defaultLocale.getLanguage();
        ab_tests = usageManager.getRunningExperiments();
        oem_preload = usageManager.getActivatedVersion();
        user_content_guide = usageManager.getContentGuideEdition();
        // carrier is not collected
        carrier = "";
        network = usageManager.getNetwork();
    }

    public Properties(UsageManager usageManager) {
        init(usageManager);
        this.os = "android";
        // Joins the release name and API level, e.g. release "10" with SDK 29 gives "10/29".
        this.os_version = Build.VERSION.RELEASE + "/" + Build.VERSION.SDK_INT;
        this.device_model = Build.MANUFACTURER;
        this.device_version = Build.MODEL;

        // Outside this case variant stays null.
        if (usageManager.isChina()) {
            this.variant = "china";
        }
    }
}
