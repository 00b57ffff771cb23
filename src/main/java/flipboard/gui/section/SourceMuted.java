/*
 * A bus message with type SOURCE_MUTED that carries its message id.
 */
package flipboard.gui.section;

public class SourceMuted extends UserBusMessage {

    public SourceMuted(int messageId) {
        super(messageId);
        this.type = Type.SOURCE_MUTED;
    }

}
