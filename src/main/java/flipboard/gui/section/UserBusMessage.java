/*
 * A base class for events posted on RxBus that carries an integer message id and a Type returned
 * as the event's key. The constructor sets the type to SOURCE_MUTED, and subclasses may overwrite
 * it.
 */
package flipboard.gui.section;

import flipboard.toolbox.rx.RxBus;

public abstract class UserBusMessage implements RxBus.Event<UserBusMessage.Type> {

    public final int messageId;
    public Type type;

    public UserBusMessage(int messageId) {
        this.messageId = messageId;
        type = Type.SOURCE_MUTED;
    }

    @Override
    public Type getType() {
        return type;
    }

    public enum Type {
        ITEM_HIDDEN,
        SOURCE_MUTED,
    }
}
