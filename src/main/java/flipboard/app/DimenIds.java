/*
 * Gives dimension resources a second set of names: each constant holds the same int id as the
 * R.dimen field it copies, under the resource's own snake_case name or a camelCase form of it, so
 * it can be passed anywhere a dimension resource id is taken.
 */
package flipboard.app;

/**
 * Resource ids of the dimensions the older screens read under these names (R.dimen).
 */
public final class DimenIds {

    /**
     * Private and empty, so the class is only a holder of static constants and is never
     * instantiated.
     */
    private DimenIds() {
    }

    /**
     * albumImageGap and album_image_gap both hold the id of album_image_gap, so either name reads
     * the same dimension.
     */
    public static final int albumImageGap = R.dimen.album_image_gap;
    public static final int album_image_gap = R.dimen.album_image_gap;
    public static final int avatar_margin = R.dimen.avatar_margin;
    public static final int avatar_size = R.dimen.avatar_size;
    public static final int contentSpacing = R.dimen.content_spacing;
    public static final int create_magazine_width = R.dimen.create_magazine_width;
    /**
     * itemSpace and itemSpacing look alike but point at two different resources, item_space and
     * item_spacing.
     */
    public static final int itemSpace = R.dimen.item_space;
    public static final int itemSpacing = R.dimen.item_spacing;
    public static final int large_title_size = R.dimen.large_title_size;
    public static final int pageboxFooterMargin = R.dimen.pagebox_footer_margin;
    public static final int pageboxGridGap = R.dimen.pagebox_grid_gap;
    public static final int pageboxGridItemHeight = R.dimen.pagebox_grid_item_height;
    public static final int pageboxGridItemWidth = R.dimen.pagebox_grid_item_width;
    public static final int secondaryTopMargin = R.dimen.secondary_top_margin;
    public static final int status_avatar_size = R.dimen.status_avatar_size;
    public static final int titleTextLarge = R.dimen.title_text_large;
    public static final int titleTextMedium = R.dimen.title_text_medium;
    public static final int titleTextSmall = R.dimen.title_text_small;
    public static final int touchExtension = R.dimen.touch_extension;
}
