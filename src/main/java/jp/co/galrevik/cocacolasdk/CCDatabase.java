/*
 * Wraps one SQLiteDatabase, converting list arguments to the string arrays Android expects and
 * wrapping cursors and content values in this package's types. After close the handle is null, so
 * no other method may then be called on that instance.
 */
package jp.co.galrevik.cocacolasdk;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.Nullable;

import java.io.File;
import java.sql.SQLException;
import java.util.List;

class CCDatabase {

    private SQLiteDatabase db;
    private int version;

    public CCDatabase(SQLiteDatabase sqLiteDatabase) {
        super();
        this.db = sqLiteDatabase;
    }

    /**
     * Deletes only the file at that path and does nothing if it does not exist.
     */
    public static void deleteDatabaseAtPath(String filePath) {
        File fileTarget = new File(filePath);
        if (fileTarget.exists()){
            fileTarget.delete();
        }
    }

    /**
     * Reports failure as false instead of throwing; a true result must be matched by
     * endTransaction, with setTransactionSuccessful called in between to commit.
     */
    public boolean beginTransaction() {
        try {
            db.beginTransaction();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public void close() {
        if (db != null) {
            db.close();
            db = null;
        }
    }

    /**
     * A null list passes a null argument array, for a where clause with no placeholders; returns
     * the number of rows deleted.
     */
    public int deleteTable(String tableName, @Nullable String whereClause, @Nullable List<String> listWhereArgs) {
        String[] whereArgs = null;
        if (listWhereArgs != null) {
            whereArgs = listWhereArgs.toArray(new String[listWhereArgs.size()]);
        }
        return db.delete(tableName,whereClause,whereArgs);
    }

    /**
     * Without a prior setTransactionSuccessful the transaction rolls back here; exceptions come
     * back as false.
     */
    public boolean endTransaction() {
        try {
            db.endTransaction();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public void executeSQL(String sqlString) throws SQLException {
        db.execSQL(sqlString);
    }

    public int getVersion(){
        return db.getVersion();
    }

    /**
     * Returns the new row ID, or -1 when SQLiteDatabase.insert fails.
     */
    public long insertTable(String tableName, CCContentValues contentValues){
        return db.insert(tableName, null, contentValues.getContentValues());
    }

    public boolean isOpen() {
        return db.isOpen();
    }

    @Nullable
    public CCCursor query(String sqlString, @Nullable List<String> listArgs) {
        String[] args = null;
        if (listArgs != null) {
            args = listArgs.toArray(new String[listArgs.size()]);
        }

        // Arguments fill the ? placeholders in order, e.g. ["5"] for "WHERE id = ?".
        Cursor cursor = db.rawQuery(sqlString, args);
        if (cursor == null) {
            return null;
        }

        return new CCDatabaseCursor(cursor);
    }

    /**
     * Replaces an existing row that conflicts on a unique key, or inserts a new one; returns the
     * row ID or -1.
     */
    public long replaceTable(String tableName, CCContentValues contentValues) {
        return db.replace(tableName, null, contentValues.getContentValues());
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public void setVersion(int newVersion){
        db.setVersion(newVersion);
    }

    /**
     * Returns the number of rows changed; a null where clause updates every row.
     */
    public int updateTable(String tableName, CCContentValues values, @Nullable String whereClause, @Nullable List<String> listWhereArgs) {
        String[] whereArgs = null;
        if (listWhereArgs != null) {
            whereArgs = listWhereArgs.toArray(new String[listWhereArgs.size()]);
        }
        return db.update(tableName, values.getContentValues(), whereClause, whereArgs);
    }
}
