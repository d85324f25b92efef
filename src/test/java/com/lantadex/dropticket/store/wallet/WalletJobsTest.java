/*
 * Starts the whole app through Start with onboarding marked done, answers the two permission
 * prompts, and opens the Wallet tab before each test. After each test, dropSingletons clears the
 * static instance fields of three singletons so the next test starts with fresh library state.
 * Each test imports tickets by code through the tab's import dialog. It then drives rows, swipe
 * sheets, dialogs and further screens by their visible text, and checks the adapter's tickets, the
 * shown rows, scheduled alarms, notifications and the HTML loaded into WebViews. The helpers at
 * the end find views by text or type, lay out unmeasured windows at 480×800, and reach private
 * fields by reflection.
 */
package com.lantadex.dropticket.store.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lantadex.dropticket.checkin.ScannerActivity;
import com.lantadex.dropticket.collectionview.views.TicketItemView;
import com.lantadex.dropticket.store.profile.accounts.DropPayWizardActivity;
import com.lantadex.dropticket.store.profile.subscriptions.SubscriptionConfigureActivity;
import com.lantadex.dropticket.store.shop.payment.PaymentActivity;
import com.lantadex.dropticket.store.wallet.car.CarFinderActivity;
import com.lantadex.dropticket.store.wallet.merge.MergeableTicketsActivity;
import com.lantadex.dropticket.store.wallet.parking.ShowParkingsActivity;
import com.lantadex.dropticket.store.StoreActivity;
import com.lantadex.dropticket.store.wallet.transfer.TransferActivity;
import com.lantadex.dtmodule.DTTicketDataView;
import com.lantadex.dtmodule.DTStringDataView;
import com.lantadex.dtmodule.DTTransactionDataView;
import com.lantadex.dtmodule.DropTicket;
import com.lantadex.dtmodule.DropTicketInspector;
import com.lantadex.dtmodule.ShadowDropTicketJNIWrapper;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.rengwuxian.materialedittext.MaterialEditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

import app.core.FeedbackPlayer;
import app.core.UiUtils;
import app.inputhistory.TicketInputHistory;
import app.res.ViewIds;
import start.Start;

/** The wallet tab's jobs, from the app's start on tickets imported through the tab. */
@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest {

    /**
     * Shared by every helper. Its outside list holds the intents the app sent off itself, and the
     * recharge and share tests read the last one.
     */
    private final Start app = new Start();

    @Before
    public void openWalletTab() {
        // the host decodes no audio: every sound lasts 100 ms
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // commit() writes synchronously, so the onboarding flag is stored before launch reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("DROPTICKET_PREFERENCES", 0).edit()
                .putBoolean("SHARED_PREF_ONBOARDING", true).commit();
        // The first tap answers the location prompt and the second answers the notification
        // prompt, in the order the app shows them.
        app.launch(null);
        // the shop asks for the device's place, then for notifications
        app.tap("Deny");
        app.tap("Allow");
        app.tap("Wallet");
    }

    @After
    public void dropSingletons() throws ReflectiveOperationException {
        // Sets each class's private static "instance" field to null. If a class lacks a field with
        // that name, getDeclaredField throws and teardown fails for every test.
        for (Class<?> type : new Class<?>[] {DropTicket.class, TicketInputHistory.class, DropTicketInspector.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /**
     * subtitles() returns names sorted alphabetically, so the expected lists do not follow the
     * order of the list on screen.
     */
    @Test
    public void listsImportedTicketsAndBundlesAndFollowsUpdates() throws Exception {
        assertNotNull(find("No tickets"));
        importCode("URBAN-1");
        importCode("CARNET10-1");
        assertEquals(List.of("Carnet 10 rides", "Urban ticket 75'"), subtitles());
        assertNull(find("No tickets"));

        // pull to refresh reloads the list from the wallet's store
        pullToRefresh();
        assertEquals(2, subtitles().size());

        // a ticket validated elsewhere turns active in the list while it shows
        DTTicketDataView urban = ticket("Urban ticket 75'");
        assertFalse(row("Urban ticket 75'").findViewById(ViewIds.ticket_check_icon).isShown());
        // Validates the ticket through the library rather than the UI. After settle, both the
        // adapter's status and the check icon change with no refresh.
        DropTicket.getInstance().performActionOnTicket(urban.getIdentifier(), "ct-manual", "manual", null, null);
        app.settle();
        assertEquals(DTTicketDataView.ACTIVE_STATUS, ticket("Urban ticket 75'").getStatus());
        assertTrue(row("Urban ticket 75'").findViewById(ViewIds.ticket_check_icon).isShown());
    }

    /**
     * The first Import, with the field empty, leaves the dialog open and puts an error on the
     * field. The unknown code typed next into the same dialog brings up a new dialog containing
     * "unknown code", and the wallet list stays empty.
     */
    @Test
    public void importRefusesEmptyAndUnknownCodes() {
        Dialog dialog = openImportDialog("");
        // no spinner while the code is typed
        assertFalse(dialog.findViewById(ViewIds.import_progress).isShown());
        tapIn(dialog, "Import");
        assertTrue(dialog.isShowing());
        assertEquals("This field cannot be empty", ((MaterialEditText) dialog.findViewById(ViewIds.import_input_editext)).getError());

        // the code typed in the same dialog
        ((TextView) dialog.findViewById(ViewIds.import_input_editext)).setText("NOPE-1");
        tapIn(dialog, "Import");
        assertTrue(shows(ShadowDialog.getLatestDialog(), "unknown code"));
        assertTrue(subtitles().isEmpty());
    }

    /**
     * The detail screen's menu must list Transfer, Refund and Delete in that order. After the
     * detail finishes, the carnet gets a line "A" through the library's "ct-line" select action,
     * so tapping its row opens a WalletActivity listing one ride, "Carnet 10 rides 1", instead of
     * a detail screen.
     */
    @Test
    public void detailShowsContentInfoActionsAndABundlesTickets() {
        importCode("URBAN-1");
        tapRow("Urban ticket 75'");
        Activity detail = app.top();
        assertEquals(WalletTicketDetailActivity.class, detail.getClass());
        assertNotNull(find("One trip on metro and tram within 75 minutes of validation."));
        WebView content = (WebView) findType(detail.getWindow().getDecorView(), WebView.class);
        assertTrue(shadowOf(content).getLastLoadDataWithBaseURL().data.contains("<h3>Urban ticket 75'</h3>"));
        assertEquals(List.of("Transfer", "Refund", "Delete"), menuTitles(detail.findViewById(ViewIds.wallet_ticket_detail_toolbar)));
        detail.finish();
        app.settle();

        importCode("CARNET10-1");
        HashMap<String, String> line = new HashMap<>();
        line.put("trackCode", "A");
        DropTicket.getInstance().performActionOnTicket(ticket("Carnet 10 rides").getIdentifier(), "ct-line", "select", null, line);
        app.settle();
        tapRow("Carnet 10 rides");
        assertEquals(WalletActivity.class, app.top().getClass());
        assertEquals(List.of("Carnet 10 rides 1"), subtitles());
    }

    /**
     * The urban ticket is validated before the carnet is imported, so the carnet has no rides. Its
     * row then opens a WalletActivity with an empty list.
     */
    @Test
    public void opensAnUnusedCarnetWhileATicketIsActive() {
        importCode("URBAN-1");
        tapAction("Urban ticket 75'");
        tapIn(ShadowDialog.getLatestDialog(), "Validate");
        importCode("CARNET10-1");
        // no rides yet: an empty list, kept up to date by the active tickets' poll
        tapRow("Carnet 10 rides");
        assertEquals(WalletActivity.class, app.top().getClass());
        assertTrue(subtitles().isEmpty());
    }

    /**
     * The row's button and the confirmation dialog both show "Validate now". For the carnet, an
     * options dialog titled "Line" comes first, then a preview showing "9 trips left", and after
     * Validate the credit is exactly 9.
     */
    @Test
    public void ticketActionsActivateAndCheckInWithPreviewThenBeep() throws Exception {
        importCode("URBAN-1");
        // the button and the dialog read the action's own text
        assertEquals("Validate now", ((TextView) row("Urban ticket 75'").findViewById(ViewIds.ticket_action)).getText().toString());
        tapAction("Urban ticket 75'");
        assertTrue(shows(ShadowDialog.getLatestDialog(), "Validate now"));
        tapIn(ShadowDialog.getLatestDialog(), "Validate");
        assertEquals(DTTicketDataView.ACTIVE_STATUS, ticket("Urban ticket 75'").getStatus());
        assertTrue(beeped());

        importCode("CARNET10-1");
        tapAction("Carnet 10 rides");
        // the line is chosen in the options dialog of TicketInputHistory, then the preview asks
        assertTrue(shows(ShadowDialog.getLatestDialog(), "Line"));
        tapIn(ShadowDialog.getLatestDialog(), "OK");
        assertTrue(shows(ShadowDialog.getLatestDialog(), "9 trips left"));
        tapIn(ShadowDialog.getLatestDialog(), "Validate");
        assertEquals(9f, ticket("Carnet 10 rides").getAvailableCredit(), 0f);
    }

    @Test
    public void checksInWithTheCodeTypedInTheInputDialog() throws Exception {
        // The first EditText in the dialog's tree takes the code "2045". OK then activates the
        // ticket and plays the beep.
        importCode("TRAINTICKET-1");
        tapAction("Train ticket");
        Dialog input = ShadowDialog.getLatestDialog();
        ((TextView) findType(input.getWindow().getDecorView(), EditText.class)).setText("2045");
        tapIn(input, "OK");
        assertEquals(DTTicketDataView.ACTIVE_STATUS, ticket("Train ticket").getStatus());
        assertTrue(beeped());
    }

    @Test
    public void actsOnATicketFromItsDetail() throws Exception {
        importCode("URBAN-1");
        importCode("TRAINTICKET-1");
        tapRow("Urban ticket 75'");
        Activity detail = app.top();
        assertTrue(detail.findViewById(ViewIds.ticket_mainaction).isShown());
        assertEquals("Validate now", ((TextView) detail.findViewById(ViewIds.ticket_mainaction)).getText().toString());
        // The main action on the detail screen opens the same confirmation dialog. After Validate,
        // the content is reloaded with "Valid until". The beep is read from the first fragment of
        // the detail activity, through its ticketHelper field, not from the wallet's
        // checkinHelper.
        click(detail.findViewById(ViewIds.ticket_mainaction));
        tapIn(ShadowDialog.getLatestDialog(), "Validate");
        WebView content = findType(detail.getWindow().getDecorView(), WebView.class);
        assertTrue(shadowOf(content).getLastLoadDataWithBaseURL().data.contains("Valid until"));
        Field helper = WalletTicketDetailFragment.class.getDeclaredField("ticketHelper");
        assertTrue(beeped(((FragmentActivity) detail).getSupportFragmentManager().getFragments().get(0), helper));
        detail.finish();
        app.settle();

        tapRow("Train ticket");
        app.tapMenu(100008);
        // After this confirmation the detail closes, the store screen is on top again, and only
        // the urban ticket is left.
        tapIn(ShadowDialog.getLatestDialog(), "Delete");
        assertEquals("StoreActivity", app.top().getClass().getSimpleName());
        assertEquals(List.of("Urban ticket 75'"), subtitles());
    }

    @Test
    public void checksInWithTheCodeTheScannerReturns() throws Exception {
        // The camera permission is granted before the action is tapped, and the test expects the
        // scanner screen on top right away.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        importCode("BUSTICKET-1");
        tapAction("Coach ticket");
        Activity scanner = app.top();
        assertEquals(ScannerActivity.class, scanner.getClass());
        HashMap<String, String> code = new HashMap<>();
        code.put("trackCode", "AC-GATE-4");
        // The result carries a HashMap under CHECKIN_CODE_EXTRA. Finishing the scanner and
        // settling hands that result back to the wallet, which checks in with it.
        scanner.setResult(Activity.RESULT_OK, new Intent().putExtra("CHECKIN_CODE_EXTRA", code));
        scanner.finish();
        app.settle();
        assertEquals(DTTicketDataView.ACTIVE_STATUS, ticket("Coach ticket").getStatus());
        assertTrue(beeped());
    }

    @Test
    public void operationsAreCheckedBeforeTheyRun() {
        importCode("URBAN-1");
        tapAction("Urban ticket 75'");
        tapIn(ShadowDialog.getLatestDialog(), "Validate");
        tapMore("Urban ticket 75'");
        tapIn(ShadowDialog.getLatestDialog(), "Transfer");
        assertTrue(shows(ShadowDialog.getLatestDialog(), "ticket already used"));
        assertEquals("StoreActivity", app.top().getClass().getSimpleName());
        ShadowDialog.getLatestDialog().onBackPressed();

        // a reserved operation takes a guest to the DropPay wizard instead
        importCode("MONTHLY-1");
        tapMore("Monthly pass");
        app.tap(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Renew", true));
        Intent wizard = app.top().getIntent();
        assertEquals(DropPayWizardActivity.class.getName(), wizard.getComponent().getClassName());
        assertEquals("Renew", wizard.getStringExtra("wizardTitle"));
    }

    @Test
    public void deletesATicketAndABundleAfterConfirmation() {
        importCode("URBAN-1");
        importCode("CARNET10-1");
        tapMore("Urban ticket 75'");
        tapIn(ShadowDialog.getLatestDialog(), "Delete");
        assertTrue(shows(ShadowDialog.getLatestDialog(), "Do you want to delete Urban ticket 75'?"));
        tapIn(ShadowDialog.getLatestDialog(), "Delete");
        assertEquals(List.of("Carnet 10 rides"), subtitles());

        // a bundle without operations offers delete straight away
        tapMore("Carnet 10 rides");
        tapIn(ShadowDialog.getLatestDialog(), "Delete");
        assertTrue(subtitles().isEmpty());
        assertNotNull(find("No tickets"));
    }

    @Test
    public void anImportedTicketIsRemindedOfUntilItIsUsedOrDeleted() {
        // 364 days is 31,449,600,000 ms, checked within 60 s. Each unused import adds one alarm,
        // so two imports give 2. Validating the pass drops its alarm to leave 1 and posts a
        // notification starting "Monthly pass expires at". Deleting the urban ticket leaves none.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        importCode("URBAN-1");
        // an unused ticket is reminded of a day before its year of validity ends
        assertEquals(1, alarms.getScheduledAlarms().size());
        long left = alarms.peekNextScheduledAlarm().getTriggerAtMs() - System.currentTimeMillis();
        assertEquals(Duration.ofDays(364).toMillis(), left, 60000);
        importCode("MONTHLY-1");
        assertEquals(2, alarms.getScheduledAlarms().size());

        // a check-in (offline, then confirmed online) drops the ticket's reminder and tells when the ride ends
        tapAction("Monthly pass");
        tapIn(ShadowDialog.getLatestDialog(), "Validate");
        assertEquals(1, alarms.getScheduledAlarms().size());
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(notifications).getAllNotifications().get(0).extras.getString("android.text").startsWith("Monthly pass expires at"));
        tapMore("Urban ticket 75'");
        tapIn(ShadowDialog.getLatestDialog(), "Delete");
        tapIn(ShadowDialog.getLatestDialog(), "Delete");
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void transferShowsTheCodeUntilItExpires() {
        // The code shown must be exactly eight digits. After going back, the ticket is in
        // WAIT_FOR_TRANSFER_STATUS. The first tap on its row keeps the store screen with no dialog
        // showing, and the second reopens TransferActivity with the same code.
        importCode("URBAN-1");
        tapMore("Urban ticket 75'");
        tapIn(ShadowDialog.getLatestDialog(), "Transfer");
        assertEquals(TransferActivity.class, app.top().getClass());
        String code = ((TextView) app.top().findViewById(ViewIds.transfer_code)).getText().toString();
        assertTrue(code.matches("\\d{8}"));
        app.top().onBackPressed();
        app.settle();

        // the ticket waits for its transfer: a tap covers its operations again, the next shows the same code
        assertEquals(DTTicketDataView.WAIT_FOR_TRANSFER_STATUS, ticket("Urban ticket 75'").getStatus());
        tapRow("Urban ticket 75'");
        assertEquals(StoreActivity.class, app.top().getClass());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        tapRow("Urban ticket 75'");
        assertEquals(code, ((TextView) app.top().findViewById(ViewIds.transfer_code)).getText().toString());
    }

    @Test
    public void mergesParkingCredits() {
        // Three imports give three alarms. Only one credit is offered for merging. After picking
        // it and pressing the action button, one parking row remains with credit 20, and its
        // alarms drop to 2.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        importCode("PARK-1");
        importCode("PARK-2");
        importCode("URBAN-1");
        assertEquals(3, alarms.getScheduledAlarms().size());
        tapMore("Parking credit");
        tapIn(ShadowDialog.getLatestDialog(), "Merge credits");
        assertEquals(MergeableTicketsActivity.class, app.top().getClass());
        ListView list = app.top().findViewById(ViewIds.mergeable_list);
        assertEquals(1, list.getCount());
        app.tap(list.getChildAt(0));
        app.tap(app.top().findViewById(ViewIds.mergeable_fab));
        assertEquals(List.of("Parking credit", "Urban ticket 75'"), subtitles());
        assertEquals(20f, ticket("Parking credit").getAvailableCredit(), 0.001f);
        // the merged-away credit's reminder goes with it
        assertEquals(2, alarms.getScheduledAlarms().size());
    }

    @Test
    public void rechargeTakesTheTicketToThePayment() throws Exception {
        importCode("URBAN-1");
        Thread.sleep(1000);
        importCode("PARK-1");
        // the list as the wallet's store gives it (at a later start, or pulled)
        pullToRefresh();
        String park = ticket("Parking credit").getIdentifier();
        tapMore("Parking credit");
        tapIn(ShadowDialog.getLatestDialog(), "Recharge");
        app.tap(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Recharge 10 €", true));
        // the payment screen shows the recharge's price
        Activity screen = app.top();
        assertEquals(PaymentActivity.class, screen.getClass());
        assertEquals("€10.00", ((TextView) screen.findViewById(ViewIds.input_form_price)).getText().toString());
        assertEquals("PARK", screen.getIntent().getStringExtra("bundleId"));
        String recharged = (String) ((HashMap<?, ?>) screen.getIntent().getSerializableExtra("categoryId")).get("rechargingTicketId");
        assertEquals(park, recharged);

        // paid on the provider's page: the same ticket, recharged, in its row
        app.tap("Credit card");
        app.tap(screen.findViewById(ViewIds.input_form_button));
        Intent page = app.outside.get(app.outside.size() - 1);
        ShadowDropTicketJNIWrapper.markPaid(page.getData().getLastPathSegment());
        app.launch("dropticket://transaction/" + page.getData().getLastPathSegment());
        assertEquals(List.of("Parking credit", "Urban ticket 75'"), subtitles());
        assertEquals(20f, ticket("Parking credit").getAvailableCredit(), 0.001f);
    }

    @Test
    public void aPaidTransactionReopenedByItsLinkLandsInTheWallet() {
        // the payment screen closed a transaction and sent the user to the provider, who was paid
        DropTicket dt = DropTicket.getInstance();
        List<Object> transactions = new ArrayList<>();
        dt.registerTransactionListener((DropTicket.TransactionListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {DropTicket.TransactionListener.class}, (proxy, method, args) -> {
                    if (method.getName().startsWith("on")) transactions.add(args[1]);
                    return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? 0 : null;
                }));
        dt.createTransaction("URBAN", null);
        app.settle();
        HashMap<String, String> payment = new HashMap<>();
        payment.put("channel", "web");
        String id = ((DTTransactionDataView) transactions.get(0)).getIdentifier();
        dt.closeTransaction(id, payment, null, null, null, null);
        app.settle();
        // The two preferences hold the bundle passed to createTransaction and the channel of the
        // payment map. The link opened next finds this transaction marked paid and lands the
        // ticket in the wallet.
        UiUtils.putStringPreference("DTIDBundle", "URBAN");
        UiUtils.putStringPreference("DTActionChannel", "web");
        ShadowDropTicketJNIWrapper.markPaid(id);

        // the provider's page sends the browser back to the app's link
        app.top().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("dropticket://transaction/" + id)));
        app.settle();
        assertEquals(List.of("Urban ticket 75'"), subtitles());
    }

    @Test
    public void subscribesATicketFromItsDetail() throws Exception {
        // a user who logged in and connected a DropPay account in the profile tab
        DropTicket dt = logIn();
        dt.createDPConnect();
        app.settle();

        importCode("MONTHLY-1");
        tapRow("Monthly pass");
        app.tapMenu(100002);
        assertEquals(SubscriptionConfigureActivity.class, app.top().getClass());
        assertNotNull(find("€35.00"));
        app.tap(((ListView) app.top().findViewById(ViewIds.subscription_configure_list)).getChildAt(0));
        click(app.top().findViewById(ViewIds.subscription_configure_button));
        tapIn(ShadowDialog.getLatestDialog(), "Confirm");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(WalletTicketDetailActivity.class, app.top().getClass());
        assertNotNull(find("Subscription activated"));
    }

    @Test
    public void showsParkingSessionsAPageAtATime() {
        importCode("PARK-1");
        DTTicketDataView park = ticket("Parking credit");
        for (int i = 0; i < 11; i++) {
            park(park, i);
            DropTicket.getInstance().performActionOnTicket(park.getIdentifier(), park.getIdentifier() + "-stop", "stop", null, null);
        }
        app.settle();
        tapRow("Parking credit");
        WebView content = (WebView) findType(app.top().getWindow().getDecorView(), WebView.class);
        // a tap on the content's parkings link
        String link = "dropticket://operations/showParkings";
        assertTrue(shadowOf(content).getLastLoadDataWithBaseURL().data.contains("href=\"" + link + "\""));
        shadowOf(content).getWebViewClient().shouldOverrideUrlLoading(content, link);
        app.settle();
        assertEquals(ShowParkingsActivity.class, app.top().getClass());
        ListView list = app.top().findViewById(ViewIds.parkings_list);
        assertEquals(10, list.getCount());
        // newest first, with its start and stop times and the zone's name
        layout(app.top());
        String cell = text(list.getChildAt(0));
        assertTrue(cell, cell.matches("(\\d\\d \\w+ \\d\\d, \\d\\d:\\d\\d\n){2}AB110CD\nBlue zone Centre\n€0\\.\\d\\d\n"));
        list.setSelection(9);
        layout(app.top());
        app.settle();
        assertEquals(11, list.getCount());
    }

    @Test
    public void findsTheCar() {
        importCode("PARK-1");
        park(ticket("Parking credit"), 0);
        app.settle();
        tapMore("Parking credit");
        tapIn(ShadowDialog.getLatestDialog(), "Where is my car");
        assertEquals(CarFinderActivity.class, app.top().getClass());
        assertNotNull(find("45.465000,9.190000"));
        assertEquals("Show car location", ((Toolbar) app.top().findViewById(ViewIds.car_finder_toolbar)).getTitle().toString());
        assertEquals("Map", ((TextView) app.top().findViewById(ViewIds.car_finder_navigate)).getText().toString());
    }

    // ---- helpers

    /** Starts a parking session as the start-and-stop screen does. */
    /** Logs a user in, as the profile tab does. */
    private DropTicket logIn() throws Exception {
        // Registers a proxy that collects the list passed as args[1] to onCreateAuthorization, and
        // creates an authorization. The first link's value then goes to
        // ShadowDropTicketJNIWrapper.signIn, and the "code" query parameter of the URI it returns
        // opens the user session. The method returns the same singleton the tests keep using.
        DropTicket dt = DropTicket.getInstance();
        List<Object> links = new ArrayList<>();
        dt.registerAuthorizationListener((DropTicket.AuthorizationListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {DropTicket.AuthorizationListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onCreateAuthorization")) links.addAll((List<?>) args[1]);
                    return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? 0 : null;
                }));
        dt.createAuthorization();
        app.settle();
        dt.createUserSession(Uri.parse(ShadowDropTicketJNIWrapper.signIn(((DTStringDataView) links.get(0)).getValue())).getQueryParameter("code"));
        return dt;
    }

    /**
     * Plates run AB100CD, AB101CD and so on, by i. The session uses action id "cp-start" with type
     * "startAndStop" and fixed zone and coordinates.
     */
    private static void park(DTTicketDataView park, int i) {
        HashMap<String, String> session = new HashMap<>();
        session.put("plate", "AB" + (100 + i) + "CD");
        session.put("trackCode", "Z-CENTRE");
        session.put("latitude", "45.465");
        session.put("longitude", "9.19");
        DropTicket.getInstance().performActionOnTicket(park.getIdentifier(), "cp-start", "startAndStop", null, session);
    }

    /**
     * Calls the refresh listener held in SwipeRefreshLayout's private mListener, so the refresh
     * runs without a drag gesture. It depends on that field's name.
     */
    private void pullToRefresh() throws ReflectiveOperationException {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(app.top().findViewById(ViewIds.refresh_layout))).onRefresh();
        app.settle();
    }

    private Dialog openImportDialog(String code) {
        // Taps the top screen's view with id 100 and takes the latest dialog as the import dialog.
        // The code only goes into its field; Import is not pressed here.
        app.tap(app.top().findViewById(100));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(ViewIds.import_input_editext)).setText(code);
        return dialog;
    }

    /** Imports a code through the wallet's import dialog. */
    private void importCode(String code) {
        tapIn(openImportDialog(code), "Import");
    }

    /** The tickets the list on screen holds, by name. */
    private DTTicketDataView ticket(String name) {
        // Searches the adapter's whole ticket list, not just the rows laid out, for an exact name
        // match and returns the first one. An AssertionError names the missing ticket.
        for (Object item : ((TicketListAdapter) list().getAdapter()).getTicketList()) {
            if (name.equals(((DTTicketDataView) item).getName())) return (DTTicketDataView) item;
        }
        throw new AssertionError("no ticket " + name);
    }

    private ListView list() {
        return app.top().findViewById(ViewIds.wallet_list);
    }

    /** The rows the list shows, laid out. */
    private List<TicketItemView> rows() {
        // Lays out the window first so the list has children. Only the rows that fit in the
        // laid-out height are returned, and none at all when the list is not shown.
        layout(app.top());
        List<TicketItemView> rows = new ArrayList<>();
        ListView list = list();
        for (int i = 0; list.isShown() && i < list.getChildCount(); i++) rows.add((TicketItemView) list.getChildAt(i));
        return rows;
    }

    /** The ticket names the rows show, sorted. */
    private List<String> subtitles() {
        List<String> names = new ArrayList<>();
        for (TicketItemView row : rows()) names.add(((TextView) row.findViewById(ViewIds.ticket_subtitle)).getText().toString());
        java.util.Collections.sort(names);
        return names;
    }

    private TicketItemView row(String name) {
        for (TicketItemView row : rows()) {
            // getText returns a CharSequence, so contentEquals compares its characters. The first
            // row with that subtitle wins.
            if (name.contentEquals(((TextView) row.findViewById(ViewIds.ticket_subtitle)).getText())) return row;
        }
        throw new AssertionError("no row " + name);
    }

    private void tapRow(String name) {
        click(row(name).findViewById(ViewIds.ticket_subtitle));
    }

    private void tapAction(String name) {
        click(row(name).findViewById(ViewIds.ticket_action));
    }

    /** Taps the operation uncovered by a swipe (More, or Delete when there are no operations), unless the swipe opened its sheet. */
    private void tapMore(String name) {
        app.swipe(row(name));
        // The uncovered button is taken to be the first child of the row's first child, so this
        // depends on the row's view structure.
        if (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()) click(((ViewGroup) row(name).getChildAt(0)).getChildAt(0));
    }

    private void click(View view) {
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        app.tap(view);
    }

    /** Taps what shows the text in the dialog, a button before any other view. */
    private void tapIn(Dialog dialog, String text) {
        // Lays out the dialog's window so isShown is true for its views, and prefers a clickable
        // view with exactly this text. Otherwise it clicks the nearest clickable ancestor of a
        // non-clickable match. With no match at all, click gets null and throws.
        View root = dialog.getWindow().getDecorView();
        layout(root);
        app.settle();
        View view = find(root, text, true);
        click(view != null ? view : find(root, text, false));
    }

    private boolean shows(Dialog dialog, String part) {
        // Looks for a substring of all of the dialog's text joined together, and only while the
        // dialog is still showing.
        return dialog.isShowing() && text(dialog.getWindow().getDecorView()).contains(part);
    }

    private View find(String text) {
        return find(app.top().getWindow().getDecorView(), text, false);
    }

    private static View find(View view, String text, boolean clickable) {
        // Hidden subtrees are skipped, and the search is depth-first in child order. The first
        // view whose whole text equals the given text is returned.
        if (!view.isShown()) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && (!clickable || view.isClickable())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text, clickable);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String text(View view) {
        StringBuilder out = new StringBuilder();
        // Adds each TextView's text and a newline in tree order, including hidden views, unlike
        // find.
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    private static <T extends View> T findType(View view, Class<T> type) {
        // The root itself can match. Otherwise the first match in depth-first order is returned,
        // or null.
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = findType(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static List<String> menuTitles(Toolbar toolbar) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < toolbar.getMenu().size(); i++) titles.add(toolbar.getMenu().getItem(i).getTitle().toString());
        return titles;
    }

    private static void layout(Activity activity) {
        layout(activity.getWindow().getDecorView());
    }

    private static void layout(View root) {
        // A view not yet measured gets 480×800. Exact measure specs make the children lay out as
        // if on a screen of that size.
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
    }

    /** Whether the wallet on screen played its check-in beep. */
    private boolean beeped() throws ReflectiveOperationException {
        // Keeps the last WalletFragment in the top activity's fragment list and reads the beep
        // through its checkinHelper field.
        Fragment wallet = null;
        for (Fragment fragment : ((FragmentActivity) app.top()).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof WalletFragment) wallet = fragment;
        }
        return beeped(wallet, WalletFragment.class.getDeclaredField("checkinHelper"));
    }

    private static boolean beeped(Fragment screen, Field helper) throws ReflectiveOperationException {
        // Goes from the screen's helper field to FeedbackPlayer's private beepPlayer. Both field
        // names must stay as they are.
        helper.setAccessible(true);
        Field beep = FeedbackPlayer.class.getDeclaredField("beepPlayer");
        beep.setAccessible(true);
        MediaPlayer player = (MediaPlayer) beep.get(helper.get(screen));
        // started, or already played to its end
        return shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED || shadowOf(player).getState() == ShadowMediaPlayer.State.PLAYBACK_COMPLETED;
    }

    @Test
    public void aUsedTicketRechargedShowsOnce() throws Exception {
        // issued a second apart, the parking ticket first; parked a second later
        importCode("PARK-1");
        Thread.sleep(1000);
        importCode("URBAN-1");
        Thread.sleep(1000);
        DTTicketDataView park = ticket("Parking credit");
        park(park, 0);
        DropTicket.getInstance().performActionOnTicket(park.getIdentifier(), park.getIdentifier() + "-stop", "stop", null, null);
        app.settle();
        String id = rechargeByCard("Parking credit");
        ShadowDropTicketJNIWrapper.markPaid(id);
        app.launch("dropticket://transaction/" + id);
        assertEquals(List.of("Parking credit", "Urban ticket 75'"), subtitles());
    }

    @Test
    public void aTicketConfirmedWhileACarnetIsOpenStaysInTheMainList() throws Exception {
        // The first return from the provider's page comes before markPaid, so it finds the
        // transaction unpaid. The payment is confirmed while the carnet's list is open. idleFor
        // runs 15 seconds of main-looper tasks, and the carnet list stays empty. Back in the main
        // list, the parking credit shows 20.
        importCode("PARK-1");
        importCode("CARNET10-1");
        String id = rechargeByCard("Parking credit");
        // back from the provider's page unpaid
        app.launch("dropticket://transaction/" + id);
        tapRow("Carnet 10 rides");
        ShadowDropTicketJNIWrapper.markPaid(id);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        app.settle();
        assertTrue(subtitles().isEmpty());
        app.top().finish();
        app.settle();
        assertEquals(20f, ticket("Parking credit").getAvailableCredit(), 0.001f);
    }

    /** Recharges the ticket by 10 € with Credit card up to the provider's page; the transaction's id. */
    private String rechargeByCard(String name) {
        // The amount and the payment method are tapped by their text. The id comes from the last
        // outside intent, the one sent to the provider's page.
        tapMore(name);
        tapIn(ShadowDialog.getLatestDialog(), "Recharge");
        app.tap("Recharge 10 €");
        app.tap("Credit card");
        app.tap(app.top().findViewById(ViewIds.input_form_button));
        return app.outside.get(app.outside.size() - 1).getData().getLastPathSegment();
    }

    @Test
    public void aRefundedTicketNoLongerOffersValidateNow() {
        // The refund runs through the refund screen's action button, then "Confirm", then "OK".
        // Back in the wallet, with no pull to refresh, the ticket is in REFUNDED_STATUS and its
        // action button is hidden.
        importCode("URBAN-1");
        tapMore("Urban ticket 75'");
        tapIn(ShadowDialog.getLatestDialog(), "Refund");
        app.tap(app.top().findViewById(ViewIds.refund_step_fab));
        tapIn(ShadowDialog.getLatestDialog(), "Confirm");
        tapIn(ShadowDialog.getLatestDialog(), "OK");
        // back in the wallet, without a pull to refresh
        assertEquals(DTTicketDataView.REFUNDED_STATUS, ticket("Urban ticket 75'").getStatus());
        assertFalse(row("Urban ticket 75'").findViewById(ViewIds.ticket_action).isShown());
        // nor can it be transferred, or refunded again
        for (String operation : new String[] {"Transfer", "Refund"}) {
            tapMore("Urban ticket 75'");
            tapIn(ShadowDialog.getLatestDialog(), operation);
            assertTrue(shows(ShadowDialog.getLatestDialog(), "ticket refunded"));
            // Cancelling the refusal dialog before the next swipe lets getLatestDialog point at
            // the new sheet.
            ShadowDialog.getLatestDialog().cancel();
            app.settle();
        }
    }

    @Test
    public void tappingTheTransferCodeSharesIt() {
        importCode("URBAN-1");
        tapMore("Urban ticket 75'");
        tapIn(ShadowDialog.getLatestDialog(), "Transfer");
        TextView code = app.top().findViewById(ViewIds.transfer_code);
        app.tap(code);
        Intent chooser = app.outside.get(app.outside.size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains(code.getText()));
    }

    @Test
    public void anActivatedPassShowsTheDayItEnds() {
        importCode("MONTHLY-1");
        tapAction("Monthly pass");
        tapIn(ShadowDialog.getLatestDialog(), "Validate");
        // The expected day is today plus 30 days in "dd MMM" form in the default locale. Both the
        // notification text and the detail's "Valid until" line must show it.
        String day = new SimpleDateFormat("dd MMM", Locale.getDefault()).format(new Date(System.currentTimeMillis() + Duration.ofDays(30).toMillis()));
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(notifications).getAllNotifications().get(0).extras.getString("android.text").startsWith("Monthly pass expires at " + day));
        tapRow("Monthly pass");
        WebView content = findType(app.top().getWindow().getDecorView(), WebView.class);
        assertTrue(shadowOf(content).getLastLoadDataWithBaseURL().data.contains("Valid until " + day));
    }

    @Test
    public void aTransferCodeHandsTheTicketToAnotherWallet() throws Exception {
        // The logged-in wallet that made the code refuses it with "ticket already imported". After
        // logout, the device's own wallet imports it, and switching to Shop and back to Wallet
        // reloads the list. Sorted numerically, the statuses must be WAIT_FOR_ACTION_STATUS and
        // TRANFERRED_STATUS.
        logIn();
        app.settle();
        importCode("URBAN-1");
        tapMore("Urban ticket 75'");
        tapIn(ShadowDialog.getLatestDialog(), "Transfer");
        String code = ((TextView) app.top().findViewById(ViewIds.transfer_code)).getText().toString();
        app.top().onBackPressed();
        app.settle();
        // the wallet that holds it can't take it again
        importCode(code);
        assertTrue(shows(ShadowDialog.getLatestDialog(), "ticket already imported"));
        ShadowDialog.getLatestDialog().cancel();

        // the device's own wallet after logging out receives it; the account's learns it by its poll
        DropTicket.getInstance().logout();
        app.settle();
        importCode(code);
        app.tap("Shop");
        app.tap("Wallet");
        List<Integer> statuses = new ArrayList<>();
        for (Object item : ((TicketListAdapter) list().getAdapter()).getTicketList()) statuses.add(((DTTicketDataView) item).getStatus());
        java.util.Collections.sort(statuses);
        assertEquals(List.of(DTTicketDataView.WAIT_FOR_ACTION_STATUS, DTTicketDataView.TRANFERRED_STATUS), statuses);
    }

    @Test
    public void aTicketsContentShowsTheCodeItsInspectorChecks() throws Exception {
        importCode("URBAN-1");
        tapRow("Urban ticket 75'");
        String html = shadowOf(findType(app.top().getWindow().getDecorView(), WebView.class)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("<p>Code</p>"));
        // The PNG starts 7 characters after "base64," ("base64," is seven characters long) and
        // ends at the next double quote. ImageIO decodes it, and ZXing's QR reader turns its
        // pixels back into text.
        String png = html.substring(html.indexOf("base64,") + 7, html.indexOf('"', html.indexOf("base64,")));
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(java.util.Base64.getDecoder().decode(png)));
        int[] pixels = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
        String code = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels)))).getText();
        // the inspector of the ticket's company finds it by the code read
        DropTicketInspector inspector = DropTicketInspector.getInstance();
        // An inspector session is started and logged in, and its listener collects every ticket a
        // check returns. The code read from the image must find the urban ticket.
        inspector.startSession(app.top());
        List<DTTicketDataView> checked = new ArrayList<>();
        inspector.registerInspectorListener((error, tickets) -> checked.addAll(tickets));
        inspector.login(app.top(), "inspector1", "Check2024");
        app.settle();
        inspector.check(app.top(), null, null, code);
        app.settle();
        assertEquals("Urban ticket 75'", checked.get(0).getName());
    }
}
