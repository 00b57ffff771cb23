/*
 * Gives drawer rows their default behaviour: title, description and icon come from stored fields,
 * and children and the invisible flag are marked transient, so they are set at runtime and skipped
 * by default serialization. Subclasses supply getItemType and override only the getters they need;
 * every other getter answers null, 0 or false.
 */
package flipboard.model;

import java.util.List;

import flipboard.json.JsonSerializable;

/** Plain drawer row: a title, a description, an icon and optional children. */
public abstract class ContentDrawerListItemBase extends JsonSerializable implements ContentDrawerListItem {
    public String title;
    public String description;
    public String icon;
    /** Draw the icon clipped to a circle (account avatars). */
    public boolean clipRound;
    public transient List<ContentDrawerListItem> children;
    public transient boolean invisible;

    @Override
    public List<ContentDrawerListItem> getChildren() {
        return children;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Names a row by its title, so setTitle changes getName as well.
     */
    @Override
    public String getName() {
        return title;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getIcon() {
        return icon;
    }

    /**
     * Defaults for rows with no suffix, service or unread count; ContentDrawerListItemSection
     * overrides the service and count getters.
     */
    @Override
    public String getTitleSuffix() {
        return null;
    }

    @Override
    public String getService() {
        return null;
    }

    @Override
    public int getUnreadCount() {
        return 0;
    }

    /** A row with children opens them. */
    @Override
    public boolean isFolder() {
        // Any non-null list, even an empty one, makes the row a folder.
        return getChildren() != null;
    }

    @Override
    public boolean isDisabled() {
        return false;
    }

    @Override
    public boolean isVerified() {
        return false;
    }

    @Override
    public boolean hideImageURL() {
        return false;
    }

    @Override
    public boolean canEdit() {
        return false;
    }

    @Override
    public boolean isInvisible() {
        return invisible;
    }

    @Override
    public void setIsInvisible(boolean invisible) {
        this.invisible = invisible;
    }
}
