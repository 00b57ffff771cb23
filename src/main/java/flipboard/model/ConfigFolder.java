/*
 * Represents a content-drawer folder that groups ConfigSection entries under a group id and
 * exposes those sections as its drawer children.
 */
package flipboard.model;

import androidx.annotation.StringDef;

import java.util.ArrayList;
import java.util.List;

public class ConfigFolder extends ContentDrawerListItemBase {
    public static final String GROUP_ID_FAVORITES = "_favorites_";
    public static final String GROUP_ID_FEATURED = "featured";
    public static final String GROUP_ID_NEW = "new";
    public static final String GROUP_ID_SIMPLIFIED_UI = "simplifiedui";
    public static final String GROUP_ID_EXPLORE_SPOTLIGHT = "exploreSpotlight";
    public List<ConfigSection> sections;
    public String groupid;
    public String categoryTitle;
    public String language;
    public String remoteid;

    @Override
    public int getItemType() {
        return 3;
    }

    /**
     * Children are built once and cached: the first call copies sections, or leaves an empty list
     * when sections is null, and later calls return that same list even if sections changes
     * afterward.
     */
    @Override
    public List<ContentDrawerListItem> getChildren() {
        if (this.children == null) {
            this.children = new ArrayList<>();
            if (this.sections != null) {
                this.children.addAll(this.sections);
            }
        }
        return this.children;
    }

    public boolean isGroup(@GroupId String groupId) {
        return this.groupid != null && this.groupid.equals(groupId);
    }

    @StringDef({
            GROUP_ID_FAVORITES,
            GROUP_ID_FEATURED,
            GROUP_ID_NEW,
            GROUP_ID_SIMPLIFIED_UI,
            GROUP_ID_EXPLORE_SPOTLIGHT})
    public @interface GroupId {

    }
}
