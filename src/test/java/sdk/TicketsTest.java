/*
 * Drives a ticket's life against the local server: purchase on the web shop page, download,
 * activation, signing of the QR payload, state changes, device moves and diagnostics. setUp gives
 * each test a fresh SdkHost and runs initAndUpdate, so every test starts initialised. Each SDK
 * call is followed by host.await, or by ok, for the reply with that call's request id. Some calls
 * reply twice under one id, and both replies must be consumed in turn, or a later await would
 * match the stale one. The server's recorded activations and the signature-checked QR fields are
 * the evidence the tests compare.
 */
package sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import app.tickets.TicketStates;
import exceptions.AccountDeferredException;
import exceptions.NoStoredTicketsException;
import exceptions.OfflineActivationDisabledException;
import exceptions.TicketCanNotBeActivatedException;
import exceptions.TicketCanNotBeSignedException;
import modules.AtacPurchaseModule.dataStructureModule.ticketToken.OrderedTicket;
import modules.ticketManagerModule.TicketData.PurchasedTicket;
import modules.ticketManagerModule.TicketData.PurchasedTicket.TicketStateEnum;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Purchase, download, activation and the signed QR payload, against the local server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowHandlerResultReceiver.class)
public class TicketsTest {

    /**
     * Milliseconds in a minute, used for validity lengths, clock offsets and comparison margins.
     */
    private static final long MINUTE = 60000L;
    private SdkHost host;

    @Before
    public void setUp() throws Exception {
        host = new SdkHost();
        APIProvider.initAndUpdate(host.app, SdkHost.RESELLER, SdkHost.KEY, host.handler);
        ok(1);
    }

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    /**
     * Awaits the final reply to reqId and fails with the reply's own message unless its status is
     * ok.
     */
    private APIResponse ok(int reqId) throws InterruptedException {
        APIResponse response = host.await(reqId);
        assertEquals(response.getMessage(), APIResponse.Status.ok, response.getStatus());
        return response;
    }

    /** Buys a ticket type on the web shop page the SDK's purchase address opens, then downloads. */
    private PurchasedTicket buy(int ticketTypeCode) throws Exception {
        // The purchase page answers with JSON holding the bought ticket's token. The ticket is
        // then looked up by that token among the downloaded ones (request 19), and the test fails
        // if the token is absent.
        String url = APIProvider.getPurchaseURL(APIProvider.Language.ENG);
        String token = new JSONObject(host.open(url + "&TicketTypeCode=" + ticketTypeCode)).getString("TicketToken");
        APIProvider.downloadPurchasedTickets(host.handler);
        ok(19);
        for (PurchasedTicket ticket : APIProvider.getStoredPurchasedTickets())
            if (ticket.getTicketToken().equals(token))
                return ticket;
        throw new AssertionError("ticket " + token + " not downloaded");
    }

    /**
     * Registers with password pw1, which the device-move test later passes as the old password.
     */
    private void register(String email) throws InterruptedException {
        APIProvider.registerUser("Rider", email, "pw1", host.handler);
        ok(6);
    }

    @Test
    public void buyDownloadActivateOnlineAndSignTheTicket() throws Exception {
        register("rider1@example.com");
        PurchasedTicket ticket = buy(1);
        assertEquals(TicketStateEnum.INACTIVE, ticket.getTicketState());
        assertEquals("BIT", ticket.getTicketTypeName());
        APIProvider.getTicketToken(host.handler);
        APIResponse token = ok(29);
        assertEquals(ticket.getTicketToken(), token.getBundle().getString("ticketToken"));
        assertEquals("BIT", ((OrderedTicket) token.getBundle().getSerializable("orderedTicket")).getTicketTypeName());

        // Signing is refused before activation, with request id 42.
        ticket.getSignedTicketData(host.handler);
        assertTrue(host.await(42).getException() instanceof TicketCanNotBeSignedException);

        // The SDK is given 12.49 then 41.89. The server's array holds them in the other order:
        // index 0 is 41.89 and index 1 is 12.49, while index 2 is the activation time.
        APIProvider.activateTicketWithId(ticket.getTicketId(), 12.49, 41.89, host.handler);
        // Online activation replies twice under id 24: first the upload message, then the reply
        // awaited next.
        assertEquals("uploaded 1 tickets", ok(24).getMessage());
        ok(24);
        double[] activation = host.server.getActivation(ticket.getTicketId());
        assertEquals(41.89, activation[0], 1e-9);
        assertEquals(12.49, activation[1], 1e-9);

        PurchasedTicket active = APIProvider.getTicketWithId(ticket.getTicketId(), host.handler);
        ok(22);
        assertEquals(TicketStateEnum.ACTIVE, active.getTicketState());
        // The stored activation time equals the one the server recorded.
        assertEquals((long) activation[2], active.getActivationTime().getTime());
        // A type 1 ticket expires 100 minutes after activation, within one second.
        assertEquals(100 * MINUTE, active.getExpireDate().getTime() - active.getActivationTime().getTime(), 1000);
        // a refused activation leaves the database to the next sync
        APIProvider.activateTicketWithId(ticket.getTicketId(), host.handler);
        // Activating a ticket that is already active is refused under id 23.
        assertTrue(host.await(23).getException() instanceof TicketCanNotBeActivatedException);
        APIProvider.downloadPurchasedTickets(host.handler);
        ok(19);

        // verifiedFields checks the signature (field 255) with the server's public key. The signed
        // data for an ACTIVE ticket has fields 4 and 254 set to 1 and no field 203.
        Map<Integer, byte[]> qr = host.verifiedFields(active.getSignedTicketData(host.handler));
        ok(42);
        assertEquals(1, qr.get(4)[0]);
        assertEquals(1, qr.get(254)[0]);
        assertFalse(qr.containsKey(203));
    }

    @Test
    public void aSingleMetroRideIsStampedWhenFirstSigned() throws Exception {
        register("rider2@example.com");
        // Type 3 is bought here because getSignedTicketDataForSingleRide applies to it, as
        // isSingleMetroRide below confirms.
        PurchasedTicket metro = buy(3);
        APIProvider.activateTicketWithId(metro.getTicketId(), host.handler);
        ok(24);
        ok(24);
        PurchasedTicket active = APIProvider.getTicketWithId(metro.getTicketId());
        assertTrue(active.isSingleMetroRide());
        Map<Integer, byte[]> qr = host.verifiedFields(active.getSignedTicketDataForSingleRide(host.handler));
        ok(43);
        // Only the single-ride signature (request 43) adds field 203, and the train variant is
        // refused under id 55.
        assertTrue(qr.containsKey(203));
        active.getSignedTicketDataForTrainSingleRide(host.handler);
        assertTrue(host.await(55).getException() instanceof TicketCanNotBeSignedException);
    }

    @Test
    public void offlineActivationIsKeptThroughASyncAndUploadedButRefusedWithoutConnectionInOnlineMode() throws Exception {
        // With online activation switched off on the server, update (request 3) must run before
        // the change reaches the SDK.
        host.server.setOnlineActivation(SdkHost.RESELLER, false);
        APIProvider.update(host.handler);
        ok(3);
        register("rider3@example.com");
        PurchasedTicket ticket = buy(2);
        APIProvider.activateTicketWithId(ticket.getTicketId(), host.handler);
        // The activation stays on the device: its reply says ACTIVE, while the server's activation
        // time (index 2) is still 0.
        assertEquals(ticket.getTicketId() + ": ACTIVE", ok(23).getMessage());
        assertEquals(0, host.server.getActivation(ticket.getTicketId())[2], 0);

        APIProvider.downloadPurchasedTickets(host.handler);
        // The next download uploads the stored activation first, so the server's time becomes
        // positive, and request 19 replies twice.
        assertEquals("uploaded 1 tickets", ok(19).getMessage());
        ok(19);
        assertTrue(host.server.getActivation(ticket.getTicketId())[2] > 0);
        assertEquals(TicketStateEnum.ACTIVE, APIProvider.getTicketWithId(ticket.getTicketId()).getTicketState());

        host.server.setOnlineActivation(SdkHost.RESELLER, true);
        APIProvider.update(host.handler);
        ok(3);
        PurchasedTicket second = buy(1);
        // With no active network and online activation back on, activation fails with
        // OfflineActivationDisabledException, and the ticket stays INACTIVE.
        shadowOf((ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        APIProvider.activateTicketWithId(second.getTicketId(), host.handler);
        assertTrue(host.await(23).getException() instanceof OfflineActivationDisabledException);
        assertEquals(TicketStateEnum.INACTIVE, APIProvider.getTicketWithId(second.getTicketId()).getTicketState());
    }

    @Test
    public void statesFollowTheServerCorrectedClock() throws Exception {
        register("rider4@example.com");
        PurchasedTicket ticket = buy(1);
        APIProvider.activateTicketWithId(ticket.getTicketId(), host.handler);
        ok(24);
        ok(24);

        // Moving the server clock three hours ahead pushes the ticket activated just now past its
        // 100 minute validity, once the correction factor (request 33) is applied.
        host.server.setClockOffset(3 * 60 * MINUTE);
        APIProvider.getServerTime(host.handler);
        long serverTime = ok(32).getBundle().getLong("serverTime");
        // The server time read back is about now plus 3 hours, within a minute.
        assertEquals(System.currentTimeMillis() + 3 * 60 * MINUTE, serverTime, MINUTE);
        APIProvider.updateCorrectionFactor(host.handler);
        ok(33);

        APIProvider.updateTicketStates(host.handler);
        ok(26);
        List<PurchasedTicket> expired = APIProvider.getStoredPurchasedTicketsWithState(TicketStateEnum.EXPIRED, host.handler);
        ok(21);
        // updateTicketStates (request 26) turns the ticket EXPIRED. deleteAllExpiredTickets then
        // returns 1, which empties the store.
        assertEquals(1, expired.size());
        assertEquals(1, APIProvider.deleteAllExpiredTickets(host.handler));
        ok(25);
        APIProvider.getStoredPurchasedTickets(host.handler);
        // With no stored tickets left, getStoredPurchasedTickets replies with
        // NoStoredTicketsException.
        assertTrue(host.await(20).getException() instanceof NoStoredTicketsException);
        // so does a refused clean-up
        APIProvider.deleteAllExpiredTickets(host.handler);
        assertTrue(host.await(25).getException() instanceof NoStoredTicketsException);
        buy(1);

        long now = app.servertime.ServerTimeUtils.getServerTimeMillis(0);
        // Against the corrected clock, a date a minute past gives EXPIRED and a minute ahead gives
        // ACTIVE.
        assertEquals(TicketStateEnum.EXPIRED, TicketStates.stateForDate(now - MINUTE));
        assertEquals(TicketStateEnum.ACTIVE, TicketStates.stateForDate(now + MINUTE));
        // A start two days back gives EXPIRED with the second argument 1 and INACTIVE with 0.
        assertEquals(TicketStateEnum.EXPIRED, TicketStates.stateAfterValidity(now - 2 * 24 * 60 * MINUTE, 1));
        assertEquals(TicketStateEnum.INACTIVE, TicketStates.stateAfterValidity(now - 2 * 24 * 60 * MINUTE, 0));
    }

    @Test
    public void aNewDeviceWaitsForTheOldDevicesActiveTicketAndDropsIt() throws Exception {
        register("rider5@example.com");
        PurchasedTicket used = buy(1);
        PurchasedTicket unused = buy(2);
        APIProvider.activateTicketWithId(used.getTicketId(), host.handler);
        ok(24);
        ok(24);

        // The new device clears preferences, databases and the SDK's statics and sets another
        // ANDROID_ID, so the SDK must be initialised again.
        host.moveToDevice("rider5-new-phone");
        APIProvider.initAndUpdate(host.app, SdkHost.RESELLER, SdkHost.KEY, host.handler);
        ok(1);
        APIProvider.loginUserWithNewDevice("rider5@example.com", "pw1", "pw2", host.handler);
        // The new-device login replies ok yet carries AccountDeferredException, while the old
        // device's active ticket is still valid, and downloads are refused meanwhile.
        assertTrue(ok(9).getException() instanceof AccountDeferredException);
        assertTrue(APIProvider.getUserAccount().isAccountDeferred());
        APIProvider.downloadPurchasedTickets(host.handler);
        assertTrue(host.await(19).getException() instanceof AccountDeferredException);

        // Three hours on, the old device's ticket has expired. The download then succeeds and
        // stores only the unused ticket.
        host.server.setClockOffset(3 * 60 * MINUTE);
        APIProvider.updateCorrectionFactor(host.handler);
        ok(33);
        APIProvider.downloadPurchasedTickets(host.handler);
        ok(19);
        List<PurchasedTicket> tickets = APIProvider.getStoredPurchasedTickets();
        assertEquals(1, tickets.size());
        assertEquals(unused.getTicketToken(), tickets.get(0).getTicketToken());
    }

    @Test
    public void animationOfTheDayAndDiagnostics() throws Exception {
        assertNotNull(APIProvider.getValroZoForToday(host.handler));
        APIResponse animation = ok(18);
        // The animation of the day's message is a shape followed by a colour.
        assertTrue(animation.getMessage().matches("(Zigzag|Triangle|Rectangle|Circle) (Yellow|Orange|Magenta|Purple|Blue|Green)"));

        assertTrue(APIProvider.getDiagnosticsStatus(host.handler));
        ok(60);
        APIProvider.loginUser("nobody@example.com", "pw", host.handler);
        // Logging in with an unknown user fails with error code 3 (request 7), which the
        // diagnostics log (request 59) records.
        assertEquals(3, host.await(7).getErrorCode());
        assertTrue(APIProvider.getDiagnosticsLog(host.handler).contains("Error Code: 3"));
        ok(59);
        APIProvider.disableDiagnostics(host.handler);
        ok(62);
        // Once diagnostics are disabled (request 62), the log ends with an N/A line.
        assertTrue(APIProvider.getDiagnosticsLog().endsWith("\nN/A"));
    }
}
