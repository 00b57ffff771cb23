package flipboard.app;

/**
 * Resource ids of the dimensions the older screens read under these names (R.dimen).
 */
public final class Dimens {

    private Dimens() {
    }

    public static final int service_toggle_margin = R.dimen.service_toggle_margin;
    public static final int service_toggle_size = R.dimen.service_toggle_size;
    public static final int share_fragment_max_height = R.dimen.share_fragment_max_height;
    public static final int share_fragment_width = R.dimen.share_fragment_width;
}
