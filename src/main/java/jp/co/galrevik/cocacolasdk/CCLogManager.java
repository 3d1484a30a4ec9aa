/*
 * Keeps a local database of vending-machine visits. Entering a machine's region records an entry
 * time in tbtDeviceStatus and makes sure a tbtVMLog row keyed by the machine ID exists. Connects
 * and purchases then raise counters in that row, and purchases also append a row to
 * tbtPurchaseLog. Leaving computes the stay length, raises the stored maximum when it is exceeded
 * and deletes the entry-time row. Connect, purchase and exit all return false when the tbtVMLog
 * row is missing, so a region-enter call for the ID has to come first. Dates are stored as REAL
 * seconds and converted to and from Java milliseconds with MILLISECONDS.
 */
package jp.co.galrevik.cocacolasdk;

import android.content.Context;

import androidx.annotation.Nullable;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * Package-private, so code outside the package reaches its read methods through CCLogReader; every
 * public method opens the database through mCallback, which supplies the file name and version and
 * creates the tables on first use.
 */
class CCLogManager {

    // データベース関連
    // ファイル名(ドットで始まるのはファイルを非表示にするため)
    private static final String dDBFileName = ".0CAE3135-A7E6-457B-A458-F7E6B71A9478";
    // DBバージョン
    private static final int CURRENT_DB_VERSION = 1;
    // システムでのミリ秒の倍率
    private static final double MILLISECONDS = 1000;
    // 一致するIDが存在しない旨の値
    private static final int PRIMARY_KEY_NOTFOUND = -1;
    // tbtDeviceStatus(デバイス状態テーブル)
    private static final String dTableNameDeviceStatus = "tbtDeviceStatus";
    // Key(デバイス状態テーブルのSerialNumber項目)
    private static final String dKeySerialNumber = "SerialNumber";
    // Key(日付時間型)(デバイス状態テーブルのInsideDate項目)
    private static final String dKeyInsideDate = "InsideDate";
    // Key(日付時間型)(デバイス状態テーブルのOutsideDate項目)
    private static final String dKeyOutsideDate = "OutsideDate";
    // tbtVMLog(自販機ログテーブル)
    private static final String dTableNameVMLog = "tbtVMLog";
    // Key(日付以外)(自販機ログテーブルのMaxAccumulatedTime項目)
    private static final String dKeyMaxAccumulatedTime = "MaxAccumulatedTime";
    // Key(自販機ログテーブルのConnectCount項目)
    private static final String dKeyConnectCount = "ConnectCount";
    // Key(自販機ログテーブルのPurchaseCount項目)
    private static final String dKeyPurchaseCount = "PurchaseCount";
    // Key(日付時間型)(自販機ログテーブルのLastPurchaseDate項目)
    private static final String dKeyLastPurchaseDate = "LastPurchaseDate";
    // Key(自販機ログテーブルのLatitude項目)
    private static final String dKeyLatitude = "Latitude";
    // Key(自販機ログテーブルのLongitude項目)
    private static final String dKeyLongitude = "Longitude";
    // tbtPurchaseLog(購入ログテーブル)
    private static final String dTableNamePurchaseLog = "tbtPurchaseLog";
    // Key(プライマリキー)(全テーブル共通のID)
    private static final String dKeyID = "_id";
    // Key(購入ログテーブルのCCJCProductCode項目)
    private static final String dKeyCCJCProductCode = "CCJCProductCode";
    // Key(日付時間型)(購入ログテーブルのPurchaseDate項目)
    private static final String dKeyPurchaseDate = "PurchaseDate";
    // データベースオープンヘルパークラス用のコールバック
    private CCDatabaseOpenHelper.CCDatabaseOpenHelperCallback mCallback = new CCDatabaseOpenHelper.CCDatabaseOpenHelperCallback() {

        // The version handed to the helper; willUpgradeDatabase below has an empty body, so
        // raising this number runs no schema change in this class.
        @Override
        public int databaseOpenHelperWillReturnDatabaseVersion(CCDatabaseOpenHelper databaseOpenHelper) {
            return CURRENT_DB_VERSION;
        }

        @Override
        public String databaseOpenHelperWillReturnFilePath(CCDatabaseOpenHelper databaseOpenHelper) {
            // Every CCLogManager instance returns the same name here, so all of them work on one
            // database file.
            return dDBFileName;
        }

        // Runs when the helper creates a new database and builds all three tables in one
        // transaction. The column order in each CREATE fixes the indices the select helpers read
        // after SELECT *, so reordering columns would shift those reads.
        @Override
        public void didCreateDatabase(CCDatabaseOpenHelper databaseOpenHelper, CCDatabase database) {
            try {
                database.beginTransaction();
                // デバイス状態ログテーブル作成
                database.executeSQL(
                        String.format(Locale.getDefault(),
                                "CREATE TABLE %s (%s INTEGER PRIMARY KEY, %s INTEGER NOT NULL, %s REAL, %s REAL)",
                                dTableNameDeviceStatus,
                                dKeyID, dKeySerialNumber, dKeyInsideDate, dKeyOutsideDate
                        )
                );
                // 自販機ログテーブル作成
                database.executeSQL(
                        String.format(Locale.getDefault(),
                                "CREATE TABLE %s (%s INTEGER PRIMARY KEY, %s REAL, %s INTEGER NOT NULL, %s INTEGER NOT NULL, %s REAL, %s REAL, %s REAL)",
                                dTableNameVMLog,
                                dKeyID, dKeyMaxAccumulatedTime, dKeyConnectCount, dKeyPurchaseCount, dKeyLastPurchaseDate,
                                dKeyLatitude, dKeyLongitude
                        )
                );
                // 購入ログテーブル作成
                database.executeSQL(
                        String.format(Locale.getDefault(),
                                "CREATE TABLE %s (%s INTEGER PRIMARY KEY, %s INTEGER NOT NULL, %s INTEGER, %s REAL)",
                                dTableNamePurchaseLog,
                                dKeyID, dKeySerialNumber, dKeyCCJCProductCode, dKeyPurchaseDate
                        )
                );
                // Reached only when all three CREATE statements ran without throwing SQLException.
                database.setTransactionSuccessful();
            }
            catch(SQLException e) {
                // 例外は無視する
            }
            finally {
                // In finally, so the transaction is ended whether or not the creates succeeded.
                database.endTransaction();
            }

        }

        @Override
        public void willUpgradeDatabase(CCDatabaseOpenHelper databaseOpenHelper, CCDatabase database, int oldVersion, int newVersion) {
        }
    };

    // インスタンス変数
    private static CCLogManager sInstance = null;

    /**
     * CCLogManagerのインスタンスを取得
     */
    public static CCLogManager sharedManager() {
        // Creates one shared instance on the first call and returns it afterwards; the constructor
        // is public as well, but any extra instance uses the same database file.
        if (sInstance == null) {
            sInstance = new CCLogManager();
        }

        return sInstance;
    }

    public CCLogManager() {

    }

    /**
     * データベースからDeviceStatus情報を取得する。
     *
     * @param database         データベース
     * @param vendingMachineId 自販機ID
     * @return データベースからselectが成功した場合DeviceStatus情報の格納されたインスタンス、失敗した場合NULL。
     */
    @Nullable
    private CCDeviceStatusLog selectDeviceStatusFromDB(CCDatabase database, int vendingMachineId) {
        // Matches on SerialNumber, not _id, and only the first matching row becomes a
        // CCDeviceStatusLog; null comes back both when the query fails and when no row matches.
        CCCursor cursor = database.query(
                String.format(Locale.getDefault(),
                        "SELECT * FROM %s WHERE %s=?",
                        dTableNameDeviceStatus, dKeySerialNumber
                ),
                Arrays.asList(String.valueOf(vendingMachineId))
        );
        if (cursor == null) {
            return null;
        }
        CCDeviceStatusLog deviceStatus = null;
        if (cursor.moveToFirst()) {
            // Indices 0 to 3 follow the CREATE order _id, SerialNumber, InsideDate, OutsideDate.
            int idKey = cursor.intValueAtColumnIndex(0);
            int dbVendingMachineId = cursor.intValueAtColumnIndex(1);
            // Stored seconds are scaled back to milliseconds and rounded, e.g. 12.3456 s gives
            // 12346 ms; a NULL column stays a null Date instead of becoming the epoch.
            Date insideDate = cursor.isNullAtColumnIndex(2) ? null : new Date(Math.round(cursor.doubleValueAtColumnIndex(2) * MILLISECONDS));
            Date outsideDate = cursor.isNullAtColumnIndex(3) ? null : new Date(Math.round(cursor.doubleValueAtColumnIndex(3) * MILLISECONDS));
            deviceStatus = new CCDeviceStatusLog(idKey, dbVendingMachineId, insideDate, outsideDate);
        }
        cursor.close();
        return deviceStatus;
    }

    /**
     * ID特定のためのselect文を発行し取得したCursorからデバイス状態ログテーブルのIDを取得する。
     *
     * @param database         データベース
     * @param vendingMachineId 自販機ID
     * @return データベースからselectが成功した場合データのID、失敗した場合PRIMARY_KEY_NOTFOUND。
     */
    private int selectDeviceStatusKeyFromDB(CCDatabase database, int vendingMachineId) {
        // Fetches only the _id of the first device-status row for this serial number so
        // region-enter can reuse it; PRIMARY_KEY_NOTFOUND covers both a failed query and no match.
        CCCursor cursor = database.query(
                String.format(
                        "SELECT %s FROM %s WHERE %s=?",
                        dKeyID, dTableNameDeviceStatus, dKeySerialNumber
                ),
                Arrays.asList(String.valueOf(vendingMachineId))
        );
        if (cursor == null) {
            return PRIMARY_KEY_NOTFOUND;
        }
        int result = PRIMARY_KEY_NOTFOUND;
        if (cursor.moveToFirst()) {
            result = cursor.intValueAtColumnIndex(0);
        }
        cursor.close();
        return result;
    }

    /**
     * データベースからVMLog情報を取得する。
     *
     * @param database         データベース
     * @param vendingMachineId 自販機ID
     * @return データベースからselectが成功した場合VMLog情報の格納されたインスタンス、失敗した場合NULL。
     */
    @Nullable
    private CCVendingMachineLog selectVMLogFromDB(CCDatabase database, int vendingMachineId) {
        // Unlike the device-status lookups, this compares the machine ID with the _id column,
        // because region-enter inserts tbtVMLog rows with _id set to the machine ID.
        CCCursor cursor = database.query(
                String.format(Locale.getDefault(),
                        "SELECT * FROM %s WHERE %s=?",
                        dTableNameVMLog, dKeyID
                ),
                Arrays.asList(String.valueOf(vendingMachineId))
        );
        if (cursor == null) {
            return null;
        }
        CCVendingMachineLog vmLog = null;
        if (cursor.moveToFirst()) {
            // Indices 0 to 6 follow the tbtVMLog CREATE order; only LastPurchaseDate is checked
            // for NULL before it is read.
            int idKey = cursor.intValueAtColumnIndex(0);
            double maxAccumulatedTime = cursor.doubleValueAtColumnIndex(1);
            int connectCount = cursor.intValueAtColumnIndex(2);
            int purchaseCount = cursor.intValueAtColumnIndex(3);
            Date lastPurchaseDate = cursor.isNullAtColumnIndex(4) ? null : new Date(Math.round(cursor.doubleValueAtColumnIndex(4) * MILLISECONDS));
            double latitude = cursor.doubleValueAtColumnIndex(5);
            double longitude = cursor.doubleValueAtColumnIndex(6);
            vmLog = new CCVendingMachineLog(idKey, maxAccumulatedTime, connectCount, purchaseCount, lastPurchaseDate, latitude, longitude);
        }
        cursor.close();
        return vmLog;
    }

    /**
     * 自販機再接続を通知する(位置情報を更新しない)
     *
     * @param context          コンテキスト
     * @param vendingMachineId 自販機ID
     * @return 関連するデータベース処理が成功した場合True
     */
    public boolean connectedVendingMachine(Context context, int vendingMachineId) {
        // Passes zero coordinates with doUpdate false, so no position is written and only
        // ConnectCount changes.
        return this.connectedVendingMachine(context, vendingMachineId, 0, 0, false);
    }

    /**
     * 自販機に近づいたことを通知する(位置情報を更新しない)
     *
     * @param context          コンテキスト
     * @param vendingMachineId 自販機ID
     * @param date             到来日時
     * @return 関連するデータベース処理が成功した場合True
     */
    public boolean updateVendingMachineRegionEnter(Context context, int vendingMachineId, Date date) {
        // Delegates with doUpdate false; the zero coordinates appear in the log line but are not
        // stored.
        return this.updateVendingMachineRegionEnter(context, vendingMachineId, date, 0, 0, false);
    }

    /**
     * 自販機再接続を通知する(位置情報を更新する)
     *
     * @param context          コンテキスト
     * @param vendingMachineId 自販機ID
     * @param latitude         緯度
     * @param longitude        経度
     * @return 関連するデータベース処理が成功した場合True
     */
    public boolean connectedVendingMachine(Context context, int vendingMachineId, double latitude, double longitude) {
        return this.connectedVendingMachine(context, vendingMachineId, latitude, longitude, true);
    }

    /**
     * 自販機に近づいたことを通知する(位置情報を更新する)
     *
     * @param context          コンテキスト
     * @param latitude         緯度
     * @param longitude        経度
     * @param vendingMachineId 自販機ID
     * @param date             到来日時
     * @return 関連するデータベース処理が成功した場合True
     */
    public boolean updateVendingMachineRegionEnter(Context context, int vendingMachineId, Date date, double latitude, double longitude) {
        return this.updateVendingMachineRegionEnter(context, vendingMachineId, date, latitude, longitude, true);
    }

    /**
     * [private]自販機に近づいたことを通知する
     *
     * @param context          コンテキスト
     * @param vendingMachineId 自販機ID
     * @param date             到来日時
     * @param latitude         緯度
     * @param longitude        経度
     * @param doUpdate         位置情報を更新する場合true、しない場合false
     * @return 関連するデータベース処理が成功した場合True
     */
    private boolean updateVendingMachineRegionEnter(Context context, int vendingMachineId, Date date, double latitude, double longitude, boolean doUpdate) {
        // A helper is opened on each call with this instance's callback; a null writable database
        // ends the call with false before anything is written.
        CCDatabase database = CCDatabaseOpenHelper.open(context, mCallback).writableDatabase();
        if (database == null) {
            return false;
        }
        int dsPK = selectDeviceStatusKeyFromDB(database, vendingMachineId);
        CCContentValues contentValues = new CCContentValues();
        // When an entry row already exists for this machine, its _id goes into the values so the
        // replace is keyed to that existing row.
        if (dsPK != PRIMARY_KEY_NOTFOUND) {
            contentValues.putInt(dsPK, dKeyID);
        }
        contentValues.putInt(vendingMachineId, dKeySerialNumber);
        // MILLISECONDS is a double, so the millisecond fraction is kept: 1234 ms is stored as
        // 1.234. OutsideDate is not set here.
        contentValues.putDouble(date.getTime() / MILLISECONDS, dKeyInsideDate);
        long dbRet = database.replaceTable(dTableNameDeviceStatus, contentValues);
        // A replaceTable result of 0 counts as failure, and the tbtVMLog part is then skipped.
        if (dbRet == 0) {
            database.close();
            return false;
        }

        // On a first visit this creates the tbtVMLog row that connect, purchase and exit later
        // require, with _id equal to the machine ID and both counters at 0; MaxAccumulatedTime and
        // LastPurchaseDate start NULL.
        CCVendingMachineLog vmLog = selectVMLogFromDB(database, vendingMachineId);
        if (vmLog == null) {
            contentValues = new CCContentValues();
            contentValues.putInt(vendingMachineId, dKeyID);
            contentValues.putInt(0, dKeyConnectCount);
            contentValues.putInt(0, dKeyPurchaseCount);
            if (doUpdate) {
                contentValues.putDouble(latitude, dKeyLatitude);
                contentValues.putDouble(longitude, dKeyLongitude);
            }
            database.insertTable(dTableNameVMLog, contentValues);
        } else if (doUpdate) {
            contentValues = new CCContentValues();
            contentValues.putDouble(latitude, dKeyLatitude);
            contentValues.putDouble(longitude, dKeyLongitude);
            database.updateTable(
                    dTableNameVMLog, contentValues, String.format(Locale.getDefault(), "%s=?", dKeyID),
                    Arrays.asList(String.valueOf(vendingMachineId))
            );
        }
        // When doUpdate is false the logged coordinates are the zeros passed in by the
        // three-argument overload.
        CCLog.d(
                "[Messaging]updateVendingMachineRegionEnter vmSerialNumber=" + vendingMachineId + " date=" + date.toString()
                        + " latitude=" + latitude + " longitude=" + longitude + " updateGPS=" + doUpdate);
        database.close();
        return true;
    }

    /**
     * 自販機再接続を通知する
     *
     * @param context          コンテキスト
     * @param vendingMachineId 自販機ID
     * @param latitude         緯度
     * @param longitude        経度
     * @param doUpdate         位置情報を更新する場合true、しない場合false
     * @return 関連するデータベース処理が成功した場合True
     */
    public boolean connectedVendingMachine(Context context, int vendingMachineId, double latitude, double longitude, boolean doUpdate) {
        CCDatabase database = CCDatabaseOpenHelper.open(context, mCallback).writableDatabase();
        if (database == null) {
            return false;
        }

        // Unlike region-enter, this never creates the tbtVMLog row: with no row for the ID it
        // returns false, so region-enter must have run for the machine first.
        CCVendingMachineLog vmLog = selectVMLogFromDB(database, vendingMachineId);
        if (vmLog == null) {
            database.close();
            return false;
        }
        CCContentValues contentValues = new CCContentValues();
        // The increment is done in Java from the value just read, e.g. a stored ConnectCount of 4
        // is written back as 5.
        contentValues.putInt(vmLog.getConnectCount() + 1, dKeyConnectCount);
        if (doUpdate) {
            contentValues.putDouble(latitude, dKeyLatitude);
            contentValues.putDouble(longitude, dKeyLongitude);
        }
        // Matches on _id, the same key selectVMLogFromDB used, so the new count lands on the row
        // that was read.
        database.updateTable(
                dTableNameVMLog, contentValues, String.format(Locale.getDefault(), "%s=?", dKeyID),
                Arrays.asList(String.valueOf(vendingMachineId))
        );
        CCLog.d(
                "[Messaging]connectedVendingMachine vmSerialNumber=" + vendingMachineId + " latitude=" + latitude
                        + " longitude=" + longitude + " updateGPS=" + doUpdate);
        database.close();
        return true;
    }

    /**
     * 最後に自販機で購入した時刻を取得する。
     *
     * @param context コンテキスト
     * @return 最終自販機購入日時、ログがない場合null
     */
    @Nullable
    public Date lastPurchaseDateVM(Context context) {
        Date lastPurchased = null;
        // The method only reads, so it asks for the readable database.
        CCDatabase database = CCDatabaseOpenHelper.open(context, mCallback).readableDatabase();
        if (database == null) {
            return lastPurchased;
        }
        // MAX over LastPurchaseDate of every tbtVMLog row gives the latest purchase across all
        // machines; with no rows, or only NULL values, the single result column is NULL and null
        // is returned.
        CCCursor cursor = database.query(
                String.format(Locale.getDefault(),
                        "SELECT MAX(%s) FROM %s", dKeyLastPurchaseDate, dTableNameVMLog
                ),
                null
        );
        if (cursor == null) {
            database.close();
            return null;
        }
        if (cursor.moveToFirst() && !cursor.isNullAtColumnIndex(0)) {
            Double value = cursor.doubleValueAtColumnIndex(0);
            // Seconds are turned back into milliseconds and rounded: 1.234 becomes 1234 ms.
            lastPurchased = new Date(Math.round(value * MILLISECONDS));
        }
        database.close();

        return lastPurchased;
    }

    /**
     * 自販機で秒単位の最大滞在時間を取得する。
     *
     * @param context          コンテキスト
     * @param vendingMachineId 自販機ID
     * @return 最大滞在時間、ログがない場合0。
     */
    public long maxAccumulatedTimeVM(Context context, int vendingMachineId) {
        CCDatabase database = CCDatabaseOpenHelper.open(context, mCallback).readableDatabase();
        if (database == null) {
            return 0;
        }
        // A machine without a tbtVMLog row gives 0.
        CCVendingMachineLog vmLog = selectVMLogFromDB(database, vendingMachineId);
        if (vmLog == null) {
            database.close();
            return 0;
        }
        database.close();

        // Returns the stored MaxAccumulatedTime multiplied by MILLISECONDS and rounded, so a
        // stored 85.5 comes back as 85500.
        return Math.round(vmLog.getMaxAccumulatedTime() * MILLISECONDS);
    }

    /**
     * 自販機で商品を購入したことを通知する。
     *
     * @param context          コンテキスト
     * @param vendingMachineId 自販機ID
     * @param ccjcProductCode  CCJCProductCode
     * @param date             商品購入日時
     * @return 関連するデータベース処理が成功した場合True
     */
    public boolean purchased(Context context, int vendingMachineId, long ccjcProductCode, Date date) {
        // Codes above 99999999999999, the largest 14-digit decimal number, are rejected before the
        // database is opened.
        if (ccjcProductCode > 99999999999999L) {
            return false;
        }
        CCDatabase database = CCDatabaseOpenHelper.open(context, mCallback).writableDatabase();
        if (database == null) {
            return false;
        }
        // Requires the tbtVMLog row created by region-enter; without it nothing is written and
        // false is returned.
        CCVendingMachineLog vmLog = selectVMLogFromDB(database, vendingMachineId);
        if (vmLog == null) {
            database.close();
            return false;
        }
        CCContentValues contentValues = new CCContentValues();
        // PurchaseCount goes up by one from the value just read, e.g. 2 becomes 3, and
        // LastPurchaseDate is overwritten with this purchase's time in seconds, the column
        // lastPurchaseDateVM later takes the maximum of.
        contentValues.putInt(vmLog.getPurchaseCount() + 1, dKeyPurchaseCount);
        contentValues.putDouble(date.getTime() / MILLISECONDS, dKeyLastPurchaseDate);
        database.updateTable(
                dTableNameVMLog, contentValues, String.format(Locale.getDefault(), "%s=?", dKeyID),
                Arrays.asList(String.valueOf(vendingMachineId))
        );

        // Each purchase also adds one tbtPurchaseLog row holding the machine ID as SerialNumber
        // and the purchase time in seconds.
        contentValues = new CCContentValues();
        contentValues.putInt(vendingMachineId, dKeySerialNumber);
        // A code of 0 is left out, so that row's CCJCProductCode column stays NULL.
        if (ccjcProductCode != 0) {
            contentValues.putInt64(ccjcProductCode, dKeyCCJCProductCode);
        }
        contentValues.putDouble(date.getTime() / MILLISECONDS, dKeyPurchaseDate);

        database.insertTable(dTableNamePurchaseLog, contentValues);
        CCLog.d(
                "[Messaging]purchased vmSerialNumber=" + vendingMachineId + " ccjcProductCode=" + ccjcProductCode
                        + " purchaseDate=" + date.toString());
        database.close();
        return true;
    }

    /**
     * 自販機から離れたことを通知する。
     *
     * @param context          コンテキスト
     * @param vendingMachineId 自販機ID
     * @param date             離れた時刻
     * @return 関連するデータベース処理が成功した場合True
     */
    public boolean updateVendingMachineRegionExit(Context context, int vendingMachineId, Date date) {
        CCDatabase database = CCDatabaseOpenHelper.open(context, mCallback).writableDatabase();
        if (database == null) {
            return false;
        }

        // Needs the entry row stored by region-enter, looked up by SerialNumber, and the tbtVMLog
        // row, looked up by _id; if either is missing nothing changes and false is returned.
        CCDeviceStatusLog dsLog = selectDeviceStatusFromDB(database, vendingMachineId);
        if (dsLog == null) {
            database.close();
            return false;
        }
        CCVendingMachineLog vmLog = selectVMLogFromDB(database, vendingMachineId);
        if (vmLog == null) {
            database.close();
            return false;
        }
        //現在滞在時間の取得(秒単位)
        double currentAccumulatedTime = (date.getTime() - dsLog.getInsideDate().getTime()) / MILLISECONDS;
        // The stay length in seconds is exit time minus entry time: entry at 10000 ms and exit at
        // 95500 ms gives 85.5. A negative value, meaning an exit dated before the entry, skips the
        // maximum update, but the entry row is still deleted below.
        if (currentAccumulatedTime >= 0) {
            //最大滞在時間の更新
            if (currentAccumulatedTime > vmLog.getMaxAccumulatedTime()) {
                // Written only when the stay is strictly longer than the stored maximum, so an
                // equal stay writes nothing and the maximum never shrinks here.
                CCContentValues contentValues = new CCContentValues();
                contentValues.putDouble(currentAccumulatedTime, dKeyMaxAccumulatedTime);
                database.updateTable(
                        dTableNameVMLog, contentValues, String.format(Locale.getDefault(), "%s=?", dKeyID),
                        Arrays.asList(String.valueOf(vendingMachineId))
                );
            }
        }
        //デバイス状態ログを削除する。
        database.deleteTable(
                dTableNameDeviceStatus, String.format(Locale.getDefault(), "%s=?", dKeySerialNumber),
                Arrays.asList(String.valueOf(vendingMachineId))
        );
        // The delete above matches on SerialNumber, so every entry row for this machine is gone,
        // and another exit call fails until region-enter stores a new entry time.
        CCLog.d("[Messaging]updateVendingMachineRegionExit vmSerialNumber=" + vendingMachineId + " date=" + date.toString());
        database.close();
        return true;
    }
}
