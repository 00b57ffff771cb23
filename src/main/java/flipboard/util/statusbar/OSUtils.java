/*
 * Detects vendor systems by reflection: one by reading a system property through the hidden
 * SystemProperties class, the other by asking a vendor build class for its OS brand and comparing
 * it, case aside, to "harmony".
 */
package flipboard.util.statusbar;

import android.os.Build;

/**
 * Which vendor system the device runs, read from the build properties.
 */
public class OSUtils {

    /**
     * Gives an empty string when the property is unset or reflection fails, so callers only test
     * for emptiness.
     */
    private static String property(String key) {
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            return (String) systemProperties.getMethod("get", String.class, String.class).invoke(null, key, "");
        } catch (Exception e) {
            return "";
        }
    }

    /** Xiaomi's MIUI. */
    public static boolean isMIUI() {
        return !property("ro.miui.ui.version.name").isEmpty();
    }

    public static boolean isHarmonyOS() {
        try {
            Class<?> buildEx = Class.forName("com.huawei.system.BuildEx");
            return "harmony".equalsIgnoreCase(String.valueOf(buildEx.getMethod("getOsBrand").invoke(null)));
        } catch (Exception e) {
            return false;
        }
    }
}
