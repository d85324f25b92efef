package app.tickets;

import support.VmtLog;
import app.servertime.ServerTimeUtils;

import exceptions.SDKNotInitializedException;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import modules.ticketManagerModule.TicketData.PurchasedTicket;

public abstract class TicketStates {

    /**
     * Returns the instance of state object from its integer representation.
     *
     * @param stateId the identifier of the state.
     * @return the state object.
     */
    public static PurchasedTicket.TicketStateEnum ticketStateFromId(int stateId) {
        for (PurchasedTicket.TicketStateEnum state : PurchasedTicket.TicketStateEnum.values()) {
            if (state.getStateId() == stateId) {
                return state;
            }
        }
        return null;
    }

    /**
     * Returns the state of a ticket checking if the given validity is before the current server date.
     *
     * @param validityEndMillis the end of the ticket validity.
     * @return the state of the ticket.
     */
    public static PurchasedTicket.TicketStateEnum stateForDate(long validityEndMillis) throws SDKNotInitializedException {
        Date dt1 = new Date(validityEndMillis);
        Date dt2 = new Date(ServerTimeUtils.getServerTimeMillis(0));
        if (dt1.before(dt2)) {
            return PurchasedTicket.TicketStateEnum.EXPIRED;
        } else {
            return PurchasedTicket.TicketStateEnum.ACTIVE;
        }
    }

    /**
     * Returns the state of ticket in function of the given validity and the provided number of days until it expires.
     *
     * @param activationDateMillis the aactivation date of the ticket in time millis.
     * @param daysUntilExpiration the number of days until it expires.
     * @return the state of the ticket to be set.
     */
    public static PurchasedTicket.TicketStateEnum stateAfterValidity(long activationDateMillis, int daysUntilExpiration) throws SDKNotInitializedException {
        if (daysUntilExpiration == 0) {
            return PurchasedTicket.TicketStateEnum.INACTIVE;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(activationDateMillis);
        cal.add(Calendar.DAY_OF_YEAR, daysUntilExpiration);
        long expiringDateMillis = cal.getTimeInMillis();
        Date dt1 = new Date(expiringDateMillis);
        Date dt2 = new Date(ServerTimeUtils.getServerTimeMillis(0));
        if (dt1.before(dt2)) {
            return PurchasedTicket.TicketStateEnum.EXPIRED;
        } else {
            return PurchasedTicket.TicketStateEnum.INACTIVE;
        }
    }

    /**
     * Returns the instance of transfer state object from its integer representation.
     *
     * @param stateId the identifier of the state.
     * @return the transfer state object.
     */
    public static PurchasedTicket.TransferStateEnum transferStateFromId(int stateId) {
        for (PurchasedTicket.TransferStateEnum state : PurchasedTicket.TransferStateEnum.values()) {
            if (state.getStateId() == stateId) {
                return state;
            }
        }
        return null;
    }

    public static long computeValidityEnd(int validityTime, int validityPeriod, Date delayDate) throws SDKNotInitializedException {
        long longExpirationTime;
        long serverTime = ServerTimeUtils.getServerTimeMillis(0);
        if (validityPeriod > 0) {
            int days = validityPeriod % 100;
            int months = validityPeriod / 100;

            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(serverTime);

            //add days
            cal.add(Calendar.DAY_OF_YEAR, days);

            //add months
            cal.add(Calendar.MONTH, months);

            //unsetting seconds and millis
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            longExpirationTime = cal.getTimeInMillis();

            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        } else {
            VmtLog.log("Ticket period of validity is null.");
            longExpirationTime = 0L;
        }
        //apply validity
        if (validityTime > 0) {
            long validityMillis = validityTime * 60L * 1000; //convert minutes to millis
            longExpirationTime += longExpirationTime > 0 ? validityMillis : serverTime + validityMillis;
        }

        //check if order is delayed
        if (delayDate != null && delayDate.before(new Date(longExpirationTime)) && delayDate.after(new Date(serverTime))) {
            //order should expire earlier
            longExpirationTime = delayDate.getTime();
        }

        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        return longExpirationTime;
    }

}
