package flipboard.util;

/**
 * A page shown when a metered service limits access (road block, interstitial): it names its
 * service and view type for usage, and records how the user left it.
 */
public interface MeterView {
    String getService();

    MeteringHelper.MeteringViewUsageType getViewType();

    void setExitPath(MeteringHelper.ExitPath exitPath);
}
