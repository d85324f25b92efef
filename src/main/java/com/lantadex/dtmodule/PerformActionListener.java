/*
 * Drives a three-step chain of callbacks for one identifier. First, the offline result goes to
 * passbook listeners when its code allows. Then the same parameters, minus offline, are sent as
 * performaction, and finally getactivetickets is queried. Each step tags errors with the
 * identifier and copies the listener list under its lock before calling onUpdateTicketBundle. A
 * local notification is raised once the online action returns tickets, and again if the first
 * active ticket's status has changed since.
 */
package com.lantadex.dtmodule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Handles the offline "performaction" result for one ticket identifier. It then repeats the action
 * online and refreshes the active tickets, notifying passbook listeners at each stage.
 * newParams is reused and changed along the way.
 */
class PerformActionListener implements DropTicket.ProcessMessageListener {
    final DropTicket dropTicket;
    final String identifier;
    /**
     * Shared with the caller and changed here: offline is removed for the online call, then the
     * map is cleared and refilled with only the identifier.
     */
    final HashMap newParams;

    PerformActionListener(final DropTicket dropTicket, final String identifier, final HashMap newParams) {
        this.dropTicket = dropTicket;
        this.identifier = identifier;
        this.newParams = newParams;
    }

    @Override
    public void onProcess(final DTMessageResult dtMessageResult) {
        // Breaking out of this labeled block skips only the listener notification; the online step
        // below still runs.
        notifyListeners:
        {
            if (dtMessageResult != null) {
                if (dtMessageResult.getError() != null) {
                    // An error whose code is neither OK nor one that isErrorCodeBlockedOnline
                    // accepts is not reported to listeners here.
                    if (dtMessageResult.getError().code != this.dropTicket.OK.intValue() && !this.dropTicket.isErrorCodeBlockedOnline(dtMessageResult.getError().code)) {
                        break notifyListeners;
                    }
                }
                final DTErrorDataView error = dtMessageResult.getError();
                if (error != null) {
                    error.tag = this.identifier;
                }
                if (dtMessageResult.getDataViews() != null) {
                    final Iterator<DTDataView> iterator = dtMessageResult.getDataViews().iterator();
                    while (iterator.hasNext()) {
                        final DTDataView dtDataView = iterator.next();
                        synchronized (this.dropTicket.passbookListeners) {
                            // Listeners are iterated over a copy, so a callback on this thread
                            // that registers or unregisters a listener does not disturb the loop.
                            // The lock is reentrant, which allows such a callback.
                            final Iterator<DropTicket.PassbookListener> iterator2 = new ArrayList<DropTicket.PassbookListener>(this.dropTicket.passbookListeners).iterator();
                            while (iterator2.hasNext()) {
                                iterator2.next().onUpdateTicketBundle(error, (DTTicketDataView) dtDataView);
                            }
                        }
                    }
                }
            }
        }
        // The online step is skipped only when the error code is blocked online. A null result, a
        // missing error or any other code all go on to repeat the action.
        if (dtMessageResult == null || dtMessageResult.getError() == null || !this.dropTicket.isErrorCodeBlockedOnline(dtMessageResult.getError().code)) {
            this.newParams.remove("offline");
            this.dropTicket.asyncProcessMessage("performaction", this.newParams, true, new DropTicket.ProcessMessageListener() {
                @Override
                public void onProcess(DTMessageResult dtMessageResult) {
                    // A null online result ends the chain, so getactivetickets is not called.
                    if (dtMessageResult == null) return;
                    DTErrorDataView error1 = dtMessageResult.getError();
                    if (error1 != null) {
                        error1.tag = identifier;
                    }
                    HashMap params = new HashMap();
                    // showInApp is passed to both handleNotification calls below.
                    params.put("showInApp", "true");
                    int statusBeforeInsertInLocaltickets;
                    // The first returned ticket's status is kept for comparison after the refresh.
                    // With no tickets it is -1, and listeners instead get a single null ticket
                    // with the error.
                    if (dtMessageResult.getDataViews() != null && dtMessageResult.getDataViews().size() > 0) {
                        statusBeforeInsertInLocaltickets = ((DTTicketDataView) dtMessageResult.getDataViews().get(0)).getStatus();
                        Iterator iterator = dtMessageResult.getDataViews().iterator();
                        while (iterator.hasNext()) {
                            DTDataView dataview = (DTDataView) iterator.next();
                            synchronized (dropTicket.passbookListeners) {
                                Iterator iterator2 = new ArrayList<DropTicket.PassbookListener>(dropTicket.passbookListeners).iterator();
                                while (iterator2.hasNext()) {
                                    ((DropTicket.PassbookListener) iterator2.next()).onUpdateTicketBundle(error1, (DTTicketDataView) dataview);
                                }
                            }
                        }
                        dropTicket.handleNotification(identifier, null, null, params, false);
                    } else {
                        synchronized (dropTicket.passbookListeners) {
                            Iterator iterator2 = new ArrayList<DropTicket.PassbookListener>(dropTicket.passbookListeners).iterator();
                            while (iterator2.hasNext()) {
                                ((DropTicket.PassbookListener) iterator2.next()).onUpdateTicketBundle(error1, null);
                            }
                            statusBeforeInsertInLocaltickets = -1;
                        }
                    }
                    // newParams is reused for the refresh. Clearing it drops every key of the
                    // performaction request, so only identifier is sent.
                    newParams.clear();
                    newParams.put("identifier", identifier);
                    dropTicket.asyncProcessMessage("getactivetickets", newParams, true, new DropTicket.ProcessMessageListener() {
                        @Override
                        public void onProcess(DTMessageResult dtMessageResult) {
                            // A missing or empty refresh ends the chain without a second
                            // notification.
                            if (dtMessageResult == null || dtMessageResult.getDataViews() == null || dtMessageResult.getDataViews().size() <= 0)
                                return;

                            Iterator iterator = dtMessageResult.getDataViews().iterator();
                            while (iterator.hasNext()) {
                                DTDataView dataview = (DTDataView) iterator.next();
                                synchronized (dropTicket.passbookListeners) {
                                    Iterator iterator2 = new ArrayList<DropTicket.PassbookListener>(dropTicket.passbookListeners).iterator();
                                    while (iterator2.hasNext()) {
                                        ((DropTicket.PassbookListener) iterator2.next()).onUpdateTicketBundle(dtMessageResult.getError(), (DTTicketDataView) dataview);
                                    }
                                }
                            }
                            // Example: an online status of 2 and a refreshed status of 2 give no
                            // notification. If the online call returned no tickets, the earlier
                            // status is -1, so any refreshed status other than -1 notifies.
                            int statusAfterInsertInLocaltickets = ((DTTicketDataView) dtMessageResult.getDataViews().get(0)).getStatus();
                            if (statusAfterInsertInLocaltickets != statusBeforeInsertInLocaltickets) {
                                dropTicket.handleNotification(identifier, null, null, params, false);
                            }
                        }
                    });
                }
            });
        }
    }
}
