/*
 * Holds a database row's metadata as a map parsed from JSON bytes, loaded lazily. getMetadata
 * calls loadMetadata on first access. That runs a database task which queries the row's metadata
 * column and hands the blob to setMetadataBytes. If no row is found or the query fails, it falls
 * back to an empty map. getMetadata relies on the task having set the field by the time
 * loadMetadata returns.
 */
package flipboard.service;

import androidx.collection.ArrayMap;

import flipboard.json.JsonSerializationWrapper;
import flipboard.toolbox.Format;
import flipboard.toolbox.JavaUtil;
import flipboard.util.Log;

import java.util.Map;

/**
 * Storage for misc metadata.  Bridges between raw bytes stored
 * in databases and structured metadata.
 */
public class MetaData {

    public static final Log log = FlipboardManager.log;

    public Map<String, Object> metadata;
    public DatabaseRow databaseRow;

    public MetaData(DatabaseRow databaseRow) {
        this.databaseRow = databaseRow;
    }

    public Map<String, Object> getMetadata() {
        if (metadata == null) {
            loadMetadata();
        }
        return metadata;
    }

    public void setMetadataBytes(byte[] bytes) {
        if (bytes != null) {
            // Null bytes give an empty map rather than null, so getters keep working.
            metadata = JsonSerializationWrapper.readFromBytes(bytes, Map.class);
        } else {
            metadata = new ArrayMap<String, Object>();
        }
    }

    public boolean getBoolean(String key) {
        return JavaUtil.getBoolean(getMetadata(), key, false);
    }

    public Map<String, Object> getMap(String key) {
        return JavaUtil.getMap(getMetadata(), key);
    }

    public final void loadMetadata() {
        FlipboardManager fm = FlipboardManager.instance;
        fm.runDatabaseTask(databaseRow.getTableName(), new DatabaseHandler() {
            @Override
            public void execute() {
                try {
                    query(Format.format("select metadata from %s where id=?", tableName), String.valueOf(databaseRow.getRowId()));
                    // When no row matches, metadata is left as it was, and the empty-map fallback
                    // below fills it in.
                    if (cursor.moveToNext()) {
                        setMetadataBytes(getBlob("metaData"));
                    }
                } catch (Exception ex) {
                    MetaData.log.error("Unexpected exception: %s loading %s.%d.metadata", ex, tableName, databaseRow.getRowId());
                }
                // Setting an empty map after a failure or a missing row stops every later getter
                // from querying the database again.
                if (metadata == null) {
                    metadata = new ArrayMap<String, Object>();
                }
            }
        });
    }

    @Override
    public boolean equals(Object o) {
        // Calling getMetadata on both sides loads either object's metadata if it is not loaded
        // yet.
        return (o instanceof MetaData) && getMetadata().equals(((MetaData) o).getMetadata());
    }

    @Override
    public String toString() {
        // Does not trigger a load, unlike equals and the getters.
        return metadata == null ? "<not loaded>" : JsonSerializationWrapper.toJsonString(metadata);
    }
}
