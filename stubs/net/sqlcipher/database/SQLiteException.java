package net.sqlcipher.database;

/**
 * Stand-in for SQLCipher's SQLiteException (see SQLiteDatabase): Android SQLite's errors are re-thrown as this type.
 */
public class SQLiteException extends android.database.SQLException {

    public SQLiteException(String message) {
        super(message);
    }
}
