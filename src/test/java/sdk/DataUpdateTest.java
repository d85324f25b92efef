/*
 * Checks the SDK's start-up against the local server. Each test gets a fresh SdkHost, calls an
 * APIProvider entry point with the host's handler, and blocks in host.await for the final reply
 * carrying a given request id. While it waits, await runs the recorded download service and the
 * main looper. The results are then read back from APIProvider's statics, the server-corrected
 * clock and the ticket database's tables.
 */
package sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.servertime.ServerTimeUtils;
import app.support.TicketDatabase;
import exceptions.NoValroZoAnimationsException;
import exceptions.SDKNotInitializedException;
import modules.valroZoManagerModule.ValroZoAnimData.ValroZoAnimation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Set-up and the data update chain: configuration, client key, animations, topology.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowHandlerResultReceiver.class)
public class DataUpdateTest {

    /**
     * Milliseconds in a day. t / DAY * DAY floors a time to the start of its day, so 90000000
     * becomes 86400000.
     */
    private static final long DAY = 86400000L;
    private SdkHost host;

    @Before
    public void setUp() throws Exception {
        host = new SdkHost();
    }

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    @Test
    public void initAndUpdateAppliesTheConfigurationAndStoresKeyAndAnimations() throws Exception {
        // The server's clock runs two minutes ahead, so the correction checked below should come
        // out near 120000 ms.
        host.server.setClockOffset(120000);
        APIProvider.initAndUpdate(host.app, SdkHost.RESELLER, SdkHost.KEY, host.handler);
        APIResponse response = host.await(1);
        assertEquals(response.getMessage(), APIResponse.Status.ok, response.getStatus());

        assertEquals(30, APIProvider.getTicketInstanceValidityTimeInSeconds());
        // Server-corrected time minus local time. The 5 second margin absorbs the request's round
        // trip and the test's own run time.
        long corrected = ServerTimeUtils.getServerTimeMillis(0) - System.currentTimeMillis();
        assertTrue(String.valueOf(corrected), Math.abs(corrected - 120000) < 5000);
        TicketDatabase db = TicketDatabase.getInstance(host.app);
        assertTrue(db.hasRows("PrivateKey"));
        ValroZoAnimation today = APIProvider.getValroZoForToday();
        // Both sides are floored to the day, so an animation dated today matches whatever hour of
        // the day it carries.
        assertEquals(ServerTimeUtils.getServerTimeMillis(0) / DAY * DAY, ServerTimeUtils.applyCorrection(false, today.getDate()) / DAY * DAY);
        // a reseller with a web shop sells through its page: no topology
        assertFalse(db.hasRows("Tickets"));
    }

    @Test
    public void topologyIsFetchedForAResellerWithoutAWebShop() throws Exception {
        // The third argument, false, registers this reseller without a web shop, the case in which
        // the update fetches topology.
        host.server.addReseller("LOCAL_RESELLER", "local-key", false);
        APIProvider.initAndUpdate(host.app, "LOCAL_RESELLER", "local-key", host.handler);
        assertEquals(APIResponse.Status.ok, host.await(1).getStatus());
        TicketDatabase db = TicketDatabase.getInstance(host.app);
        assertTrue(db.hasRows("Tickets"));
        assertTrue(db.hasRows("Zones"));
        assertTrue(db.hasRows("Concessions"));
    }

    @Test
    public void initNeedsTheAnimationsOfAnUpdateAndCloseEndsTheSdk() throws Exception {
        // On a fresh host no animations are stored yet, so a plain init replies with
        // NoValroZoAnimationsException and creates no instance.
        APIProvider.init(host.app, SdkHost.RESELLER, SdkHost.KEY, host.handler);
        assertTrue(host.await(0).getException() instanceof NoValroZoAnimationsException);
        assertFalse(APIProvider.doesInstanceExist());

        APIProvider.initAndUpdate(host.app, SdkHost.RESELLER, SdkHost.KEY, host.handler);
        host.await(1);
        // close replies under request id 2, and afterwards getContext must throw
        // SDKNotInitializedException.
        APIProvider.close(host.app, host.handler);
        assertEquals(APIResponse.Status.ok, host.await(2).getStatus());
        try {
            APIProvider.getContext();
            fail();
        } catch (SDKNotInitializedException expected) {
        }
        // The animations stored by the earlier update outlast close, so the plain init that failed
        // above now succeeds.
        APIProvider.init(host.app, SdkHost.RESELLER, SdkHost.KEY, host.handler);
        assertEquals(APIResponse.Status.ok, host.await(0).getStatus());
        assertEquals(SdkHost.RESELLER, APIProvider.getResellerID());
    }
}
