/*
 * Reads and writes two tables through the TicketDatabase wrapper: Purchased_Tickets, whose rows
 * become PurchasedTicket objects, and Offline_Activated_Tickets, which records activations for
 * later upload. Every read of purchased tickets recomputes each ticket's state and writes back any
 * state that changed, so a read can also update rows. Activation checks the ticket, then writes
 * both tables inside a single transaction, while the single-ride helpers update the purchased row
 * first and then upsert the offline row. Several count methods delete the rows they count, and
 * verifyAccount performs a full read only for its checks and side effects.
 */
package app.tickets;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import modules.ticketManagerModule.TicketData.OfflineActivatedTicketBuilder;
import modules.ticketManagerModule.TicketData.PurchasedTicket;
import modules.ticketManagerModule.TicketData.PurchasedTicketBuilder;
import modules.userAccountManagerModule.UserData.User;

import net.sqlcipher.database.SQLiteException;

import sdk.APIProvider;

import support.VmtLog;
import support.ConfigChecker;
import support.DateUtils;
import app.account.AutomaticLogout;
import app.servertime.ServerTimeUtils;
import app.support.SdkConfig;
import app.support.TicketDatabase;

/**
 * Declared abstract and holding only static methods, so it is used without instances.
 */
public abstract class TicketDao {
    /**
     * Counts the rows whose stored state equals the given state. With no rows it returns 0
     * without opening a transaction.
     */
    public static int countByState(TicketDatabase ticketDatabase, PurchasedTicket.TicketStateEnum ticketStateEnum) {
        if (!ticketDatabase.hasRows("Purchased_Tickets")) {
            return 0;
        }
        ticketDatabase.beginTransaction();
        // Returns only the rows whose state column matches the state id, so the cursor's row count
        // is the result.
        Cursor cur = ticketDatabase.queryFiltered("Purchased_Tickets", new String[]{"Purchased_Tickets_TicketState"},
                new String[]{Integer.toString(ticketStateEnum.getStateId())}, null);
        int nr = cur.getCount();
        cur.close();
        // Marking the transaction successful before ending it commits it. Without the mark,
        // endTransaction rolls the transaction back.
        ticketDatabase.markTransactionSuccessful();
        ticketDatabase.endTransaction();
        return nr;
    }

    public static List getTicketsByState(TicketDatabase ticketDatabase, int stateId) throws exceptions.AccountDeferredException, exceptions.AutomaticLogoutException, exceptions.NoStoredTicketsException, exceptions.NoUserLoggedException, exceptions.SDKNotInitializedException {
        // verifyAccount reads the whole table, so an empty table ends here with
        // NoStoredTicketsException. A non-empty table with no rows in this state reaches the catch
        // below and yields an empty list.
        verifyAccount(ticketDatabase);

        List tickets = null;
        Cursor cur = null;
        try {
            // Filters Purchased_Tickets on the state column. readTickets then recomputes each
            // matching row's state, so a returned ticket can carry a state other than stateId.
            cur = ticketDatabase.queryAll("Purchased_Tickets", new String[]{"Purchased_Tickets_TicketState"},
                    new String[]{Integer.toString(stateId)});

            tickets = readTickets(ticketDatabase, cur);
        } catch (exceptions.NoStoredTicketsException e) {
            //we handle this but we don't return the exception to the user
            //he just won't have any tickets to display
            tickets = new ArrayList();
        } catch (SQLiteException e) {
            VmtLog.log(e.getMessage());
            // A database error is logged and reported to the caller as if there were no stored
            // tickets.
            throw new exceptions.NoStoredTicketsException();
        } finally {
            if (cur != null) {
                cur.close();
            }
        }

        return tickets;
    }

    /**
     * Builds one PurchasedTicket per cursor row, recomputing each row's state and writing it back
     * when it differs from the stored value. Throws NoStoredTicketsException when the cursor is
     * null or empty.
     */
    private static List readTickets(TicketDatabase ticketDatabase, Cursor cur) throws exceptions.AccountDeferredException, exceptions.NoStoredTicketsException, exceptions.NoUserLoggedException, exceptions.SDKNotInitializedException {
        User user = APIProvider.getUserAccount();
        // The deferred-account check runs before the cursor is touched, so a deferred user gets no
        // tickets even when rows exist.
        if (user.isAccountDeferred()) {
            throw new exceptions.AccountDeferredException(user.getDeferredUntil());
        }

        PurchasedTicketBuilder b = new PurchasedTicketBuilder();
        List tickets = null;

        // moveToFirst returns false for an empty cursor, which sends both the null and the empty
        // case to the throwing branch.
        boolean hasData = cur != null && cur.moveToFirst();

        if (hasData) {
            tickets = new ArrayList();
            // Declared outside the loop and read by the state computation below. A row whose
            // column is null keeps the value read from an earlier row, and the first row starts
            // from 0.
            long purchaseDate = 0;
            int expirationDays = 0;
            long expireDate = 0;

            do {
                // A fresh ticket is set for each row so the reused builder never carries fields
                // over from the previous row.
                b.setTicket(new PurchasedTicket());
                // Only a stored 1 means personalized; any other value means not personalized.
                b.setPersonalized(cur.getInt(cur.getColumnIndex("Purchased_Tickets_IsPersonalized")) == 1);
                b.setTicketToken(cur.getString(cur.getColumnIndex("Purchased_Tickets_TicketToken")));
                long id = cur.getLong(cur.getColumnIndex("Purchased_Tickets_PurchasedTicketId"));
                b.setTicketId(id);
                b.setTicketTypeId(cur.getInt(cur.getColumnIndex("Purchased_Tickets_TicketTypeId")));
                b.setConcessionId(cur.getInt(cur.getColumnIndex("Purchased_Tickets_ConcessionId")));
                b.setPrice(cur.getInt(cur.getColumnIndex("Purchased_Tickets_Price")));
                // A null validity period is passed on as 0.
                int validityValue = cur.isNull(cur.getColumnIndex("Purchased_Tickets_PeriodOfValidity")) ? 0 : cur.getInt(cur.getColumnIndex("Purchased_Tickets_PeriodOfValidity"));
                b.setPeriodOfValidity(validityValue);
                int timeOfValidity = cur.isNull(cur.getColumnIndex("Purchased_Tickets_TimeOfValidity")) ? 0 : cur.getInt(cur.getColumnIndex("Purchased_Tickets_TimeOfValidity"));
                b.setTimeOfValidity(timeOfValidity);
                int exDays = 0;
                if (!cur.isNull(cur.getColumnIndex("Purchased_Tickets_ExpirationDays"))) {
                    exDays = cur.getInt(cur.getColumnIndex("Purchased_Tickets_ExpirationDays"));
                    // exDays goes into the ticket for this row only, while expirationDays feeds
                    // the state computation below.
                    expirationDays = exDays;
                }

                b.setExpirationDays(exDays);


                String concessionName = cur.getString(cur.getColumnIndex("Purchased_Tickets_ConcessionName"));
                b.setConcessionName(concessionName);

                String routeName = cur.getString(cur.getColumnIndex("Purchased_Tickets_RouteName"));
                b.setRouteName(routeName);

                String zoneName = cur.getString(cur.getColumnIndex("Purchased_Tickets_ZoneName"));
                b.setZoneName(zoneName);

                String ticketTypeName = cur.getString(cur.getColumnIndex("Purchased_Tickets_TicketTypeName"));
                b.setTicketTypeName(ticketTypeName);

                String ticketTypeDescription = cur.getString(cur.getColumnIndex("Purchased_Tickets_TicketTypeDescription"));
                b.setTicketTypeDescription(ticketTypeDescription);

                String currency = cur.getString(cur.getColumnIndex("Purchased_Tickets_Currency"));
                b.setCurrency(currency);

                String fieldsJson = cur.getString(cur.getColumnIndex("Purchased_Tickets_Fields"));
                b.setFieldsJson(fieldsJson);

                String ticketPayload = cur.getString(cur.getColumnIndex("Purchased_Tickets_ServerData"));
                b.setTicketPayload(ticketPayload);

                // Dates are stored as epoch milliseconds. A null column gives a null Date instead
                // of the epoch.
                Date pd = null;
                if (!cur.isNull(cur.getColumnIndex("Purchased_Tickets_PurchasedDate"))) {
                    purchaseDate = cur.getLong(cur.getColumnIndex("Purchased_Tickets_PurchasedDate"));
                    pd = new Date(purchaseDate);
                }
                b.setPurchaseDate(pd);

                Date sd = null;
                if (!cur.isNull(cur.getColumnIndex("Purchased_Tickets_StartDateTime"))) {
                    long startDate = cur.getLong(cur.getColumnIndex("Purchased_Tickets_StartDateTime"));
                    sd = new Date(startDate);
                }
                b.setStartDate(sd);

                Date ed = null;
                if (!cur.isNull(cur.getColumnIndex("Purchased_Tickets_EndDateTime"))) {
                    long endDate = cur.getLong(cur.getColumnIndex("Purchased_Tickets_EndDateTime"));
                    ed = new Date(endDate);
                }
                b.setEndDate(ed);

                Date atd = null;
                if (!cur.isNull(cur.getColumnIndex("Purchased_Tickets_ActivatedDate"))) {
                    long activationTime = cur.getLong(cur.getColumnIndex("Purchased_Tickets_ActivatedDate"));
                    atd = new Date(activationTime);
                }
                b.setActivationTime(atd);

                Date expDate = null;
                if (!cur.isNull(cur.getColumnIndex("Purchased_Tickets_ExpiredDate"))) {
                    expireDate = cur.getLong(cur.getColumnIndex("Purchased_Tickets_ExpiredDate"));
                    expDate = new Date(expireDate);
                }
                b.setExpireDate(expDate);

                // A null flag counts as false, as does any value other than 1.
                boolean isSingleMetroRide = false;
                if (!cur.isNull(cur.getColumnIndex("Purchased_Tickets_IsSingleRide"))) {
                    isSingleMetroRide = cur.getInt(cur.getColumnIndex("Purchased_Tickets_IsSingleRide")) == 1;
                }
                b.setSingleMetroRide(isSingleMetroRide);

                Date metroRideActivationDate = null;
                if (!cur.isNull(cur.getColumnIndex("Purchased_Tickets_SingleRideActivationDate"))) {
                    long om = cur.getLong(cur.getColumnIndex("Purchased_Tickets_SingleRideActivationDate"));
                    metroRideActivationDate = new Date(om);
                }
                b.setSingleRideActivationDate(metroRideActivationDate);

                boolean isSingleTrainRide = false;
                if (!cur.isNull(cur.getColumnIndex("Purchased_Tickets_IsTrainSingleRide"))) {
                    isSingleTrainRide = cur.getInt(cur.getColumnIndex("Purchased_Tickets_IsTrainSingleRide")) == 1;
                }
                b.setSingleTrainRide(isSingleTrainRide);

                Date trainRideActivationDate = null;
                if (!cur.isNull(cur.getColumnIndex("Purchased_Tickets_TrainSingleRideActivationDate"))) {
                    long ot = cur.getLong(cur.getColumnIndex("Purchased_Tickets_TrainSingleRideActivationDate"));
                    trainRideActivationDate = new Date(ot);
                }
                b.setTrainSingleRideActivationDate(trainRideActivationDate);

                // An active row's state comes from its expiry time, and any other row's state from
                // its purchase time plus its expiration days. For example, if a row is stored as
                // INACTIVE but the computation yields EXPIRED, the row is rewritten before the
                // ticket is built, and the ticket carries EXPIRED.
                int stateFromDb = cur.getInt(cur.getColumnIndex("Purchased_Tickets_TicketState"));
                boolean isActive = cur.getInt(cur.getColumnIndex("Purchased_Tickets_IsActive")) == 1;
                int k;
                if (isActive) {
                    k = TicketStates.stateForDate(expireDate).getStateId();
                } else {
                    k = TicketStates.stateAfterValidity(purchaseDate, expirationDays).getStateId();
                }

                if (stateFromDb != k) {
                    // This write runs inside any transaction the caller has open; activateTicket
                    // and countExpiredTickets rely on that.
                    updateTicketState(ticketDatabase, k, id);
                }

                // A null sale id is passed on as 0.
                long saleId = 0;
                if (!cur.isNull(cur.getColumnIndex("Purchased_Tickets_SaleId"))) {
                    saleId = cur.getLong(cur.getColumnIndex("Purchased_Tickets_SaleId"));
                }
                b.setSaleId(saleId);

                int transferStatus = 0;
                if (!cur.isNull(cur.getColumnIndex("Purchased_Tickets_TransferStatus"))) {
                    transferStatus = cur.getInt(cur.getColumnIndex("Purchased_Tickets_TransferStatus"));
                }

                // A null transfer status is mapped as status 0.
                b.setTransferState(TicketStates.transferStateFromId(transferStatus));
                // The ticket carries the recomputed state, not the value read from the row.
                PurchasedTicket.TicketStateEnum newState = TicketStates.ticketStateFromId(k);
                b.setTicketState(newState);

                tickets.add(b.build());
            } while (cur.moveToNext());

        } else {
            if (cur != null) {
                // Closed here before throwing; callers also close the cursor in their finally
                // blocks.
                cur.close();
            }
            throw new exceptions.NoStoredTicketsException();
        }

        // on success the cursor stays open; callers close it
        return tickets;
    }

    /**
     * Reads every offline activation row and throws NoTicketsToUploadException for a null or empty
     * cursor. The list holds the builder objects themselves, not built tickets.
     */
    private static List readOfflineActivatedTickets(Cursor cur) throws exceptions.NoTicketsToUploadException {

        if (cur == null || !cur.moveToFirst()) {
            throw new exceptions.NoTicketsToUploadException();
        }

        List tickets = new ArrayList();
        do {
            OfflineActivatedTicketBuilder b = new OfflineActivatedTicketBuilder();
            b.setTicketId(cur.getLong(cur.getColumnIndex("Offline_Activated_Tickets_PurchasedTicketId")));
            // Null dates stay null, while null coordinates below become 0.
            String activationDate = cur.isNull(cur.getColumnIndex("Offline_Activated_Tickets_ActivatedDate")) ? null : cur.getString(cur.getColumnIndex("Offline_Activated_Tickets_ActivatedDate"));
            b.setActivatedDate(activationDate);
            String expiredDate = cur.isNull(cur.getColumnIndex("Offline_Activated_Tickets_ExpiredDate")) ? null : cur.getString(cur.getColumnIndex("Offline_Activated_Tickets_ExpiredDate"));
            b.setExpiredDate(expiredDate);
            double latitude = cur.isNull(cur.getColumnIndex("Offline_Activated_Tickets_Latitude")) ? 0 : cur.getDouble(cur.getColumnIndex("Offline_Activated_Tickets_Latitude"));
            b.setLatitude(latitude);
            double longitude = cur.isNull(cur.getColumnIndex("Offline_Activated_Tickets_Longitude")) ? 0 : cur.getDouble(cur.getColumnIndex("Offline_Activated_Tickets_Longitude"));
            b.setLongitude(longitude);
            String singleRideActivationDate = cur.isNull(cur.getColumnIndex("Offline_Activated_Tickets_SingleRideActivationDate")) ? null : cur.getString(cur.getColumnIndex("Offline_Activated_Tickets_SingleRideActivationDate"));
            b.setSingleRideActivationDate(singleRideActivationDate);
            String trainSingleRideActivationDate = cur.isNull(cur.getColumnIndex("Offline_Activated_Tickets_TrainSingleRideActivationDate")) ? null : cur.getString(cur.getColumnIndex("Offline_Activated_Tickets_TrainSingleRideActivationDate"));
            b.setTrainSingleRideActivationDate(trainSingleRideActivationDate);

            tickets.add(b);

        } while (cur.moveToNext());

        return tickets;
    }

    public static PurchasedTicket getTicket(TicketDatabase ticketDatabase, long purchasedTicketId) throws exceptions.AccountDeferredException, exceptions.NoStoredTicketsException, exceptions.NoUserLoggedException, exceptions.SDKNotInitializedException, exceptions.TicketNotFoundException {
        Cursor cur = null;
        try {
            // Filters on the purchased ticket id; only the first matching row is returned.
            cur = ticketDatabase.queryAll("Purchased_Tickets", new String[]{"Purchased_Tickets_PurchasedTicketId"},
                    new String[]{Long.toString(purchasedTicketId)});

            List tickets = readTickets(ticketDatabase, cur);
            PurchasedTicket ticket = (PurchasedTicket) tickets.get(0);

            cur.close();
            return ticket;
        } catch (exceptions.NoStoredTicketsException e) {
            // With no matching row, readTickets throws NoStoredTicketsException, which is reported
            // here as TicketNotFoundException.
            throw new exceptions.TicketNotFoundException();
        } catch (SQLiteException e) {
            // A database error is logged, stored, and reported as NoStoredTicketsException.
            VmtLog.logAndStore(e.getMessage(), true, APIProvider.getContext());
            throw new exceptions.NoStoredTicketsException();
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
    }

    /**
     * Activates an INACTIVE ticket at the current server time and records the activation in the
     * offline table. Only when persistToDb is true is the purchased row updated as well.
     */
    public static PurchasedTicket activateTicket(TicketDatabase ticketDatabase, long purchasedTicketId, double latitude, double longitude, boolean persistToDb) throws exceptions.AccountDeferredException, exceptions.NoStoredTicketsException, exceptions.NoUserLoggedException, exceptions.OfflineActivationDisabledException, exceptions.SDKNotInitializedException, exceptions.TicketCanNotBeActivatedException, exceptions.TicketNotFoundException {
        // Throws only when offline activation is not enabled and online activation is not
        // disabled; either of those settings lets activation proceed.
        if (!ConfigChecker.isOfflineActivationEnabled(APIProvider.getContext()) && !SdkConfig.isOnlineActivationDisabled(APIProvider.getContext())) {
            throw new exceptions.OfflineActivationDisabledException();
        }
        // A single transaction covers the state refresh inside readTickets, the purchased-row
        // update and the offline insert. Any exception before markTransactionSuccessful means
        // endTransaction in the finally block rolls all of it back.
        ticketDatabase.beginTransaction();
        Cursor cur = null;
        try {
            cur = ticketDatabase.queryAll("Purchased_Tickets", new String[]{"Purchased_Tickets_PurchasedTicketId"},
                    new String[]{Long.toString(purchasedTicketId)});

            PurchasedTicketBuilder builder = new PurchasedTicketBuilder();
            // An id with no row throws NoStoredTicketsException from here, not
            // TicketNotFoundException.
            List tickets = readTickets(ticketDatabase, cur);
            builder.setTicket((PurchasedTicket) tickets.get(0));

            long atd = ServerTimeUtils.getServerTimeMillis(0);
            if (builder.build() == null) {
                throw new exceptions.TicketNotFoundException();
            }

            // The state checked is the one readTickets just recomputed, so a ticket stored as
            // INACTIVE that has since expired is rejected.
            if (builder.build().getTicketState() != PurchasedTicket.TicketStateEnum.INACTIVE) {
                throw new exceptions.TicketCanNotBeActivatedException(builder.build().getTicketState());
            }

            if (builder.build().getStartDate() != null) {

                // A start time still in the future blocks activation. For example, a start of 5000
                // ms with a server time of 4000 ms throws, and the exception carries the formatted
                // start date.
                if (builder.build().getStartDate().after(new Date(atd))) {
                    throw new exceptions.TicketCanNotBeActivatedException(DateUtils.format2(builder.build().getStartDate(), "yyyy/MM/dd HH:mm:ss"));
                }
            }

            // The expiry is derived from the ticket's time of validity, its period of validity and
            // its end date.
            long et = TicketStates.computeValidityEnd(builder.build().getTimeOfValidity(), builder.build().getPeriodOfValidity(), builder.build().getEndDate());

            builder.setActivationTime(new Date(atd));
            builder.setExpireDate(new Date(et));
            PurchasedTicket.TicketStateEnum newState = PurchasedTicket.TicketStateEnum.ACTIVE;
            builder.setTicketState(newState);

            // When persistToDb is false, only the offline row records the activation, but the
            // returned ticket is still marked ACTIVE.
            if (persistToDb) {
                //update local db
                ContentValues cv = new ContentValues();
                cv.put("Purchased_Tickets_ActivatedDate", atd);
                cv.put("Purchased_Tickets_ExpiredDate", et);
                cv.put("Purchased_Tickets_TicketState", newState.getStateId());
                // IsActive is set to true so that later reads derive the state from the stored
                // expiry time.
                cv.put("Purchased_Tickets_IsActive", true);

                ticketDatabase.updateRows("Purchased_Tickets", cv, new String[]{"Purchased_Tickets_PurchasedTicketId"},
                        new String[]{Long.toString(purchasedTicketId)});
            }

            // The offline row stores the same activation and expiry times as the returned ticket.
            saveOfflineActivation(ticketDatabase, purchasedTicketId, atd, et, latitude, longitude);
            ticketDatabase.markTransactionSuccessful();

            return builder.build();
        } finally {
            if (cur != null) {
                cur.close();
            }
            ticketDatabase.endTransaction();
        }
    }

    /**
     * Rewrites only the state column of one row. It opens no transaction of its own, so it runs
     * inside the caller's.
     */
    private static void updateTicketState(TicketDatabase ticketDatabase, int newState, long purchasedTicketId) {
        ContentValues cv = new ContentValues();
        cv.put("Purchased_Tickets_TicketState", newState);

        ticketDatabase.updateRows("Purchased_Tickets", cv, new String[]{"Purchased_Tickets_PurchasedTicketId"},
                new String[]{Long.toString(purchasedTicketId)});
    }

    /**
     * Records a single-ride activation time in the offline table, updating the ticket's row when
     * one exists and inserting a new row otherwise.
     */
    public static void saveSingleRideActivation(TicketDatabase ticketDatabase, long purchasedTicketId, long activationDate) {
        // When hasRows reports no rows, the table is created with the same schema that the other
        // two offline writers use.
        if (!ticketDatabase.hasRows("Offline_Activated_Tickets")) {
            String createTableStatement = "CREATE TABLE Offline_Activated_Tickets (Offline_Activated_Tickets_PurchasedTicketId INTEGER PRIMARY KEY, " +
                    "Offline_Activated_Tickets_Latitude TEXT, " +
                    "Offline_Activated_Tickets_Longitude TEXT, " +
                    "Offline_Activated_Tickets_ExpiredDate INTEGER, " +
                    "Offline_Activated_Tickets_ActivatedDate INTEGER, " +
                    "Offline_Activated_Tickets_SingleRideActivationDate INTEGER, " +
                    "Offline_Activated_Tickets_TrainSingleRideActivationDate INTEGER" +
                    ");";
            ticketDatabase.execSql(createTableStatement);
        }

        ContentValues cv = new ContentValues();
        cv.put("Offline_Activated_Tickets_PurchasedTicketId", purchasedTicketId);
        cv.put("Offline_Activated_Tickets_SingleRideActivationDate", activationDate); //set the metro ride activation date


        //update if value exists, insert otherwise
        ticketDatabase.beginTransaction();
        int upd = ticketDatabase.updateRows("Offline_Activated_Tickets", cv, new String[]{"Offline_Activated_Tickets_PurchasedTicketId"},
                new String[]{Long.toString(purchasedTicketId)});

        // No existing row for this id was updated, so a new row is inserted holding only the id
        // and this date; its other columns stay null.
        if (upd == 0) {
            ticketDatabase.insertRow("Offline_Activated_Tickets", cv);
        }
        ticketDatabase.markTransactionSuccessful();
        ticketDatabase.endTransaction();

    }

    /**
     * Adds an offline activation row with times in epoch milliseconds and the given coordinates.
     * It opens no transaction of its own; activateTicket calls it inside its transaction.
     */
    public static void saveOfflineActivation(TicketDatabase ticketDatabase, long purchasedTicketId, long atd, long et, double latitude, double longitude) {
        if (!ticketDatabase.hasRows("Offline_Activated_Tickets")) {
            String createTableStatement = "CREATE TABLE Offline_Activated_Tickets (Offline_Activated_Tickets_PurchasedTicketId INTEGER PRIMARY KEY, " +
                    "Offline_Activated_Tickets_Latitude TEXT, " +
                    "Offline_Activated_Tickets_Longitude TEXT, " +
                    "Offline_Activated_Tickets_ExpiredDate INTEGER, " +
                    "Offline_Activated_Tickets_ActivatedDate INTEGER, " +
                    "Offline_Activated_Tickets_SingleRideActivationDate INTEGER, " +
                    "Offline_Activated_Tickets_TrainSingleRideActivationDate INTEGER" +
                    ");";
            ticketDatabase.execSql(createTableStatement);
        }

        ContentValues cv = new ContentValues();
        cv.put("Offline_Activated_Tickets_PurchasedTicketId", purchasedTicketId);
        cv.put("Offline_Activated_Tickets_ActivatedDate", atd);
        cv.put("Offline_Activated_Tickets_ExpiredDate", et);
        cv.put("Offline_Activated_Tickets_Latitude", latitude);
        cv.put("Offline_Activated_Tickets_Longitude", longitude);

        // A plain insert, unlike the single-ride writers, which update an existing row first.
        ticketDatabase.insertRow("Offline_Activated_Tickets", cv);
    }

    /**
     * Deletes every EXPIRED row and returns how many were removed. verifyAccount runs first inside
     * the same transaction, so states it refreshes to EXPIRED are included in the delete.
     */
    public static int countExpiredTickets(TicketDatabase ticketDatabase) throws exceptions.AccountDeferredException, exceptions.AutomaticLogoutException, exceptions.NoStoredTicketsException, exceptions.NoUserLoggedException, exceptions.SDKNotInitializedException {
        ticketDatabase.beginTransaction();
        try {
            // If verifyAccount throws, nothing is marked successful, and the finally block rolls
            // the transaction back.
            verifyAccount(ticketDatabase);
            int nr = ticketDatabase.deleteRows("Purchased_Tickets", new String[]{"Purchased_Tickets_TicketState"},
                    new String[]{Integer.toString(PurchasedTicket.TicketStateEnum.EXPIRED.getStateId())}, null);
            ticketDatabase.markTransactionSuccessful();
            return nr;
        } finally {
            ticketDatabase.endTransaction();
        }
    }

    /**
     * Same update-or-insert as saveSingleRideActivation, but it writes the train single-ride
     * column.
     */
    public static void saveTrainSingleRideActivation(TicketDatabase ticketDatabase, long purchasedTicketId, long activationDate) {
        if (!ticketDatabase.hasRows("Offline_Activated_Tickets")) {
            String createTableStatement = "CREATE TABLE Offline_Activated_Tickets (Offline_Activated_Tickets_PurchasedTicketId INTEGER PRIMARY KEY, " +
                    "Offline_Activated_Tickets_Latitude TEXT, " +
                    "Offline_Activated_Tickets_Longitude TEXT, " +
                    "Offline_Activated_Tickets_ExpiredDate INTEGER, " +
                    "Offline_Activated_Tickets_ActivatedDate INTEGER, " +
                    "Offline_Activated_Tickets_SingleRideActivationDate INTEGER, " +
                    "Offline_Activated_Tickets_TrainSingleRideActivationDate INTEGER" +
                    ");";
            ticketDatabase.execSql(createTableStatement);
        }

        ContentValues cv = new ContentValues();
        cv.put("Offline_Activated_Tickets_PurchasedTicketId", purchasedTicketId);
        cv.put("Offline_Activated_Tickets_TrainSingleRideActivationDate", activationDate); //set the train ride activation date


        //update if value exists, insert otherwise
        ticketDatabase.beginTransaction();
        int upd = ticketDatabase.updateRows("Offline_Activated_Tickets", cv, new String[]{"Offline_Activated_Tickets_PurchasedTicketId"},
                new String[]{Long.toString(purchasedTicketId)});

        // Zero updated rows means the id has no offline row yet, so one is inserted holding only
        // the id and this date.
        if (upd == 0) {
            ticketDatabase.insertRow("Offline_Activated_Tickets", cv);
        }
        ticketDatabase.markTransactionSuccessful();
        ticketDatabase.endTransaction();
    }

    /**
     * Deletes every row of Purchased_Tickets and returns the number removed. It returns 0 without
     * opening a transaction when hasRows reports none.
     */
    public static int countAllTickets(TicketDatabase ticketDatabase) {
        if (!ticketDatabase.hasRows("Purchased_Tickets")) {
            return 0;
        }
        ticketDatabase.beginTransaction();
        int nr = ticketDatabase.deleteRows("Purchased_Tickets", null, null, null);
        ticketDatabase.markTransactionSuccessful();
        ticketDatabase.endTransaction();
        return nr;
    }

    /**
     * Stores the single-ride activation time on the purchased row, then in the offline table.
     */
    public static void updateSingleRideActivationDate(TicketDatabase ticketDatabase, long atd, long purchasedTicketId) {
        ContentValues cv = new ContentValues();
        cv.put("Purchased_Tickets_SingleRideActivationDate", atd);

        ticketDatabase.beginTransaction();
        ticketDatabase.updateRows("Purchased_Tickets", cv, new String[]{"Purchased_Tickets_PurchasedTicketId"},
                new String[]{Long.toString(purchasedTicketId)});
        ticketDatabase.markTransactionSuccessful();
        // The first write commits here, before the offline write starts, so a failure in the
        // offline write does not undo it.
        ticketDatabase.endTransaction();

        //also set the activation date on the offline table
        saveSingleRideActivation(ticketDatabase, purchasedTicketId, atd);
    }

    /**
     * Reads the whole offline activation table for upload. A database error, such as querying the
     * table before any writer has created it, is reported as NoTicketsToUploadException.
     */
    public static List getOfflineActivatedTickets(TicketDatabase ticketDatabase) throws exceptions.NoTicketsToUploadException {
        List tickets = null;
        Cursor cur = null;
        try {
            cur = ticketDatabase.queryTable("Offline_Activated_Tickets");

            tickets = readOfflineActivatedTickets(cur);
        } catch (SQLiteException e) {
            VmtLog.log(e.getMessage());
            throw new exceptions.NoTicketsToUploadException();
        } finally {
            if (cur != null) {
                cur.close();
            }
        }

        return tickets;
    }

    /**
     * Same two committed steps as updateSingleRideActivationDate, but for the train single-ride
     * column.
     */
    public static void updateTrainSingleRideActivationDate(TicketDatabase ticketDatabase, long ot, long purchasedTicketId) {
        ContentValues cv = new ContentValues();
        cv.put("Purchased_Tickets_TrainSingleRideActivationDate", ot);

        ticketDatabase.beginTransaction();
        ticketDatabase.updateRows("Purchased_Tickets", cv, new String[]{"Purchased_Tickets_PurchasedTicketId"},
                new String[]{Long.toString(purchasedTicketId)});
        ticketDatabase.markTransactionSuccessful();
        ticketDatabase.endTransaction();

        //also set the activation date on the offline table
        saveTrainSingleRideActivation(ticketDatabase, purchasedTicketId, ot);
    }

    /**
     * Returns every stored ticket with its state refreshed, after the automatic-logout check. An
     * empty table propagates NoStoredTicketsException from readTickets.
     */
    public static List getAllTickets(TicketDatabase ticketDatabase) throws exceptions.AccountDeferredException, exceptions.AutomaticLogoutException, exceptions.NoStoredTicketsException, exceptions.NoUserLoggedException, exceptions.SDKNotInitializedException {

        Cursor cur = null;
        // When checkAndLogout returns true, the call ends with AutomaticLogoutException before any
        // table is read.
        if (AutomaticLogout.checkAndLogout(APIProvider.getContext())) {
            throw new exceptions.AutomaticLogoutException();
        }

        List tickets = null;
        try {
            cur = ticketDatabase.queryTable("Purchased_Tickets");

            tickets = readTickets(ticketDatabase, cur);
        } catch (SQLiteException e) {
            VmtLog.logAndStore(e.getMessage(), true, APIProvider.getContext());
            throw new exceptions.NoStoredTicketsException();
        } finally {
            if (cur != null) {
                cur.close();
            }
        }

        return tickets;
    }

    /**
     * Runs a full read only for its checks and side effects: automatic logout, the
     * deferred-account check and the state write-back. The list is discarded, and an empty table
     * throws NoStoredTicketsException.
     */
    public static void verifyAccount(TicketDatabase ticketDatabase) throws exceptions.AccountDeferredException, exceptions.AutomaticLogoutException, exceptions.NoStoredTicketsException, exceptions.NoUserLoggedException, exceptions.SDKNotInitializedException {
        getAllTickets(ticketDatabase);
    }

    /**
     * Deletes every offline activation row and returns the number removed. It returns 0 without
     * opening a transaction when hasRows reports none.
     */
    public static int countOfflineActivatedTickets(TicketDatabase ticketDatabase) {

        if (!ticketDatabase.hasRows("Offline_Activated_Tickets")) {
            return 0;
        }
        ticketDatabase.beginTransaction();
        int nr = ticketDatabase.deleteAll("Offline_Activated_Tickets");
        ticketDatabase.markTransactionSuccessful();
        ticketDatabase.endTransaction();
        return nr;
    }
}
