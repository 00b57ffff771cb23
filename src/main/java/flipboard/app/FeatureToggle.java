/*
 * Runtime edition checks. All three methods return the same value, the negation of
 * FlipboardManager.isChinaBuild, so they always agree with one another.
 */
package flipboard.app;

import flipboard.service.FlipboardManager;

/**
 * 存放一些功能开关的代码.
 * <p>
 * 注意，FeatureToggles 与 {@link BuildConfig#flavor} 有所不同，开关在运行时判断。
 */
public class FeatureToggle {

    /**
     * 是否是海外版本。
     */
    public static boolean isOverseasBuild() {
        return !FlipboardManager.isChinaBuild;
    }

    /**
     * 是否是国际版本。
     */
    public static boolean isInternationalEdition() {
        return !FlipboardManager.isChinaBuild;
    }

    public static boolean isGlobalEdition() {
        return !FlipboardManager.isChinaBuild;
    }
}
