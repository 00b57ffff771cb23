/*
 * Gives layout resources the names they are inflated under: each constant holds the int id of the
 * R.layout field it copies. Snake_case constants keep the resource name, while camelCase ones
 * spell it differently (albumItem holds R.layout.album_item), so search by the resource name to
 * find which layout file a constant stands for.
 */
package flipboard.app;

/**
 * Resource ids of the layouts the older screens read under these names (R.layout).
 */
public final class LayoutIds {

    /**
     * Private and empty, so the class only holds static constants.
     */
    private LayoutIds() {
    }

    public static final int albumItem = R.layout.album_item;
    public static final int album_image = R.layout.album_image;
    /**
     * audioItem and audioItemTablet point at two different layout files, audio_item and
     * audio_item_tablet, so a caller picks the variant by which constant it passes.
     */
    public static final int audioItem = R.layout.audio_item;
    public static final int audioItemTablet = R.layout.audio_item_tablet;
    public static final int avatar_image = R.layout.avatar_image;
    public static final int cache_config = R.layout.cache_config;
    public static final int category_dialog_title = R.layout.category_dialog_title;
    public static final int category_dropdown_item = R.layout.category_dropdown_item;
    public static final int category_item = R.layout.category_item;
    public static final int cover_item_card = R.layout.cover_item_card;
    public static final int create_magazine = R.layout.create_magazine;
    public static final int debug_menu = R.layout.debug_menu;
    public static final int debug_menu_header = R.layout.debug_menu_header;
    public static final int email_dropdown_item = R.layout.email_dropdown_item;
    public static final int flipmag_detail_view_tablet = R.layout.flipmag_detail_view_tablet;
    public static final int imageDetail = R.layout.image_detail;
    public static final int interstitial = R.layout.interstitial;
    public static final int lightbox_hint = R.layout.lightbox_hint;
    public static final int listItemTabletItem = R.layout.list_item_tablet_item;
    public static final int notification_settings = R.layout.notification_settings;
    public static final int pageboxGridItem = R.layout.pagebox_grid_item;
    public static final int pageboxListItem = R.layout.pagebox_list_item;
    public static final int postItemExcerpt = R.layout.post_item_excerpt;
    /**
     * postItemLandscapeWithExcerpt maps to post_item_landscape_with_excerpt, a layout apart from
     * both post_item_landscape and post_item_excerpt, which postItemExcerpt holds.
     */
    public static final int postItemLandscape = R.layout.post_item_landscape;
    public static final int postItemLandscapeWithExcerpt = R.layout.post_item_landscape_with_excerpt;
    public static final int postItemSpecial = R.layout.post_item_special;
    public static final int postItemSquareImage = R.layout.post_item_square_image;
    public static final int report_issue = R.layout.report_issue;
    public static final int roadblock = R.layout.roadblock;
    public static final int section_item_cover_image = R.layout.section_item_cover_image;
    public static final int section_tablet = R.layout.section_tablet;
    public static final int spinner_item = R.layout.spinner_item;
    public static final int videoDetail = R.layout.video_detail;
    public static final int video_item_tablet = R.layout.video_item_tablet;
}
