/*
 * Stores the tickets of a purchase response by calling insertTicket, inherited from
 * PurchasedTicketsDownloadParser, once for each element of PurchasedTickets, all inside a single
 * transaction. The Purchased_Tickets table is created first when hasRows reports no rows. On
 * success the returned ticket id is put under "response" and 0 is returned. Failures are printed,
 * passed to VmtLog.logAndStore, and reported as a ParserException with return value 2.
 */
package modules.purchaseModule.PurchaseData;

import app.support.TicketDatabase;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;

import support.VmtLog;

import exceptions.ParserException;

import modules.ticketManagerModule.TicketData.PurchasedTicketsDownloadParser;

import org.json.JSONArray;
import org.json.JSONObject;

public class TicketPurchaseParser extends PurchasedTicketsDownloadParser {


    @Override
    public int parseBody(Context context, JSONObject json, Bundle bundle) {

        // Records whether endTransaction is still owed. The catch block clears it after ending the
        // transaction, so the finally block skips a second end.
        boolean transactionBegun = false;
        try {
            VmtLog.debug(json.toString());

            // Overwritten by each insert, so only the id of the last ticket survives. It stays 0
            // when the array is empty.
            long ticketId = 0;

            // database and contentValues are fields inherited from PurchasedTicketsDownloadParser.
            database = TicketDatabase.getInstance(context);

            if (!database.hasRows("Purchased_Tickets"))
                database.execSql("CREATE TABLE Purchased_Tickets (Purchased_Tickets_PurchasedTicketId INTEGER PRIMARY KEY, Purchased_Tickets_TicketState INTEGER NOT NULL,Purchased_Tickets_TicketTypeId INTEGER, Purchased_Tickets_ConcessionId INTEGER, Purchased_Tickets_ActivatedDate INTEGER, Purchased_Tickets_ConcessionName TEXT, Purchased_Tickets_Fields TEXT, Purchased_Tickets_ServerData TEXT, Purchased_Tickets_IsActive BOOLEAN, Purchased_Tickets_Price INTEGER, Purchased_Tickets_PurchasedDate INTEGER, Purchased_Tickets_RouteName TEXT, Purchased_Tickets_TicketTypeDescription TEXT, Purchased_Tickets_TicketTypeName TEXT, Purchased_Tickets_ZoneName TEXT, Purchased_Tickets_StartDateTime INTEGER, Purchased_Tickets_EndDateTime INTEGER, Purchased_Tickets_PeriodOfValidity INTEGER, Purchased_Tickets_TimeOfValidity INTEGER, Purchased_Tickets_ExpiredDate INTEGER, Purchased_Tickets_Currency TEXT, Purchased_Tickets_TicketToken TEXT, Purchased_Tickets_ExpirationDays INTEGER,Purchased_Tickets_IsPersonalized INTEGER,Purchased_Tickets_IsSingleRide INTEGER,Purchased_Tickets_SingleRideActivationDate INTEGER,Purchased_Tickets_IsTrainSingleRide INTEGER,Purchased_Tickets_TrainSingleRideActivationDate INTEGER,Purchased_Tickets_SaleId INTEGER,Purchased_Tickets_TransferStatus INTEGER);");

            contentValues = new ContentValues();
            database.beginTransaction();
            // Set right after beginTransaction, so a failure in getInstance or in the table
            // creation never reaches endTransaction.
            transactionBegun = true;

            JSONArray array = json.getJSONArray("PurchasedTickets");
            for (int i = 0; i < array.length(); i++) {
                JSONObject ticket = array.getJSONObject(i);

                ticketId = insertTicket(context, ticket, null);
            }

            // Marked successful only after every ticket was inserted. The transaction is ended
            // exactly once on both paths.
            database.markTransactionSuccessful();
            // For example, with three tickets this is the id that insertTicket returned for the
            // third one.
            bundle.putLong("response", ticketId);
            return 0;

        } catch (Exception e) {
            e.printStackTrace();
            VmtLog.logAndStore(e.toString(), Boolean.TRUE, context);

            bundle.putSerializable("exception",
                    new ParserException(e.getMessage()));
            if (transactionBegun) {
                database.endTransaction();
                transactionBegun = false;
            }

            return 2;
        } finally {
            // Reached on the success path, where the flag is still true, so this ends the
            // transaction that was marked successful above.
            if (transactionBegun)
                database.endTransaction();
        }
    }
}
