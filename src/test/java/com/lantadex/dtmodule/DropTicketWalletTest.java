/*
 * Drives the ticket wallet end to end through its public calls and checks what reaches the
 * listeners: codes are imported into bundles, checked in, used up, previewed, transferred,
 * deleted, kept up to date and merged. Each test starts from importCode and reads results back in
 * one of three ways. last(name) gives the arguments of the latest listener call of that name,
 * mostly with the error at index 0 and the ticket or list at index 1. all(name) gives every such
 * call so far, and lastError() gives the latest error code.
 */
package com.lantadex.dtmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class DropTicketWalletTest extends DTTestBase {

    @Test
    public void importedCodeLandsInWallet() {
        // A fresh import waits for an action, its first action is "manual" (the one the check-in
        // tests perform), and its rich content carries the operator text.
        DTTicketDataView bundle = importCode("URBAN-0001");
        assertEquals("Urban ticket 75'", bundle.getName());
        assertEquals(DTTicketDataView.WAIT_FOR_ACTION_STATUS, bundle.getStatus());
        assertEquals("manual", bundle.getActions().get(0).getAction());
        assertTrue(bundle.getRichContent().contains("City Transit"));

        // The bundle list arrives through onGetTicketBundles with the list at index 1; one import
        // gives exactly one entry with the same identifier.
        dt.getTicketBundles(true);
        List<?> bundles = (List<?>) last("onGetTicketBundles")[1];
        assertEquals(1, bundles.size());
        assertEquals(bundle.getIdentifier(), ((DTTicketDataView) bundles.get(0)).getIdentifier());
    }

    @Test
    public void unknownOrRepeatedCodeIsRefused() {
        importCode("URBAN-0001");
        // A refused import returns null and the reason comes as the error of the latest
        // onImportTicketBundle call. A repeat of a stored code and an unknown code give different
        // error codes.
        assertNull(importCode("URBAN-0001"));
        assertEquals(DTErrorDataView.DT_ERROR_TICKET_ALREADY_EXISTS, code(last("onImportTicketBundle")[0]));
        assertNull(importCode("NOPE-1"));
        assertEquals(DTErrorDataView.DT_ERROR_TICKET_NOT_FOUND, code(last("onImportTicketBundle")[0]));
    }

    @Test
    public void checkinActivatesTicketOnce() {
        DTTicketDataView ticket = importCode("URBAN-0002");
        // The arguments are the ticket id, the check-in channel, the action and the source, with
        // no parameters; "ct-manual" with "manual" is the pair the urban ticket accepts.
        dt.performActionOnTicket(ticket.getIdentifier(), "ct-manual", "manual", "source", null);
        DTTicketDataView active = (DTTicketDataView) last("onUpdateTicketBundle")[1];
        assertEquals(DTTicketDataView.ACTIVE_STATUS, active.getStatus());
        // getTime is in seconds, and the active ticket must run to more than 4000 s past now. With
        // now at 1,000,000 s, the end must pass 1,004,000.
        assertTrue(active.getTime() > System.currentTimeMillis() / 1000 + 4000);
        assertTrue(active.getActions().isEmpty());

        // A repeat of the same check-in is refused as already active, but an unknown channel on
        // that same active ticket reports the channel error, so the channel is looked up before
        // the active state is checked.
        dt.performActionOnTicket(ticket.getIdentifier(), "ct-manual", "manual", "source", null);
        assertEquals(DTErrorDataView.DT_ERROR_CHECKIN_ALREADY_ACTIVE, lastError());
        dt.performActionOnTicket(ticket.getIdentifier(), "other", "manual", "source", null);
        assertEquals(DTErrorDataView.DT_ERROR_CHECKIN_CHANNEL_NOT_FOUND, lastError());
    }

    @Test
    public void carnetRidesRunOut() {
        DTTicketDataView carnet = importCode("CARNET10-7");
        HashMap<String, String> line = new HashMap<>();
        line.put("line", "A");
        // Ten selections of line A use up the carnet. The update after the tenth shows zero
        // credit, and an eleventh ride is refused for lack of credit.
        for (int i = 0; i < 10; i++) {
            dt.performActionOnTicket(carnet.getIdentifier(), "ct-line", "select", "source", line);
        }
        DTTicketDataView used = (DTTicketDataView) last("onUpdateTicketBundle")[1];
        assertEquals(0f, used.getAvailableCredit(), 0f);
        dt.performActionOnTicket(carnet.getIdentifier(), "ct-line", "select", "source", line);
        assertEquals(DTErrorDataView.DT_ERROR_CHECKIN_NO_CREDIT, lastError());

        // Each ride became its own ticket: the bundle lists ten of them at index 1 and passes the
        // bundle itself at index 2.
        dt.getTicketsOfBundle(carnet.getIdentifier());
        Object[] tickets = last("onGetTickets");
        assertEquals(10, ((List<?>) tickets[1]).size());
        assertEquals(carnet.getIdentifier(), ((DTTicketDataView) tickets[2]).getIdentifier());
    }

    @Test
    public void checkinPreviewCountsRidesLeft() {
        DTTicketDataView carnet = importCode("CARNET10-8");
        // Previewing a fresh ten-ride carnet reports what would remain after this ride, 10 - 1 =
        // 9.
        dt.getCheckinPreview(carnet.getIdentifier(), "select", new HashMap<>());
        assertTrue(((DTStringDataView) last("onGetCheckinPreview")[1]).getValue().contains("9 trips left"));
    }

    @Test
    public void transferGivesCodeUnlessTicketWasUsed() {
        DTTicketDataView ticket = importCode("URBAN-0003");
        // The first operation of an urban ticket is the transfer. isValidOperation gets a copy of
        // its parameters and accepts it while the ticket is unused.
        DTActionDataView transfer = ticket.getOperations().get(0);
        assertEquals(DTErrorDataView.OK, dt.isValidOperation(transfer.getAction(), new HashMap<>(transfer.getParams())).getCode());
        // Asking for the transfer returns an 8-character code and moves the ticket to waiting for
        // transfer through an onUpdateTicketBundle call.
        dt.getTransfer(ticket.getIdentifier());
        DTTransferDataView code = (DTTransferDataView) last("onGetTransfer")[1];
        assertEquals(8, code.getCode().length());
        assertEquals(DTTicketDataView.WAIT_FOR_TRANSFER_STATUS, ((DTTicketDataView) last("onUpdateTicketBundle")[1]).getStatus());

        // The same transfer action, checked with the parameters of a ticket that has been checked
        // in, is refused because that ticket is active.
        DTTicketDataView used = importCode("URBAN-0004");
        dt.performActionOnTicket(used.getIdentifier(), "ct-manual", "manual", "source", null);
        idle();
        assertEquals(DTErrorDataView.DT_ERROR_TRANSFER_TICKET_IS_ACTIVE,
                dt.isValidOperation(transfer.getAction(), new HashMap<>(used.getOperations().get(0).getParams())).getCode());
    }

    @Test
    public void deletingActiveTicketCancelsItsReminder() {
        DropTicket.NotificationListener notifications = listener(DropTicket.NotificationListener.class);
        dt.registerNotificationListener(notifications);
        DTTicketDataView ticket = importCode("URBAN-0005");
        dt.performActionOnTicket(ticket.getIdentifier(), "ct-manual", "manual", "source", null);
        idle();
        // Deleting the checked-in ticket first reports onCancelNotification, carrying a
        // notification whose expiration (in seconds) is still ahead and the deleted ticket, then
        // onDeleteTicket. A later lookup of the id fails as not found.
        dt.deleteTicket(ticket.getIdentifier());
        Object[] cancel = last("onCancelNotification");
        assertTrue(((DTNotificationDataView) cancel[0]).getExpirationTime() > System.currentTimeMillis() / 1000);
        assertEquals(ticket.getIdentifier(), ((DTTicketDataView) cancel[1]).getIdentifier());
        assertEquals(ticket.getIdentifier(), ((DTTicketDataView) last("onDeleteTicket")[1]).getIdentifier());

        dt.getTicket(ticket.getIdentifier());
        assertEquals(DTErrorDataView.DT_ERROR_TICKET_NOT_FOUND, code(last("onGetTicket")[0]));
    }

    @Test
    public void offlineActionsAreConfirmedOnlineOnce() {
        DTTicketDataView ticket = importCode("URBAN-0006");
        // before marks where this test's updates start, so the entry at that index is the offline
        // result and the last entry is the online confirmation.
        int before = all("onUpdateTicketBundle").size();
        dt.performActionOnTicket(ticket.getIdentifier(), "ct-manual", "manual", "source", null);
        // the offline result comes first, then the same action online confirms it
        assertTrue(((DTTicketDataView) all("onUpdateTicketBundle").get(before)[1]).isOffline());
        assertFalse(((DTTicketDataView) last("onUpdateTicketBundle")[1]).isOffline());
        assertEquals(ticket.getIdentifier(), ((DTTicketDataView) last("onUpdateTicketBundle")[1]).getIdentifier());
        int after = all("onUpdateTicketBundle").size();
        // A later syncActive sends no further update, since the action was already confirmed
        // online.
        dt.syncActive();
        assertEquals(after, all("onUpdateTicketBundle").size());
    }

    @Test
    public void activeUpdatingRefreshesActiveTickets() {
        importCode("URBAN-0008");
        // Of the two imports only URBAN-0009 is checked in. Every update sent between
        // startActiveUpdating and stopActiveUpdating must be for it, and at least one must arrive
        // even though updating stops straight away.
        DTTicketDataView ticket = importCode("URBAN-0009");
        dt.performActionOnTicket(ticket.getIdentifier(), "ct-manual", "manual", "source", null);
        int before = all("onUpdateTicketBundle").size();
        dt.startActiveUpdating();
        dt.stopActiveUpdating();
        List<Object[]> updates = all("onUpdateTicketBundle");
        assertTrue(updates.size() > before);
        for (Object[] update : updates.subList(before, updates.size())) {
            assertEquals(ticket.getIdentifier(), ((DTTicketDataView) update[1]).getIdentifier());
        }
    }

    @Test
    public void parkingCreditsMerge() {
        DropTicket.MergeListener merges = listener(DropTicket.MergeListener.class);
        dt.registerMergeListener(merges);
        DTTicketDataView main = importCode("PARK-1");
        DTTicketDataView other = importCode("PARK-2");
        importCode("URBAN-0007");
        // Only the second parking bundle can merge into the first; the urban one is left out, so
        // the list has one entry.
        dt.getMergeableTicketBundles(main.getIdentifier());
        List<?> mergeable = (List<?>) last("onGetMergableTicketBundles")[1];
        assertEquals(1, mergeable.size());

        // Merging joins the credits in the main bundle, 20 in all, and removes the merged bundle,
        // which is reported through onDeleteTicket.
        dt.mergeTicketBundle(main.getIdentifier(), new ArrayList<>(Arrays.asList(other.getIdentifier())));
        assertEquals(20f, ((DTTicketDataView) last("onMergeTicketBundles")[1]).getAvailableCredit(), 0.001f);
        assertEquals(other.getIdentifier(), ((DTTicketDataView) last("onDeleteTicket")[1]).getIdentifier());
    }
}
