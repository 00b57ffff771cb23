/*
 * Carries a feed item with its page position inside a franchise and its display strings, and
 * round-trips them through an Android Bundle. toBundle stores the item only by its id and section
 * id. fromBundle looks that section up on the current user and the item inside it, so the item
 * must still be reachable there when the bundle is read back.
 */
package flipboard.gui.section;

import android.os.Bundle;

import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;

public class GroupFranchiseMeta {
    public final FeedItem item;
    public String remoteId;
    public String title;
    public String subtitle;
    public String footerTitle;
    /**
     * -1 marks a position that is not yet known; fromBundle overwrites both with the int values
     * read from the bundle.
     */
    public int pageInFranchise = -1;
    public int totalPagesInFranchise = -1;

    public GroupFranchiseMeta(FeedItem item) {
        this.item = item;
    }

    public static GroupFranchiseMeta fromBundle(Bundle args) {
        String sectionId = args.getString("franchiseGroupItemSectionId");
        Section section = FlipboardManager.instance.getUser().getSectionById(sectionId);
        if (section != null) {
            String itemId = args.getString("franchiseGroupItemId");
            FeedItem item = section.findItemById(itemId);
            if (item != null) {
                GroupFranchiseMeta meta = new GroupFranchiseMeta(item);
                meta.pageInFranchise = args.getInt("pageInFranchise");
                meta.totalPagesInFranchise = args.getInt("totalPagesInFranchise");
                meta.remoteId = args.getString("remoteid");
                meta.title = args.getString("title");
                meta.footerTitle = args.getString("footerTitle");
                return meta;
            }
        }
        // Reached when either the section or the item can no longer be found, so callers must be
        // ready for null.
        return null;
    }

    public Bundle toBundle() {
        Bundle args = new Bundle();
        args.putString("franchiseGroupItemId", this.item.id);
        args.putString("franchiseGroupItemSectionId", this.item.sectionID);
        args.putString("title", this.title);
        args.putString("footerTitle", this.footerTitle);
        args.putString("remoteid", this.remoteId);
        args.putInt("pageInFranchise", this.pageInFranchise);
        args.putInt("totalPagesInFranchise", this.totalPagesInFranchise);
        return args;
    }

}
