/*
 * Builds an SQLiteOpenHelper whose file path and schema version come from a callback, and forwards
 * create and upgrade events back to it with the database wrapped in CCDatabase. The file opens
 * lazily. On first creation or a version rise, readableDatabase or writableDatabase runs
 * didCreateDatabase or willUpgradeDatabase before returning.
 */
package jp.co.galrevik.cocacolasdk;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class CCDatabaseOpenHelper {

    private SQLiteOpenHelper mSQLiteOpenHelper;
    private CCDatabaseOpenHelperCallback mCallback;

    public CCDatabaseOpenHelper(Context context, CCDatabaseOpenHelperCallback callback){
        super();
        // Must be assigned before the inner helper is built, because its constructor asks this
        // callback for the path and version.
        mCallback = callback;
        mSQLiteOpenHelper = new MySQLiteOpenHelper(context);
    }

    public static CCDatabaseOpenHelper open(Context context,
                                            CCDatabaseOpenHelperCallback callback) {
        return new CCDatabaseOpenHelper(context, callback);
    }

    public void close() {
        mSQLiteOpenHelper.close();
    }

    /**
     * Each call wraps the helper's database in a new CCDatabase instance.
     */
    public CCDatabase readableDatabase() {
        SQLiteDatabase db = mSQLiteOpenHelper.getReadableDatabase();
        return new CCDatabase(db);
    }

    public CCDatabase writableDatabase() {
        SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
        return new CCDatabase(db);
    }

    /**
     * The defaults do nothing; SQLiteOpenHelper rejects a version below 1, so users must override
     * at least the version method.
     */
    public static class CCDatabaseOpenHelperCallback {
        public String databaseOpenHelperWillReturnFilePath(CCDatabaseOpenHelper openHelper) { return ""; }

        public int databaseOpenHelperWillReturnDatabaseVersion(CCDatabaseOpenHelper openHelper) {return 0;}

        public void didCreateDatabase(CCDatabaseOpenHelper openHelper, CCDatabase database) {}

        public void willUpgradeDatabase(CCDatabaseOpenHelper openHelper, CCDatabase database, int oldVersion, int newVersion) {}
    }

    /**
     * An inner, non-static class, so it can reach mCallback and pass the outer instance to each
     * callback.
     */
    public class MySQLiteOpenHelper extends SQLiteOpenHelper {

        public MySQLiteOpenHelper(Context context) {
            super(context,
                    mCallback.databaseOpenHelperWillReturnFilePath(CCDatabaseOpenHelper.this),
                    null,
                    mCallback.databaseOpenHelperWillReturnDatabaseVersion(CCDatabaseOpenHelper.this));
        }


        /**
         * Runs when the file has no schema yet, before readableDatabase or writableDatabase
         * returns.
         */
        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase) {
            mCallback.didCreateDatabase(CCDatabaseOpenHelper.this, new CCDatabase(sqLiteDatabase));

        }

        /**
         * Runs when the stored version is lower than the callback's; stored 1 with current 2 gives
         * oldVersion 1 and newVersion 2.
         */
        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
            mCallback.willUpgradeDatabase(CCDatabaseOpenHelper.this, new CCDatabase(sqLiteDatabase), oldVersion, newVersion);
        }

    }
}
