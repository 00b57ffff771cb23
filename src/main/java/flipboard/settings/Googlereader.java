/*
 * Holds the Google Reader toggles as mutable static fields with their defaults, and maps each
 * setting key to its display string resource.
 */
package flipboard.settings;

import flipboard.app.StringIds;

import java.util.HashMap;
import java.util.Map;

public class Googlereader extends Settings {

    public static boolean indicate_unread = true;
    public static boolean mark_read_after_flip = false;
    public static boolean show_only_unread = false;

    /**
     * Each key is "googlereader_" followed by the name of one of the static fields above.
     */
    public static final Map<String, Integer> STRINGS = new HashMap<String, Integer>();
    static {
        Googlereader.STRINGS.put("googlereader_indicate_unread", StringIds.googlereader_indicate_unread);
        Googlereader.STRINGS.put("googlereader_mark_read_after_flip", StringIds.googlereader_mark_read_after_flip);
        Googlereader.STRINGS.put("googlereader_show_only_unread", StringIds.googlereader_show_only_unread);

        // This runs after the map is filled, so any use of STRINGS during init already sees all
        // three entries.
        init(Googlereader.class);
    }
}
