/*
 * Author details attached to feed content. They are filled by copying from a FeedItem or from an
 * Account, and serialize as JSON through JsonSerializable.
 */
package flipboard.model;

import flipboard.json.JsonSerializable;
import flipboard.service.Account;

public class Author extends JsonSerializable {
    public String authorUsername;
    public String authorDisplayName;
    public String service;
    public Image authorImage;        
    public String userid;
    public boolean isPublisher;

    public String authorURL;

    public Author() {
    }

    /**
     * Copies five fields; service and authorURL stay null.
     */
    public Author(FeedItem feedItem) {
        this.authorUsername = feedItem.authorUsername;
        this.authorDisplayName = feedItem.authorDisplayName;
        this.authorImage = feedItem.authorImage;
        this.userid = feedItem.userid;
        this.isPublisher = feedItem.isPublisher;
    }

    public Author(Account account) {
        fromAccount(account);
    }

    /**
     * Returns this for chaining; authorImage and isPublisher keep their previous values.
     */
    public Author fromAccount(Account account) {
        this.service = account.getService();
        this.authorUsername = account.getUsername();
        this.authorDisplayName = account.getName();
        this.authorURL = account.getProfileUrl();
        this.userid = account.getUserId();

        return this;
    }
}
