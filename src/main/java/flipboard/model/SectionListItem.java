/*
 * Adapts a section entry to the content drawer's list model, built either from JSON fields or from
 * a FeedItem whose nested items become children. getChildren builds children lazily from items on
 * first call, and a non-null pageKey marks the entry as a folder.
 */
package flipboard.model;

import java.util.ArrayList;
import java.util.List;

public class SectionListItem extends ContentDrawerListItemSection {

    public boolean showInline;
    public Image image;
    public Author author;
    public boolean disabled;
    public String pageKey;
    public String type;
    public ConfigBrick brick;
    public boolean _default;
    public List<SectionListItem> items;

    public boolean imageURLHiddenInList;


    public SectionListItem() {
    }

    /**
     * Copies only title, remoteid and pageKey; each nested item is converted by the same
     * constructor, so a FeedItem tree of any depth becomes a SectionListItem tree.
     */
    public SectionListItem(FeedItem item) {
        this.title = item.title;
        this.remoteid = item.remoteid;
        this.pageKey = item.pageKey;
        if (item.items != null) {
            this.children = new ArrayList<>(item.items.size());
            for (int i = 0, n = item.items.size(); i < n; i++) {
                this.children.add(new SectionListItem(item.items.get(i)));
            }
        }
    }

    @Override
    public int getItemType() {
        return 8;
    }

    @Override
    public boolean hideImageURL() {
        return imageURLHiddenInList;
    }

    @Override
    public List<ContentDrawerListItem> getChildren() {
        // Children are built once and cached, so items assigned after the first call are not
        // reflected.
        if (this.children == null && this.items != null) {
            this.children = SectionListResult.addInlineChildren(this.items);
        }
        return this.children;
    }

    @Override
    public boolean isDisabled() {
        return disabled;
    }

    @Override
    public boolean isFolder() {
        // An entry with a page key counts as a folder even when it has no children.
        return super.isFolder() || pageKey != null;
    }
}
