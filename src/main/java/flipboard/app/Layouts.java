package flipboard.app;

/**
 * Resource ids of the layouts the older screens read under these names (R.layout).
 */
public final class Layouts {

    private Layouts() {
    }

    public static final int share_fragment = R.layout.share_fragment;
    public static final int social_card = R.layout.social_card;
    public static final int switch_content_guide = R.layout.switch_content_guide;
}
