package flipboard.app;

/**
 * Resource ids of the strings the older screens read under these names (R.string).
 */
public final class Strings {

    private Strings() {
    }

    public static final int content_guide_title = R.string.content_guide_title;
    public static final int share_file_error = R.string.share_file_error;
    public static final int widget_interval_long = R.string.widget_interval_long;
    public static final int widget_interval_short = R.string.widget_interval_short;
    public static final int widget_interval_zero = R.string.widget_interval_zero;
    public static final int widget_update_title = R.string.widget_update_title;
}
