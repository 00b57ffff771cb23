/*
 * An RxBus event carrying a snapshot id and file path between components; it reports no event
 * type, returning null.
 */
package flipboard.gui.section;

import flipboard.toolbox.rx.RxBus;

public class DetailActivitySnapshotMessage implements RxBus.Event<Enum> {
    public String snapshotId;
    public String snapshotPath;

    public DetailActivitySnapshotMessage(String id, String path) {
        this.snapshotId = id;
        this.snapshotPath = path;
    }

    @Override
    public Enum getType() {
        return null;
    }
}
