package flipboard.model;

import java.util.List;

/**
 * A row of the content drawer. getItemType picks the row layout: 1 header, 2 service account
 * row, 3 folder, 4 section, 5 service, 8 section list item, 10 guide switch, 11 loading,
 * 12 search header, 13 header with guide switcher, 14 carousel.
 */
public interface ContentDrawerListItem {
    int getItemType();

    List<ContentDrawerListItem> getChildren();

    String getTitle();

    void setTitle(String title);

    String getName();

    String getDescription();

    String getIcon();

    String getTitleSuffix();

    String getService();

    int getUnreadCount();

    boolean isFolder();

    boolean isDisabled();

    boolean isVerified();

    boolean hideImageURL();

    boolean canEdit();

    boolean isInvisible();

    void setIsInvisible(boolean invisible);
}
