/*
 * Gives view id resources names to be used in view lookups: each constant is the int id of the
 * R.id field with the same name.
 */
package flipboard.app;

/**
 * Resource ids of the view ids the older screens read under these names (R.id).
 */
public final class Ids {

    /**
     * Private so the class serves only as a holder of static constants.
     */
    private Ids() {
    }

    public static final int action_bar = R.id.action_bar;
    public static final int comment_field = R.id.comment_field;
    public static final int content_guide_list = R.id.content_guide_list;
    public static final int content_guide_title = R.id.content_guide_title;
    public static final int cover_image = R.id.cover_image;
    public static final int cross_share_container = R.id.cross_share_container;
    public static final int loading_view = R.id.loading_view;
    public static final int magazine_pager = R.id.magazine_pager;
    public static final int pager_tab_strip = R.id.pager_tab_strip;
    public static final int share_button = R.id.share_button;
    public static final int social_card_container = R.id.social_card_container;
}
