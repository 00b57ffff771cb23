package flipboard.settings;

import flipboard.cn.R;

import java.util.HashMap;
import java.util.Map;

/**
 * All preferences relating to Facebook.
 */
public class Facebook extends Settings {

    /**
     * Maps the preference key "facebook_implicit_share_facebook" to its title string resource.
     */
    public static final Map<String, Integer> STRINGS = new HashMap<>(1);

    static {
        STRINGS.put("facebook_implicit_share_facebook", R.string.facebook_open_graph_alert_title);
        // Runs after the map is filled so stored values overwrite the field defaults when the
        // class loads.
        init(Facebook.class);
    }

    /**
     * Whether to share to Facebook implicitly.
     */
    public static boolean implicit_share_facebook;
}
