/*
 * Interface for a stored record that reports its row id and table name.
 */
package flipboard.service;

public interface DatabaseRow {
    int getRowId();
    String getTableName();
}
