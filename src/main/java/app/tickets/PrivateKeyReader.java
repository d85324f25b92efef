/*
 * Reads the first row of the PrivateKey table through TicketDatabase and returns either its client
 * private key string or its key id. Both readers close the cursor on every path and throw
 * NoPrivateKeyException when the query gives no cursor or no rows.
 */
package app.tickets;

import android.database.Cursor;

import exceptions.NoPrivateKeyException;
import app.support.TicketDatabase;

public abstract class PrivateKeyReader {

    protected static String getClientPrivateKey(TicketDatabase database) throws NoPrivateKeyException {
        Cursor cursor = database.queryTable("PrivateKey");

        String clientPrivKey = null;
        // A null cursor and an empty table are treated alike. The cursor is closed before throwing
        // so it is not left open.
        if (cursor == null || !cursor.moveToFirst()) {
            if (cursor != null) {
                cursor.close();
            }
            throw new NoPrivateKeyException();
        }

        int clientPrivKeyIndex = cursor.getColumnIndex("PrivateKey_ClientPrivateKey");
        clientPrivKey = cursor.getString(clientPrivKeyIndex);

        cursor.close();
        return clientPrivKey;
    }

    protected static int getKeyId(TicketDatabase database) throws NoPrivateKeyException {
        Cursor cursor = database.queryTable("PrivateKey");

        int keyId = 0;
        if (cursor == null || !cursor.moveToFirst()) {
            if (cursor != null) {
                cursor.close();
            }
            throw new NoPrivateKeyException();
        }

        int keyIdIndex = cursor.getColumnIndex("PrivateKey_KeyId");
        keyId = cursor.getInt(keyIdIndex);

        cursor.close();
        return keyId;
    }
}
