package com.lantadex.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.lantadex.dropticket.store.StoreActivity;
import com.lantadex.dtmodule.DTTicketDataView;
import com.lantadex.dtmodule.DropTicket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import app.res.ViewIds;
import start.Start;

/**
 * Push messages as the host hands them to the service the manifest declares for
 * com.google.firebase.MESSAGING_EVENT.
 */
@RunWith(RobolectricTestRunner.class)
public class FCMessagingServiceTest {

    private FCMessagingService service;
    private final List<DTTicketDataView> imported = new ArrayList<>();

    @Before
    public void createService() {
        // With Runnable::run as executor, AsyncTask work finishes inside the call that starts it,
        // so results exist as soon as onMessageReceived returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Start.installProviders();
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(FCMessagingService.class.getName(), RuntimeEnvironment.getApplication().getPackageManager().resolveService(event, 0).serviceInfo.name);
        service = Robolectric.buildService(FCMessagingService.class, event).create().get();
        // The proxy records the ticket of each onImportTicketBundle call that carries one, answers
        // equals by identity and hashCode with 0, and returns null for every other method.
        DropTicket.getInstance().registerPassbookListener((DropTicket.PassbookListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {DropTicket.PassbookListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onImportTicketBundle") && args[1] != null) imported.add((DTTicketDataView) args[1]);
                    return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? 0 : null;
                }));
    }

    private static RemoteMessage message(String title, String body, String... data) {
        Bundle bundle = new Bundle();
        bundle.putString("gcm.n.e", "1");
        // title is optional; without it the notification shows the app title "Tickets", as the
        // first test checks.
        if (title != null) bundle.putString("gcm.n.title", title);
        bundle.putString("gcm.n.body", body);
        // data is read as key, value, key, value, so it needs an even length.
        for (int i = 0; i < data.length; i += 2) bundle.putString(data[i], data[i + 1]);
        return new RemoteMessage(bundle);
    }

    private static List<Notification> notifications() {
        // Idling the main looper first lets posted work run before the notifications are read.
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        return shadowOf(manager).getAllNotifications();
    }

    @Test
    public void showsTheMessageOnTheAppChannelAndOpensTheStore() {
        // A message with no link posts on dt_base_channel, its tap opens StoreActivity with no
        // data, and nothing is imported.
        service.onMessageReceived(message(null, "Your parking ends in 10 minutes"));
        Notification shown = notifications().get(0);
        assertEquals("dt_base_channel", shown.getChannelId());
        assertEquals("Tickets", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your parking ends in 10 minutes", shown.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(StoreActivity.class.getName(), tap.getComponent().getClassName());
        assertNull(tap.getData());
        assertTrue(imported.isEmpty());
    }

    @Test
    public void importsTheTicketCodeTheMessageCarriesAndItsTapOpensItInTheWallet() throws Exception {
        service.onMessageReceived(message("New ticket", "A ticket for you: dpt://PARK-7 enjoy"));
        PendingIntent tap = notifications().get(0).contentIntent;
        assertEquals(1, imported.size());
        assertEquals("Parking credit", imported.get(0).getName());

        // the tap opens the store: the wallet tab shows the ticket
        RuntimeEnvironment.getApplication().getSharedPreferences("DROPTICKET_PREFERENCES", 0).edit()
                .putBoolean("SHARED_PREF_ONBOARDING", true).commit();
        // With the onboarding flag set, sending the tap settles on StoreActivity with "dpt" as its
        // intent data. After the two prompts, the wallet tab shows the ticket's subtitle.
        Start start = new Start();
        tap.send();
        assertTrue(start.settle() instanceof StoreActivity);
        assertEquals("dpt", start.top().getIntent().getDataString());
        start.tap("Deny");
        start.tap("Allow");
        start.tap("Wallet");
        TextView row = start.top().findViewById(ViewIds.ticket_subtitle);
        assertTrue(row.isShown());
        assertEquals("Parking credit", row.getText().toString());
    }

    @Test
    public void leavesBrazeMessagesToBraze() {
        // A message carrying "_ab" set to "true" is left alone: no notification and no import,
        // although its body holds a ticket link.
        service.onMessageReceived(message("Offer", "dpt://PARK-8", "_ab", "true"));
        assertTrue(notifications().isEmpty());
        assertTrue(imported.isEmpty());
    }

    @Test
    public void storesANewToken() {
        // A new token becomes the device token as soon as onNewToken returns.
        service.onNewToken("local-token-1");
        assertEquals("local-token-1", DropTicket.getInstance().getDeviceToken());
    }

    @Test
    public void theStartAsksForATokenAndDropsTheFailedAnswer() throws InterruptedException {
        Start start = new Start();
        start.launch(null);
        // no Google Play services here: the request fails as on a phone without them, and is dropped
        Thread.sleep(500);
        start.settle();
        // After the failed request the device token stays null and the start screen stays open.
        assertNull(DropTicket.getInstance().getDeviceToken());
        assertTrue(start.top() != null && !start.top().isFinishing());
    }

    @Test
    public void aTappedPushShowsItsTicketOnceWithNoError() throws Exception {
        Start app = new Start();
        app.launch(null);
        app.tap("Skip");
        // the shop asks for the device's place, then for notifications
        app.tap("Deny");
        app.tap("Allow");
        service.onMessageReceived(message("New ticket", "A ticket for you: dpt://PARK-7 enjoy"));
        notifications().get(0).contentIntent.send();
        assertTrue(app.settle() instanceof StoreActivity);
        app.tap("Wallet");
        String screen = app.screen();
        // The screen dump must show no dialog and the parking credit row once. Splitting on the
        // row gives two pieces, where a second copy followed by more text would give three.
        assertFalse(screen, screen.contains("== dialog"));
        assertEquals(screen, 2, screen.split("ticket_subtitle: Parking credit").length);
    }
}
