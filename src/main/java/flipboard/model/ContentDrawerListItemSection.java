/*
 * Adds the fields of a section row and overrides the getters that read them, so the service,
 * unread count and verified flag come from stored values.
 */
package flipboard.model;

/** A drawer row that opens a section. */
public abstract class ContentDrawerListItemSection extends ContentDrawerListItemBase {
    public Object remoteid;
    public String unreadRemoteid;
    public String sectionTitle;
    public String imageURL;
    public String service;
    public String feedType;
    public boolean _private;
    public boolean showLogotypeImage;
    public boolean enumerated;
    public boolean verified;
    public int unreadCount;

    @Override
    public String getIcon() {
        // A non-null icon, even an empty one, wins over imageURL.
        return icon != null ? icon : imageURL;
    }

    @Override
    public String getService() {
        return service;
    }

    @Override
    public int getUnreadCount() {
        return unreadCount;
    }

    @Override
    public boolean isVerified() {
        return verified;
    }
}
