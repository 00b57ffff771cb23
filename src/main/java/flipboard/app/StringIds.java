/*
 * Gives string resources the names they are read under: each constant holds the int id of the
 * R.string field it copies, usable wherever a string resource id is taken, for example with
 * getString. Constants are sorted by their own name, and a camelCase constant spells its resource
 * differently (loadFailedMessage holds R.string.load_failed_message), so search by the resource
 * name to find the text.
 */
package flipboard.app;

/**
 * Resource ids of the strings the older screens read under these names (R.string).
 */
public final class StringIds {

    /**
     * Private and empty, so the class only holds static constants and is never instantiated.
     */
    private StringIds() {
    }

    public static final int account_required_message = R.string.account_required_message;
    public static final int account_required_title = R.string.account_required_title;
    /**
     * albumPhotoCountFormat and album_count_format are two different resources,
     * album_photo_count_format and album_count_format, despite the similar names.
     */
    public static final int albumPhotoCountFormat = R.string.album_photo_count_format;
    public static final int album_count_format = R.string.album_count_format;
    public static final int attributionFormat = R.string.attribution_format;
    public static final int by_author = R.string.by_author;
    public static final int cache_confirmation_message = R.string.cache_confirmation_message;
    public static final int cache_location_external = R.string.cache_location_external;
    public static final int cache_location_internal = R.string.cache_location_internal;
    public static final int cache_location_title = R.string.cache_location_title;
    public static final int cache_settings = R.string.cache_settings;
    public static final int cache_size_title = R.string.cache_size_title;
    /**
     * cancel, ok and ok_button are three separate ids; ok and ok_button do not share a resource,
     * so swapping one for the other may show different text.
     */
    public static final int cancel = R.string.cancel;
    public static final int continue_editing = R.string.continue_editing;
    public static final int contributors_and_last = R.string.contributors_and_last;
    public static final int contributors_and_more = R.string.contributors_and_more;
    public static final int cover_subtitle_format = R.string.cover_subtitle_format;
    public static final int creating_magazine = R.string.creating_magazine;
    public static final int discard = R.string.discard;
    public static final int edit_magazine_header = R.string.edit_magazine_header;
    public static final int editing_magazine = R.string.editing_magazine;
    public static final int feed_item_notice = R.string.feed_item_notice;
    public static final int googlereader_indicate_unread = R.string.googlereader_indicate_unread;
    public static final int googlereader_mark_read_after_flip = R.string.googlereader_mark_read_after_flip;
    public static final int googlereader_show_only_unread = R.string.googlereader_show_only_unread;
    public static final int loadFailedMessage = R.string.load_failed_message;
    public static final int loading = R.string.loading;
    public static final int network_error = R.string.network_error;
    public static final int network_error_details = R.string.network_error_details;
    public static final int no_category = R.string.no_category;
    public static final int notification_settings_title = R.string.notification_settings_title;
    public static final int offlineMessage = R.string.offline_message;
    public static final int ok = R.string.ok;
    public static final int ok_button = R.string.ok_button;
    public static final int photo_credit = R.string.photo_credit;
    /**
     * Each report_issue constant keeps its resource's snake_case name unchanged, so it maps to the
     * R.string field of the same name.
     */
    public static final int report_issue_discard_message = R.string.report_issue_discard_message;
    public static final int report_issue_discard_title = R.string.report_issue_discard_title;
    public static final int report_issue_email = R.string.report_issue_email;
    public static final int report_issue_email_hint = R.string.report_issue_email_hint;
    public static final int report_issue_email_required = R.string.report_issue_email_required;
    public static final int report_issue_locale = R.string.report_issue_locale;
    public static final int report_issue_project = R.string.report_issue_project;
    public static final int report_issue_reproducibility = R.string.report_issue_reproducibility;
    public static final int report_issue_send_failed = R.string.report_issue_send_failed;
    public static final int report_issue_sending = R.string.report_issue_sending;
    public static final int report_issue_sent_title = R.string.report_issue_sent_title;
    public static final int report_issue_type = R.string.report_issue_type;
    /**
     * retry and save_changes, like the other snake_case constants, take their R.string field's
     * exact name, so a rename in the string resources must be mirrored here or this class no
     * longer compiles.
     */
    public static final int retry = R.string.retry;
    public static final int save_changes = R.string.save_changes;
    public static final int section_item_notice = R.string.section_item_notice;
    public static final int smartlink_message = R.string.smartlink_message;
    public static final int smartlink_title = R.string.smartlink_title;
    public static final int status_footer_format = R.string.status_footer_format;
    /**
     * web_access_error is a resource apart from network_error and network_error_details above.
     */
    public static final int web_access_error = R.string.web_access_error;
}
