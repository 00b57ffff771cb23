package flipboard.model;

import java.util.ArrayList;
import java.util.List;

import flipboard.model.flapresponse.FlipboardBaseResponse;

/** A page of a service's section list; pageKey fetches the next page. */
public class SectionListResult extends FlipboardBaseResponse {
    public List<SectionListItem> results;
    public String pageKey;

    /** The rows to show for results, with inline groups opened up. */
    public List<ContentDrawerListItem> getItems() {
        return results == null ? null : addInlineChildren(results);
    }

    /**
     * Items flagged showInline are shown as a header followed by their own items; the others are
     * kept as they are.
     */
    public static List<ContentDrawerListItem> addInlineChildren(List<SectionListItem> items) {
        List<ContentDrawerListItem> rows = new ArrayList<>(items.size());
        for (SectionListItem item : items) {
            if (item.showInline && item.items != null) {
                rows.add(new ContentDrawerListItemHeader(item.title, null));
                rows.addAll(item.items);
            } else {
                rows.add(item);
            }
        }
        return rows;
    }
}
