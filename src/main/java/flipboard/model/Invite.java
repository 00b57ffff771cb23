/*
 * Plain data holder; toString prints only title and authorDisplayName, leaving out remoteid,
 * inviteToken and magazineTarget.
 */
package flipboard.model;

/** An invitation to contribute to a magazine. */
public class Invite {
    public String title;
    public String authorDisplayName;
    public String remoteid;
    public String inviteToken;
    public String magazineTarget;

    @Override
    public String toString() {
        return "Invite{title=" + title + ", authorDisplayName=" + authorDisplayName + "}";
    }
}
