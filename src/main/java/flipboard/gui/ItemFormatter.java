package flipboard.gui;

import android.content.Context;
import android.text.TextUtils;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import flipboard.toolbox.usage.UsageEvent;

/**
 * Text for an item's meta line.
 */
public class ItemFormatter {
    /**
     * The services an item was shared through (from FeedItem.getSource), each named once, joined
     * by commas; null when there are none.
     */
    public static String formatSource(Context context, List<Map<String, Object>> source) {
        if (source == null || source.isEmpty()) {
            return null;
        }
        Set<String> services = new LinkedHashSet<>();
        for (Map<String, Object> entry : source) {
            Object service = entry.get(UsageEvent.SourceData.service_id.name());
            if (service != null) {
                services.add(service.toString());
            }
        }
        return services.isEmpty() ? null : TextUtils.join(", ", services);
    }
}
