/*
 * Bus message that carries an item the user hid, tagged ITEM_HIDDEN, with the operation code.
 */
package flipboard.gui.section;

import flipboard.model.FeedItem;

public class ItemHidden extends UserBusMessage {

    public final FeedItem item;

    public ItemHidden(FeedItem item, int op) {
        super(op);
        this.type = Type.ITEM_HIDDEN;
        this.item = item;
    }
}
