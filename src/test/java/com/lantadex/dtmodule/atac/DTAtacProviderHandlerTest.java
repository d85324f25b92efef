/*
 * Runs the provider handler through one account's whole life against SdkHost: SDK check,
 * registration, sync, activation, QR signing, and a move to a new device. setUp points
 * DTContextResolver at the host's app by calling its private static setContext through reflection
 * before the handler is built. Blocking handler calls go through call(), which runs them on a
 * separate thread while the host drives the main looper. call() then rethrows any exception on the
 * test thread and lets the host settle; succeeds() adds a check of resultSuccess.
 */
package com.lantadex.dtmodule.atac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lantadex.dtmodule.DTContextResolver;

import java.lang.reflect.Method;

import modules.ticketManagerModule.TicketData.PurchasedTicket;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sdk.APIProvider;
import sdk.SdkHost;

/**
 * The SDK's caller: its blocking calls run on a worker thread while the host runs the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public class DTAtacProviderHandlerTest {

    private SdkHost host;
    private DTAtacProviderHandler atac;

    interface Call {
        void run() throws Exception;
    }

    @Before
    public void setUp() throws Exception {
        host = new SdkHost();
        Method setContext = DTContextResolver.class.getDeclaredMethod("setContext", Context.class);
        setContext.setAccessible(true);
        setContext.invoke(null, host.app);
        atac = new DTAtacProviderHandler();
    }

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    private void call(Call call) throws Exception {
        // A one-slot array carries the exception out of the lambda, since a lambda can only reach
        // effectively final locals.
        Exception[] failure = new Exception[1];
        host.runWhile(new Thread(() -> {
            try {
                call.run();
            } catch (Exception e) {
                failure[0] = e;
            }
        }));
        if (failure[0] != null)
            throw failure[0];
        host.settle();
    }

    private void succeeds(Call call) throws Exception {
        call(call);
        assertTrue(atac.resultCode + " " + atac.resultMessage, atac.resultSuccess);
    }

    private String buy() throws Exception {
        // A purchase is made by opening the purchase URL through the host; the TicketToken of the
        // JSON answer names the ticket used below.
        return new JSONObject(host.open(APIProvider.getPurchaseURL(APIProvider.Language.ITA))).getString("TicketToken");
    }

    @Test
    public void registerSyncActivateSignAndMoveToANewDevice() throws Exception {
        atac.setCredentials("mario@example.com", "pw");
        succeeds(atac::checkSDK);
        succeeds(atac::registerUser);
        succeeds(atac::verifyUser);
        assertEquals("mario", atac.resultMessage);
        succeeds(atac::updateTime);
        assertEquals(29, atac.getTicketUpdateTime());
        String[] animation = new String[2];
        // getAnimation runs inside the worker-thread call, and both of the first two strings it
        // returns must be non-empty.
        succeeds(() -> System.arraycopy(atac.getAnimation(), 0, animation, 0, 2));
        assertTrue(animation[0].length() > 0 && animation[1].length() > 0);

        String token = buy();
        succeeds(atac::synchronizeTickets);
        PurchasedTicket[] found = new PurchasedTicket[1];
        // getTicket runs through call() rather than succeeds(), so only a non-null result is
        // checked.
        call(() -> found[0] = atac.getTicket(token));
        assertNotNull(found[0]);
        succeeds(() -> atac.activateTicket(token));
        String[] qr = new String[1];
        succeeds(() -> qr[0] = atac.updateQRCode(token, "BUS"));
        // updateQRCode leaves "BUS sign = " followed by the returned code as its result message,
        // and the code is then passed to host.verifiedFields.
        assertEquals("BUS sign = " + qr[0], atac.resultMessage);
        host.verifiedFields(qr[0]);

        succeeds(atac::logout);
        succeeds(atac::loginUser);

        host.moveToDevice("mario-new-phone");
        succeeds(atac::checkSDK);
        // On the new device a plain login fails with result code 116 and loginWithNewDevice
        // succeeds. The deferred time that follows is in seconds and lies in the future.
        call(atac::loginUser);
        assertEquals(116, atac.resultCode);
        succeeds(atac::loginWithNewDevice);
        long[] deferred = new long[1];
        call(() -> deferred[0] = atac.getDeferredTime());
        assertTrue(deferred[0] * 1000 > System.currentTimeMillis());
        // updatePassword is called directly on the test thread, not through call().
        atac.updatePassword();
        succeeds(atac::logout);
        succeeds(atac::loginUser);

        // After deleteUser the APIProvider instance still exists.
        succeeds(atac::deleteUser);
        assertTrue(APIProvider.doesInstanceExist());
    }
}
