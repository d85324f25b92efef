/*
 * Keeps a single SQLCipher-encrypted database of purchased tickets, offline activations,
 * animations and client keys, and offers small helpers to insert, update, delete and query rows.
 * getInstance builds the one instance, whose constructor loads the pass phrase into the shared
 * static key. It then moves any unencrypted legacy file into the encrypted one using that key.
 * Most helpers reach the database through getDatabase, which opens it with the current key when no
 * handle is cached. Opening a file stored below version 8 makes SQLiteOpenHelper call onUpgrade,
 * which rebuilds each table with its current schema and copies the old rows across.
 */
package app.support;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import support.VmtLog;

import exceptions.SDKNotInitializedException;

import app.security.SecurityHelper;

import java.io.File;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;
import net.sqlcipher.database.SQLiteOpenHelper;

public class TicketDatabase extends SQLiteOpenHelper {
    /**
     * Shared by every open: openWritableDatabase and migrateLegacyDatabase read it, so it must be
     * loaded before either runs. It holds the legacy pass phrase only during the constructor's
     * rekey step.
     */
    private static String encryptionKey;
    private static final String databaseBaseName = SecurityHelper.sha1Hex("mticketingsdk-crypt4") + "4",
            legacyDatabaseBaseName = SecurityHelper.sha1Hex("mticketingsdk" + "4" + "4");

    /**
     * Created by getInstance; the Context passed at creation is kept for logging and file paths.
     */
    private static TicketDatabase instance;
    /**
     * Cached handle, set by refreshDatabase, beginTransaction and onUpgrade; rekey and the
     * transaction methods use it directly rather than through getDatabase.
     */
    private SQLiteDatabase database;
    private Context context;

    private static String getDatabaseFileName(Context context) {
        return databaseBaseName + ".db";
    }

    private static String getLegacyDatabaseName(Context context) {
        return legacyDatabaseBaseName + ".db";
    }

    // returns the current database, or opens a writable one without storing it
    private SQLiteDatabase getDatabase() {
        SQLiteDatabase db = database;
        if (db == null) {
            // Opening may run onUpgrade when the file's stored version is below 8, and that call
            // stores its handle in database.
            db = openWritableDatabase();
            db.setLockingEnabled(false);

            VmtLog.debugAndStore("Current database version: "
                    + db.getVersion(), true, context);
        }
        return db;
    }

    private void refreshDatabase() {
        database = getDatabase();
    }

    private void loadPassPhrase(Context ctx) throws SDKNotInitializedException {
        encryptionKey = SecurityHelper.getDbPassPhrase(SdkPreferences.getInstance(ctx), ctx);
    }

    /**
     * Loads the pass phrase kept in preferences before rekeying, so the constructor can still open
     * the existing file once.
     */
    private void loadLegacyPassPhrase(Context ctx) throws SDKNotInitializedException {
        encryptionKey = SecurityHelper.getStoredPassPhrase(SdkPreferences.getInstance(ctx), ctx);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Creates no tables here: on a brand-new file SQLiteOpenHelper calls this instead of
        // onUpgrade, then records version 8.
        VmtLog.debug("On create DB");
    }

    private void deleteDatabase(Context ctx) {
        File databaseFile = ctx.getDatabasePath(getDatabaseFileName(ctx));
        // Used when the file cannot be opened, or cannot be rekeyed for lack of a handle, and
        // discards every stored ticket.
        databaseFile.delete();
    }

    private void migrateTable(String tableName, String newTableCreationSql) {
        // An empty or missing table makes hasRows() return false; it is recreated with no rows to copy.
        if (!hasRows(tableName)) {
            // The drop clears an existing but empty table, so the CREATE that follows does not
            // fail on the name.
            dropTable(getDatabase(), tableName);
            execSql(newTableCreationSql);
            return;
        }

        // The drop, the recreate and the inserts all happen inside one transaction that is
        // committed only at the end.
        beginTransaction();
        // The old rows are read through this cursor, which is opened before the table is dropped
        // and recreated under the same name.
        Cursor oldTable = queryTable(tableName);
        VmtLog.debug("records in old table " + oldTable.getCount());

        ContentValues contentValues = new ContentValues();
        dropTable(getDatabase(), tableName);
        // now create the table again and add old records
        execSql(newTableCreationSql);

        if (oldTable.moveToFirst()) {
            do {
                contentValues.clear();

                for (int i = 0; i < oldTable.getColumnCount(); ++i) {
                    // Each value is copied by column name and storage class: integers as long,
                    // reals as float, and everything else, including null, through getString,
                    // which yields null for a null cell.
                    if (oldTable.getType(i) == Cursor.FIELD_TYPE_INTEGER) {
                        long longValue = oldTable.getLong(i);
                        contentValues.put(oldTable.getColumnName(i), longValue);
                    } else if (oldTable.getType(i) == Cursor.FIELD_TYPE_FLOAT) {
                        float floatValue = oldTable.getFloat(i);
                        contentValues.put(oldTable.getColumnName(i), floatValue);
                    } else {
                        String stringValue = oldTable.getString(i);
                        contentValues.put(oldTable.getColumnName(i), stringValue);
                    }
                }
                // add record to new table
                insertRow(tableName, contentValues);
            } while (oldTable.moveToNext());
        }

        oldTable.close();

        // Commits the copy; the cursor is already closed, so no read is open when the transaction
        // ends.
        markTransactionSuccessful();
        endTransaction();
    }

    /**
     * Static, so it works without the open helper; it reads the static key, which getInstance has
     * loaded by constructing the instance first.
     */
    static void migrateLegacyDatabase(Context context) {
        // Loads the SQLCipher native libraries, which must be loaded before any SQLiteDatabase
        // call.
        SQLiteDatabase.loadLibs(context);
        File cryptedDatabaseFile = context.getDatabasePath(getDatabaseFileName(context));
        File legacyDatabaseFile = context.getDatabasePath(getLegacyDatabaseName(context));
        // Runs only once: after a migration the encrypted file exists and the legacy file is gone.
        // If both files exist, the legacy one is left untouched.
        if (!cryptedDatabaseFile.exists() && legacyDatabaseFile.exists()) {
            SQLiteDatabase unencryptedDb =
                    SQLiteDatabase.openOrCreateDatabase(legacyDatabaseFile, "", null);

            // Attaches the target file under the shared key; sqlcipher_export then copies the
            // legacy schema and rows into it, and DETACH drops that link.
            unencryptedDb.rawExecSQL(String.format("ATTACH DATABASE '%s' AS encrypted KEY '%s';",
                    cryptedDatabaseFile.getAbsolutePath(), encryptionKey));
            unencryptedDb.rawExecSQL("SELECT sqlcipher_export('encrypted')");
            unencryptedDb.rawExecSQL("DETACH DATABASE encrypted;");

            unencryptedDb.close();

            SQLiteDatabase cryptedDb = SQLiteDatabase.openOrCreateDatabase(cryptedDatabaseFile, encryptionKey, null);
            // Stamping version 8 makes the helper treat the exported copy as current, so neither
            // onCreate nor onUpgrade runs on it.
            cryptedDb.setVersion(8);
            cryptedDb.close();

            // Reached only after the export and both closes succeed; an exception earlier leaves
            // the legacy file in place for the next call.
            legacyDatabaseFile.delete();
        }
    }

    private void execSqlSafely(SQLiteDatabase db, String sql) {
        try {
            db.execSQL(sql);
        } catch (SQLiteException error) {
            // Errors are logged and swallowed, so a failed statement, such as a CREATE on an
            // existing table, does not reach the caller.
            VmtLog.logAndStore("Database Error " + error.getMessage(), true, context);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Storing the helper's handle makes getDatabase return it, so the migration and
        // addTrainSingleRideColumn work on the database being upgraded instead of opening another.
        database = db;
        // The constructor passes version 8, so newVersion is 8 here and the column step below runs
        // on each upgrade; if the column already exists, the ALTER fails and is only logged.
        VmtLog.debugAndStore("Upgrading database version from " + oldVersion + " to " + newVersion, true, context);

        // versions 7 and 8 add the train single ride activation date column
        if (newVersion == 7 || newVersion == 8)
            addTrainSingleRideColumn();


        // Target schemas passed to migrateTable, which copies old values by column name, so a
        // column here that the old table lacks starts out null.
        String offlineActivatedTicketDatabase =
                "CREATE TABLE Offline_Activated_Tickets ("
                        + "Offline_Activated_Tickets_PurchasedTicketId INTEGER PRIMARY KEY, "
                        + "Offline_Activated_Tickets_Latitude TEXT, "
                        + "Offline_Activated_Tickets_Longitude TEXT, "
                        + "Offline_Activated_Tickets_ExpiredDate INTEGER, "
                        + "Offline_Activated_Tickets_ActivatedDate INTEGER, "
                        + "Offline_Activated_Tickets_SingleRideActivationDate INTEGER, "
                        + "Offline_Activated_Tickets_TrainSingleRideActivationDate INTEGER"
                        + ");";

        String purchasedTicketDatabase =
                "CREATE TABLE Purchased_Tickets ("
                        + "Purchased_Tickets_PurchasedTicketId INTEGER PRIMARY KEY, "
                        + "Purchased_Tickets_TicketState INTEGER NOT NULL,"
                        + "Purchased_Tickets_TicketTypeId INTEGER, "
                        + "Purchased_Tickets_ConcessionId INTEGER, "
                        + "Purchased_Tickets_ActivatedDate INTEGER, "
                        + "Purchased_Tickets_ConcessionName TEXT, "
                        + "Purchased_Tickets_Fields TEXT, "
                        + "Purchased_Tickets_ServerData TEXT, "
                        + "Purchased_Tickets_IsActive BOOLEAN, "
                        + "Purchased_Tickets_Price INTEGER, "
                        + "Purchased_Tickets_PurchasedDate INTEGER, "
                        + "Purchased_Tickets_RouteName TEXT, "
                        + "Purchased_Tickets_TicketTypeDescription TEXT, "
                        + "Purchased_Tickets_TicketTypeName TEXT, "
                        + "Purchased_Tickets_ZoneName TEXT, "
                        + "Purchased_Tickets_StartDateTime INTEGER, "
                        + "Purchased_Tickets_EndDateTime INTEGER, "
                        + "Purchased_Tickets_PeriodOfValidity INTEGER, "
                        + "Purchased_Tickets_TimeOfValidity INTEGER, "
                        + "Purchased_Tickets_ExpiredDate INTEGER, "
                        + "Purchased_Tickets_Currency TEXT, "
                        + "Purchased_Tickets_TicketToken TEXT, "
                        + "Purchased_Tickets_ExpirationDays INTEGER,"
                        + "Purchased_Tickets_IsPersonalized INTEGER,"
                        + "Purchased_Tickets_IsSingleRide INTEGER,"
                        + "Purchased_Tickets_SingleRideActivationDate INTEGER,"
                        + "Purchased_Tickets_IsTrainSingleRide INTEGER,"
                        + "Purchased_Tickets_TrainSingleRideActivationDate INTEGER,"
                        + "Purchased_Tickets_SaleId INTEGER,"
                        + "Purchased_Tickets_TransferStatus INTEGER"
                        + ");";

        // The UNIQUE date lets only one animation exist per date; with insertRow's replace policy,
        // a later insert for that date removes the earlier row.
        String fpAnimationDatabase =
                "CREATE TABLE FPAnimations ("
                        + "FPAnimations_Id INTEGER PRIMARY KEY, "
                        + "FPAnimations_ColorCode INTEGER, "
                        + "FPAnimations_ShapeCode INTEGER, "
                        + "FPAnimations_Date INTEGER UNIQUE "
                        + ");";

        // The key text itself is the primary key, so storing the same key twice leaves one row.
        String clientPrivateKeyDatabase =
                "CREATE TABLE PrivateKey ("
                        + "PrivateKey_ClientPrivateKey TEXT PRIMARY KEY, "
                        + "PrivateKey_KeyId INTEGER "
                        + ");";

        // Tables that are empty or missing are recreated with the new schema.
        migrateTable("Purchased_Tickets", purchasedTicketDatabase);
        migrateTable("Offline_Activated_Tickets", offlineActivatedTicketDatabase);
        migrateTable("FPAnimations", fpAnimationDatabase);
        migrateTable("PrivateKey", clientPrivateKeyDatabase);
    }

    private void addTrainSingleRideColumn() {
        try {
            // The catch also absorbs the case where the table does not exist yet, which leaves
            // migrateTable to create it with the column.
            database.execSQL("ALTER TABLE Offline_Activated_Tickets "
                    + "ADD COLUMN Offline_Activated_Tickets_TrainSingleRideActivationDate INTEGER");
        } catch (SQLiteException e) {
            VmtLog.debugAndStore(e.getMessage(), true, context);
        }
    }

    public static TicketDatabase getInstance(Context context) throws SDKNotInitializedException {
        if (context == null) {
            throw new SDKNotInitializedException();
        }
        if (instance == null) {
            // Later calls ignore their Context except for the migration check below.
            instance = new TicketDatabase(context);
        }
        // moves an unencrypted legacy database into the encrypted one, if present
        migrateLegacyDatabase(context);
        return instance;
    }

    private TicketDatabase(Context context) throws SDKNotInitializedException {
        // Version 8 is the schema level; a file stored with a lower version triggers onUpgrade on
        // its first open.
        super(context, getDatabaseFileName(context), null, 8);
        this.context = context;
        SdkPreferences pref = SdkPreferences.getInstance(context);

        // A stored legacy pass phrase means the file is still keyed with it. The file is opened
        // with that phrase and rekeyed to the one from getDbPassPhrase, and only then is the
        // shared key switched, so the open and the rekey each use the matching key.
        if (SecurityHelper.isPassPhraseStored(pref)) {
            VmtLog.debug("DB Pass Phrase needs to be changed to an encrypted one. Changin DB Password ...");
            loadLegacyPassPhrase(context);
            // The native libraries must be loaded before refreshDatabase opens the file.
            SQLiteDatabase.loadLibs(context);
            refreshDatabase();
            rekey(SecurityHelper.getDbPassPhrase(pref, context));
        }
        // Runs on both paths, so every later open uses the current pass phrase.
        loadPassPhrase(context);
    }

    public int insertRow(String tableName, ContentValues values) {
        // CONFLICT_REPLACE removes any row with the same primary or unique key before inserting;
        // the returned row id is narrowed to int and is -1 on failure.
        return (int) this.getDatabase().insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public boolean hasRows(String tableName) {
        // Any query error, such as a missing table, counts as no rows; moveToFirst is false for an
        // empty table.
        boolean result = true;
        try {
            Cursor c = this.getDatabase().rawQuery("SELECT * FROM " + tableName, null);
            result = c.moveToFirst();
            c.close();
        } catch (net.sqlcipher.database.SQLiteException exception) {
            result = false;
        }

        return result;
    }

    public int updateRows(String tableName, ContentValues values, String[] whereTags, String[] args) {
        // No operators are passed, so every tag is compared with plain equality.
        return updateWhere(getDatabase(), values, tableName, whereTags, args, null);
    }

    public int deleteRows(String tableName, String[] whereTags, String[] args, String[] operators) {
        return deleteWhere(getDatabase(), tableName, whereTags, args, operators);
    }

    public int updateWhere(SQLiteDatabase database, ContentValues values, String tableName, String[] whereTags, String[] args, String[] operators) {
        String where = "";
        // Builds an AND of conditions: tags {"A","B"} with null operators give "A = ? AND B = ?",
        // so args must hold one value per placeholder, in order. With operators, each entry
        // supplies the whole comparison and placeholder, such as " > ?", and must line up with
        // whereTags. Null tags leave the clause empty.
        if (whereTags != null) {
            for (int i = 0; i < whereTags.length; i++) {
                if (operators == null)
                    where += whereTags[i] + " = ?";
                else
                    where += whereTags[i] + operators[i];
                if (i + 1 != whereTags.length)
                    where += " AND ";
            }
        }

        // An empty clause updates every row; REPLACE resolves key clashes by removing the
        // conflicting row.
        return database.updateWithOnConflict(tableName, values, where, args, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public int deleteWhere(SQLiteDatabase database, String tableName, String[] whereTags, String[] args, String[] operators) {
        String where = "";
        if (whereTags != null) {
            for (int i = 0; i < whereTags.length; i++) {
                if (operators == null)
                    where += whereTags[i] + " = ?";
                else
                    where += whereTags[i] + operators[i];
                if (i + 1 != whereTags.length)
                    where += " AND ";
            }
        }

        // An empty clause deletes every row, which deleteAll relies on.
        return database.delete(tableName, where, args);
    }

    public Cursor query(String fieldNames, String tableName, String[] whereTags, String[] args, String[] operators) {
        SQLiteDatabase db = getDatabase();
        // The clause is built into raw SQL here, so tags and operators go in as text and only args
        // are bound.
        String where = "SELECT " + fieldNames + " FROM " + tableName;
        if (whereTags != null) {
            where += " WHERE ";
            for (int i = 0; i < whereTags.length; i++) {
                if (operators == null)
                    where += whereTags[i] + " = ?";
                else
                    where += whereTags[i] + operators[i];
                if (i + 1 != whereTags.length)
                    where += " AND ";
            }
        }

        return db.rawQuery(where, args);
    }

    public Cursor queryFiltered(String tableName, String[] whereTags, String[] args, String[] operators) {
        return query("*", tableName, whereTags, args, operators);
    }

    public Cursor queryAll(String tableName, String[] whereTags, String[] args) {
        return query("*", tableName, whereTags, args, null);
    }

    public Cursor queryTable(String tableName) {
        return query("*", tableName, null, null, null);
    }

    public void execSql(String sql) {
        execSqlSafely(getDatabase(), sql);
    }

    public SQLiteDatabase openWritableDatabase() {
        SQLiteDatabase db;
        try {
            // On any failure, such as a wrong key, the file is deleted and opened once more, which
            // loses stored data; a second failure propagates to the caller.
            db = super.getWritableDatabase(TicketDatabase.encryptionKey);
        } catch (Exception e) {
            VmtLog.logAndStore("An error thrown while retrieving writable database. Deleting the database and trying again."
                    , true, context);
            deleteDatabase(context);
            db = super.getWritableDatabase(TicketDatabase.encryptionKey);
        }
        return db;
    }

    public void rekey(String newPassPhrase) {
        // With no cached handle there is nothing to rekey, so the file is discarded and recreated
        // empty under the current shared key.
        if (database == null) {
            deleteDatabase(context);
            refreshDatabase();
        } else {
            database.execSQL(String.format("PRAGMA rekey = '%s';", newPassPhrase));
        }
    }

    /**
     * Truncates the database table with the specified name.
     *
     * @param tableName The name of the on to truncate table.
     * @return The number of records affected.
     */
    public int deleteAll(String tableName) {
        return deleteRows(tableName, null, null, null);
    }

    public void beginTransaction() {
        // Caching the handle lets markTransactionSuccessful and endTransaction act on the same
        // one, so this call must come first.
        database = getDatabase();
        database.beginTransaction();
    }

    public void endTransaction() {
        if (database != null) {
            database.endTransaction();
        }
    }

    public void markTransactionSuccessful() {
        // There is no null check, so this must follow beginTransaction or onUpgrade, which set the
        // handle.
        database.setTransactionSuccessful();
    }

    public void dropTable(SQLiteDatabase database, String tableName) {
        // Takes an explicit handle, which lets migrateTable drop tables on the handle being
        // upgraded.
        database.execSQL("DROP TABLE IF EXISTS " + tableName);
    }

    public void dropTableByName(String tableName) {
        // IF EXISTS makes dropping a missing table a no-op instead of an error.
        getDatabase().execSQL("DROP TABLE IF EXISTS " + tableName);
    }
}
