/*
 * Base for one unit of database work. A subclass sets database and tableName, implements execute,
 * opens a cursor with query, and reads the current row through the typed getters. Column indexes
 * are looked up once per name and cached. finish closes the cursor. setCursor throws or warns when
 * a new cursor would replace one that is still set, so closeCursor should come before the next
 * query. The row helpers wrap SQLiteDatabase insert, update and delete and turn their results into
 * ints or booleans.
 */
package flipboard.service;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import flipboard.toolbox.Format;
import flipboard.util.Log;

import java.util.HashMap;

/**
 * DatabaseHandler provides helpers to get values out of db rows into java types.
 * It holds state (the current cursor of one table).
 */
public abstract class DatabaseHandler {

    public SQLiteDatabase database;
    public String tableName;
    public Cursor cursor;

    // cached column name -> index lookups
    public HashMap<String, Integer> columnIndexCache;

    public void setCursor(Cursor c) {
        // Replacing a set cursor with another throws when trackRunnables is on and only warns
        // otherwise. Clearing with null always passes.
        if (cursor != null && c != null) {
            if (FlipboardManager.instance.trackRunnables) {
                throw new RuntimeException("DatabaseHandler with existing cursor will have cursor overwritten");
            } else {
                Log.main.warning("DatabaseHandler with existing cursor will have cursor overwritten");
            }
        }
        cursor = c;
    }

    public boolean tableExists(String tableName) {
        boolean result = false;
        // The table name is bound as a query argument rather than spliced into the SQL.
        Cursor cursor = database.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?", new String[]{tableName});
        if (cursor.getCount() > 0) result = true;
        cursor.close();
        return result;
    }

    public int deleteRows(String where, String[] whereArgs) {
        return database.delete(tableName, where, whereArgs);
    }

    public void closeCursor() {
        if (cursor != null) {
            cursor.close();
            // Goes through setCursor with null, which passes the overwrite check.
            setCursor(null);
        }
    }

    public abstract void execute();

    /** Runs after execute, whether it succeeded or not: releases the cursor. */
    public void finish() {
        closeCursor();
    }

    public void query(String sql, String... args) {
        setCursor(database.rawQuery(sql, args));
    }

    public final int getColumnIndex(String columnName) {
        // Created lazily on the first lookup.
        if (columnIndexCache == null)
            columnIndexCache = new HashMap<String, Integer>(10, 2f);
        Integer i = columnIndexCache.get(columnName);
        if (i == null) {
            // An unknown column makes getColumnIndexOrThrow throw, and nothing is cached for that
            // name.
            int ci = cursor.getColumnIndexOrThrow(columnName);
            columnIndexCache.put(columnName, ci);
            return ci;
        }
        return i;
    }

    public byte[] getBlob(String fieldName) {
        // SQL NULL reads as null.
        return !cursor.isNull(getColumnIndex(fieldName)) ? cursor.getBlob(getColumnIndex(fieldName)) : null;
    }

    public boolean getBoolean(String fieldName) {
        // Only a stored value of exactly 1 is true; NULL reads as 0 and so is false.
        return getInt(fieldName) == 1;
    }

    public int getInt(String fieldName) {
        // SQL NULL reads as 0, the same as a stored 0.
        return !cursor.isNull(getColumnIndex(fieldName)) ? cursor.getInt(getColumnIndex(fieldName)) : 0;
    }

    public String getString(String fieldName) {
        return !cursor.isNull(getColumnIndex(fieldName)) ? cursor.getString(getColumnIndex(fieldName)) : null;
    }

    public boolean updateRows(ContentValues cv, String selection, String[] selectionArgs) {
        int n = database.update(tableName, cv, selection, selectionArgs);
        // True only when exactly one row changed. Zero rows, or several, give false, although an
        // update of several rows has still been applied.
        return n == 1;
    }

    public boolean deleteRow(String where, String[] args) {
        // Any count other than one, zero or several, is logged and reported as false.
        if (database.delete(tableName, where, args) != 1) {
            Log.main.errorFormat("FAILED TO DELETE ROW: table=%s, where=%s", tableName, where);
            return false;
        }
        return true;
    }

    /**
     * return new row id; use -1 as an error code
     * 
     * throws if the row id is too large to be represented in an int type
     */
    public int insertRow(ContentValues values) {
        long newRowId = database.insert(tableName, null, values);
        // SQLiteDatabase.insert returns -1 on failure. The failure is logged, and the -1 still
        // goes back to the caller.
        if (newRowId < 0) {
            Log.main.errorFormat("FAILED TO INSERT ROW: table=%s, values=%s", tableName, values);
        }
        // Checked before the cast, so a large id throws instead of wrapping to a negative int.
        if (newRowId > Integer.MAX_VALUE) {
            throw new IllegalArgumentException(Format.format("row id too larger for int: %d", newRowId));
        }
        return (int) newRowId;
    }

    // Names the handlers use for the row operations above.

    public long getLong(String fieldName) {
        // SQL NULL reads as 0.
        return !cursor.isNull(getColumnIndex(fieldName)) ? cursor.getLong(getColumnIndex(fieldName)) : 0;
    }

    public int insert(ContentValues values) {
        return insertRow(values);
    }

    public boolean update(ContentValues values, String selection, String[] selectionArgs) {
        return updateRows(values, selection, selectionArgs);
    }

    /** Deletes the matching rows and returns how many went. */
    public int delete(String where, String[] args) {
        return deleteRows(where, args);
    }
}
