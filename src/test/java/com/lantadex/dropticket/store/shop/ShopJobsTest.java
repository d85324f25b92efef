/*
 * Exercises the shop tab end to end under Robolectric. It covers launching with or without a
 * simulated Milan location, browsing sections and pages, searching cities and keywords, filtering
 * a service, and paying by card page, bank app, in-app confirmation and SMS. Before each test the
 * onboarding flag is set and the manifest's providers run; after it, the singletons of DropTicket,
 * TicketInputHistory, TicketRules and LocationHelper are dropped so no city, history or
 * transaction carries over. Payments are marked paid through ShadowDropTicketJNIWrapper.markPaid,
 * then finished by the app's transaction link or a second Buy. Several helpers read private fields
 * by reflection to fire the listeners a real touch would fire.
 */
package com.lantadex.dropticket.store.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.content.pm.PackageManager;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.provider.FirebaseInitProvider;
import com.squareup.picasso.PicassoProvider;
import com.lantadex.dropticket.store.shop.filter.FilterActivity;
import com.lantadex.dropticket.store.shop.payment.PaymentActivity;
import com.lantadex.dropticket.store.shop.payment.PaymentFragment;
import com.lantadex.dropticket.store.shop.payment.PaymentWithSMSActivity;
import com.lantadex.dtmodule.DTTicketDataView;
import com.lantadex.dtmodule.DTTransactionDataView;
import com.lantadex.dtmodule.DropTicket;
import com.lantadex.dtmodule.ShadowDropTicketJNIWrapper;
import com.lantadex.dropticket.store.StoreActivity;
import com.lantadex.dropticket.store.shop.search.CitySearchActivity;
import com.lantadex.dropticket.store.shop.search.ServiceSearchActivity;
import com.lantadex.dtmodule.shop.DTItemDataView;
import com.lantadex.dtmodule.shop.DTSectionDataView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.Locale;

import app.core.RangeEntry;
import app.inputhistory.TicketInputHistory;
import app.links.TicketRules;
import app.res.ViewIds;
import com.lantadex.dropticket.shared.location.LocationHelper;
import start.Start;

/**
 * The shop tab's jobs, from the app's start on the dt-lib stand-in's catalogue.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopJobsTest {

    /**
     * The harness whose launch, tap, settle, top, screen and outside drive and inspect the
     * activities it keeps on its private stack.
     */
    private final Start app = new Start();

    @Before
    public void prepare() {
        // The onboarding flag is committed before any launch, so these tests never tap Skip and
        // start on the shop's own questions.
        RuntimeEnvironment.getApplication().getSharedPreferences("DROPTICKET_PREFERENCES", 0).edit()
                .putBoolean("SHARED_PREF_ONBOARDING", true).commit();
        // what the system does at the app's start before any screen: the manifest's providers run
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.lantadex.dropticket.firebaseinitprovider");
        // Picasso's provider is set up as the manifest would, so the image loader behind the
        // banners has its context.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.lantadex.dropticket.com.squareup.picasso");
    }

    @After
    public void dropSingletons() throws ReflectiveOperationException {
        // Each of these classes keeps its singleton in a static field named instance; nulling it
        // makes the next test build a fresh one, so a city saved through TicketRules does not leak
        // into the next test.
        for (Class<?> type : new Class<?>[] {DropTicket.class, TicketInputHistory.class, TicketRules.class, LocationHelper.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /** The device is in Milan, and the user lets the app know it. */
    private void deviceInMilan() {
        // Both location permissions are granted up front, so the app finds them allowed and asks
        // nothing. The simulated fix is a current GPS reading with 10 m accuracy.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(45.4642);
        location.setLongitude(9.19);
        location.setAccuracy(10);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    /** Starts the app on a device in Milan that allows its location; the background location, asked next, not now. */
    private void launchInMilan() {
        deviceInMilan();
        // With the location allowed, the next question is background location, refused with Not
        // now.
        app.launch(null);
        app.tap("Not now");
        // then for notifications
        app.tap("Allow");
    }

    private RecyclerView list() {
        // The shop's RecyclerView; its adapter is the ShopSectionAdapter that sections and items
        // read.
        return app.top().findViewById(ViewIds.shop_list);
    }

    private List<String> sections() {
        List<String> titles = new ArrayList<>();
        // The adapter's snapshot holds one DTSectionDataView per section, and each title is its
        // short description.
        for (Object section : ((ShopSectionAdapter) list().getAdapter()).getAllItemsSnapshot()) {
            titles.add(((DTSectionDataView) section).getShortDescription());
        }
        return titles;
    }

    private String text(int id) {
        return ((TextView) app.top().findViewById(id)).getText().toString();
    }

    /** Scrolls the list to its end, where the loading row asks for the next page. */
    private void scrollToEnd() {
        // Scrolling to the last adapter position brings the loading row on screen. Idling the main
        // looper for 100 ms lets the scroll lay out and bind that row before settle runs the page
        // request it starts.
        list().scrollToPosition(list().getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        app.settle();
    }

    /** Types into the search field of the screen on top and waits for what the typing starts. */
    private void type(String query) throws InterruptedException {
        // The city search and the keyword search use different toolbar ids, so the second is tried
        // when the first is absent; a screen with neither fails on the null toolbar.
        Toolbar toolbar = app.top().findViewById(ViewIds.search_toolbar);
        if (toolbar == null) toolbar = app.top().findViewById(ViewIds.search_service_toolbar);
        ((SearchView) toolbar.getMenu().findItem(ViewIds.search).getActionView()).setQuery(query, false);
        // filtering and the typing pause run on their own threads
        Thread.sleep(500);
        app.settle();
    }

    private List<String> rows(AdapterView<?> list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is its adapter item's toString, so assertions compare what the items print,
            // such as Roma, Lazio.
            rows.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return rows;
    }

    /** Taps the row of the list showing the text. */
    private void pick(ListView list, String text) {
        // indexOf gives -1 for a text no row prints, and tapRow then fails on the missing child.
        tapRow(list, rows(list).indexOf(text));
    }

    /** Taps the row of the list at that position, scrolled into the list. */
    private void tapRow(ListView list, int position) {
        // setSelection scrolls the position into view. A ListView holds children only for visible
        // rows, so the child is the position less the first visible one: position 5 with row 3
        // first visible is child 2.
        list.setSelection(position);
        app.settle();
        app.tap(list.getChildAt(position - list.getFirstVisiblePosition()));
    }

    private List<String> items(int section) {
        List<String> items = new ArrayList<>();
        // The section is picked by its index in the adapter snapshot, 0 being the first; an index
        // past the end throws.
        for (DTItemDataView item : ((DTSectionDataView) ((ShopSectionAdapter) list().getAdapter()).getAllItemsSnapshot().get(section)).getItems()) {
            items.add(item.getShortDescription());
        }
        return items;
    }

    /** The user pulls the list down to refresh it. */
    private void pullToRefresh() throws ReflectiveOperationException {
        // The refresh listener is private to SwipeRefreshLayout, so it is read by reflection and
        // called as a swipe would.
        SwipeRefreshLayout refresh = app.top().findViewById(ViewIds.refresh_layout);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        app.settle();
        // The layout must have stopped refreshing once the reload settles.
        assertFalse(refresh.isRefreshing());
    }

    /**
     * In Milan the first page has three sections, and the loading row at its end adds a fourth.
     * Each refresh goes back to the first page alone.
     */
    @Test
    public void browsesTheShopNearTheDevice() throws Exception {
        launchInMilan();
        assertEquals(List.of("City transport", "Parking", "Travel"), sections());
        assertEquals(List.of("Urban ticket 75'", "Carnet 10 rides"), items(0));
        // The price view's text as the screen dump prints it.
        assertTrue(app.screen().contains("unit1item_price: €1.70"));

        // the travel carousel shows its first banner with its text once the image loader answers
        list().scrollToPosition(2);
        // The image loader answers on its own thread, so the test sleeps and idles the looper in
        // rounds of 100 ms, up to 50 rounds (about 5 s each way), until the banner text appears.
        // The assertion after it prints the screen if it never does.
        for (int i = 0; i < 50 && !app.screen().contains("banner_description: Book a regional train"); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(app.screen(), app.screen().contains("banner_description: Book a regional train"));

        // pull to refresh while the first page shows its loading row
        pullToRefresh();
        assertEquals(List.of("City transport", "Parking", "Travel"), sections());

        // the loading row at the end asks for the next page
        scrollToEnd();
        // The fourth section only comes with the next page.
        assertEquals(List.of("City transport", "Parking", "Travel", "Passes"), sections());

        // pull to refresh loads the first page again
        pullToRefresh();
        // The refresh drops the fourth section, since it reloads only the first page.
        assertEquals(List.of("City transport", "Parking", "Travel"), sections());
    }

    @Test
    public void withoutPositionOrProductsTheShopSaysSo() {
        // No location is granted here, so Deny leaves the shop with no place and no saved city.
        app.launch(null);
        // the device's place denied; notifications allowed
        app.tap("Deny");
        app.tap("Allow");
        assertEquals("No city selected", text(ViewIds.emptydata_title));
        assertEquals("Choose a city to see the tickets and services you can buy there.", text(ViewIds.emptydata_subtitle));
        assertTrue(app.top().findViewById(ViewIds.shop_hint_arrow).isShown());
        // The empty state replaces the list, which has no sections.
        assertTrue(sections().isEmpty());

        // Rome's saved, parking is sold only in Milan
        TicketRules.saveCity(new RangeEntry("Roma", "Lazio", 41.9028, 12.4964));
        // With Rome saved, the page link opens ShopActivity, which has nothing to list there.
        app.launch("dropticket://page/P-CP");
        assertEquals(ShopActivity.class, app.top().getClass());
        assertEquals("No products available", text(ViewIds.emptydata_title));
        assertTrue(sections().isEmpty());
    }

    /**
     * The city is chosen from the empty shop's title; after Deny the shop shows that city's
     * sections, and TicketRules has saved it.
     */
    @Test
    public void picksACityAndBrowsesItsShop() throws Exception {
        app.launch(null);
        // the device's place denied; notifications allowed
        app.tap("Deny");
        app.tap("Allow");
        // the empty title the arrow points at
        app.tap((View) app.top().findViewById(ViewIds.shop_actionBar_title).getParent());
        assertEquals(CitySearchActivity.class, app.top().getClass());
        ListView cities = app.top().findViewById(ViewIds.search_list);
        // Current location comes first, before the cities.
        assertEquals(List.of("Current location", "Roma, Lazio", "Milano, Lombardia", "Torino, Piemonte", "Napoli, Campania", "Bologna, Emilia-Romagna"), rows(cities));

        // the last city of the list is found too
        type("bol");
        // Typing narrows the list to the matching city, the last one included.
        assertEquals(List.of("Bologna, Emilia-Romagna"), rows(cities));
        pick(cities, "Bologna, Emilia-Romagna");
        // the shop asks for the device's place again, denied again
        app.tap("Deny");
        assertEquals(StoreActivity.class, app.top().getClass());
        assertEquals("Bologna", text(ViewIds.shop_actionBar_title));
        assertEquals("Bologna", TicketRules.getSavedCity().getName());
        // Bologna's shop has no city transport or parking sections.
        assertEquals(List.of("Travel", "Passes"), sections());
    }

    /**
     * Keyword suggestions follow each query, and an empty query shows none. The picked keyword
     * opens its results, whose own page loads a second section from its loading row.
     */
    @Test
    public void searchesByKeyword() throws Exception {
        launchInMilan();
        app.tap("Search");
        assertEquals(ServiceSearchActivity.class, app.top().getClass());
        ListView suggestions = app.top().findViewById(ViewIds.search_service_list);
        type("tr");
        assertEquals(List.of("train", "tram", "travel"), rows(suggestions));
        type("");
        assertTrue(rows(suggestions).isEmpty());
        type("me");
        assertEquals(List.of("metro"), rows(suggestions));

        pick(suggestions, "metro");
        assertEquals(ShopActivity.class, app.top().getClass());
        assertEquals("metro", text(ViewIds.shop_actionBar_subtitle));
        // The results add an item the Milan shop's first section does not show.
        assertEquals(List.of("Urban ticket 75'", "Carnet 10 rides", "Urban ticket 75' (north)"), items(0));

        // the results' "›" opens them on their own, and their loading row brings the next page
        app.tap("›");
        assertEquals(List.of("Urban ticket 75'", "Carnet 10 rides", "Urban ticket 75' (north)"), items(0));
        scrollToEnd();
        // The second section of the results arrives with the next page.
        assertEquals(List.of("Monthly pass"), items(1));
    }

    /**
     * Each kind of destination opens both by tapping in the app and by a launched link. Page,
     * service and product links open ShopActivity or ShopProductDetailActivity with their titles.
     */
    @Test
    public void opensSectionsPagesServicesAndProductsAlsoByLink() {
        launchInMilan();
        app.tap("›");
        assertEquals(ShopActivity.class, app.top().getClass());
        assertEquals("City transport", text(ViewIds.shop_actionBar_title));
        assertEquals(List.of("Urban ticket 75'", "Carnet 10 rides"), items(0));

        app.tap("Urban ticket 75'");
        assertEquals(ShopProductDetailActivity.class, app.top().getClass());
        assertEquals("Urban ticket 75'", text(ViewIds.shop_product_toolbar_title));
        assertEquals("€1.70", text(ViewIds.shop_product_detail_footer));
        // The product detail shows its floating buy button.
        assertTrue(app.top().findViewById(ViewIds.shop_product_detail_fab).isShown());

        app.launch("dropticket://page/P-CT");
        assertEquals(ShopActivity.class, app.top().getClass());
        assertEquals("City Transit", text(ViewIds.shop_actionBar_title));
        assertEquals(List.of("City transport", "Passes"), sections());

        app.launch("dropticket://service/CP");
        assertEquals("City Parking", text(ViewIds.shop_actionBar_title));
        assertEquals(List.of("Parking"), sections());

        app.launch("dropticket://product/I-CARNET");
        assertEquals(ShopProductDetailActivity.class, app.top().getClass());
        assertEquals("Carnet 10 rides", text(ViewIds.shop_product_toolbar_title));
    }

    @Test
    public void filtersAServiceFromTheShop() {
        launchInMilan();
        // Scrolled to the end so the Find your ticket entry is on screen.
        scrollToEnd();
        app.tap("Find your ticket");
        assertEquals(FilterActivity.class, app.top().getClass());
        assertEquals("Transport tickets", text(ViewIds.filter_toolbar_title));
        assertTrue(app.screen(), app.top().findViewById(ViewIds.input_form).isShown() && app.screen().contains("input_form_select"));

        // the validity waits for the ticket type, whose choice brings its options
        assertEquals("Choose a ticket type", ((TextView) select(0)).getHint().toString());
        assertEquals("Choose a validity", ((TextView) select(1)).getHint().toString());
        // The second select stays disabled until the first has a value; choosing one enables it.
        assertFalse(select(1).isEnabled());
        pick(0, "Single trip");
        assertTrue(select(1).isEnabled());
        pick(1, "75 minutes");
        // The form button applies the filter and returns to ShopActivity, where only the matching
        // section and item remain.
        app.tap(app.top().findViewById(ViewIds.input_form_button));
        assertEquals(ShopActivity.class, app.top().getClass());
        assertEquals(List.of("City transport"), sections());
        assertEquals(List.of("Urban ticket 75'"), items(0));
    }

    /** The select field of the filter's input at that position. */
    private View select(int input) {
        // The filter's inputs are the container's children in order. Each select is looked up
        // inside its own child, because all selects share one id.
        ViewGroup cells = app.top().findViewById(ViewIds.input_form_group_container);
        return cells.getChildAt(input).findViewById(ViewIds.input_form_select);
    }

    /** Taps the select field of the filter's input at that position and picks the option showing the text. */
    private void pick(int input, String option) {
        // Tapping the select opens a PopupWindow whose content view is the options ListView, taken
        // as the latest popup of the application.
        app.tap(select(input));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView options = (ListView) popup.getContentView();
        tapRow(options, rows(options).indexOf(option));
    }

    /** Fills the field of the screen on top (or of the dialog on top) that has the id. */
    private void fill(int id, String value) {
        ((TextView) app.top().findViewById(id)).setText(value);
    }

    /** The user leaves the app (for the SMS app) and comes back to the screen on top. */
    @SuppressWarnings("unchecked")
    private void backFromOtherApp() throws ReflectiveOperationException {
        // Start keeps its ActivityControllers in a private deque named stack, with the top screen
        // first. Pausing, stopping, restarting and resuming it replays leaving for another app and
        // coming back.
        Field stack = Start.class.getDeclaredField("stack");
        stack.setAccessible(true);
        ((Deque<ActivityController<?>>) stack.get(app)).peek().pause().stop().restart().resume();
        app.settle();
    }

    /** The payment provider confirms the transaction, and its page sends the user back to the app. */
    private void paidAndBack(String transaction, String query) {
        // The transaction is marked paid before the link arrives, so the app finds it confirmed
        // when it handles the link. The query carries what the provider's page sends back, or
        // nothing.
        ShadowDropTicketJNIWrapper.markPaid(transaction);
        app.launch("dropticket://transaction/" + transaction + query);
    }

    /**
     * Quantity and coupon change the form's price before a card-page payment, and the paid ticket
     * shows in the store's wallet.
     */
    @Test
    public void quantityAndCouponSetThePriceAndThePaidTicketLandsInTheWallet() throws Exception {
        launchInMilan();
        app.tap("Urban ticket 75'");
        app.tap("Buy");
        assertEquals(PaymentActivity.class, app.top().getClass());
        assertEquals("Urban ticket 75'", text(ViewIds.payment_toolbar_subtitle));

        // two tickets: the counter tells the form as the user lets it go
        SeekBar quantity = app.top().findViewById(ViewIds.input_form_slider);
        // setProgress alone leaves the form's count unchanged here, so the private listener's
        // onStopTrackingTouch is called as a release would. The 500 ms pause lets the price work
        // finish before settle. Two tickets at €1.70 give €3.40.
        quantity.setProgress(2);
        Field listener = SeekBar.class.getDeclaredField("mOnSeekBarChangeListener");
        listener.setAccessible(true);
        ((SeekBar.OnSeekBarChangeListener) listener.get(quantity)).onStopTrackingTouch(quantity);
        Thread.sleep(500);
        app.settle();
        assertEquals("€3.40", text(ViewIds.input_form_price));

        app.tap(app.top().findViewById(ViewIds.input_form_coupon_click));
        Dialog coupon = ShadowDialog.getLatestDialog();
        ((TextView) coupon.findViewById(ViewIds.import_input_editext)).setText("welcome10");
        // The coupon is confirmed with the dialog's positive button; €3.40 less 10 percent gives
        // €3.06.
        app.tap(((AlertDialog) coupon).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("€3.06", text(ViewIds.input_form_price));

        // and on to pay them by web page
        app.tap("Credit card");
        app.tap(app.top().findViewById(ViewIds.input_form_button));
        Intent page = app.outside.get(app.outside.size() - 1);
        assertTrue(page.getDataString().startsWith("http://pay.localhost/pay/web/"));
        // The page's last path segment is the transaction identifier that the return link names.
        paidAndBack(page.getData().getLastPathSegment(), "");
        assertEquals(StoreActivity.class, app.top().getClass());
        assertTrue(app.screen(), app.screen().contains("Urban ticket 75'"));
    }

    @Test
    public void keepsTheCardPaidByWebPageAndOffersItNextTime() {
        app.launch("dropticket://product/I-URBAN");
        app.tap("Buy");
        app.tap("Credit card");
        app.tap(app.top().findViewById(ViewIds.input_form_button));
        Intent page = app.outside.get(app.outside.size() - 1);
        // the card page sends back the card it kept
        paidAndBack(page.getData().getLastPathSegment(), "?walletid=W-1&maskedpan=****1111&cardtype=VISA&cardexpirydate=12/30");

        app.launch("dropticket://product/I-CARNET");
        app.tap("Buy");
        // The kept card is offered on the next purchase, shown by the card type and masked number
        // the return link carried.
        assertTrue(app.screen(), app.screen().contains("VISA ****1111"));
    }

    @Test
    public void refusesAnEmptyRequiredFieldAndAMalformedMail() {
        app.launch("dropticket://bundle/TRAINTICKET");
        app.tap("Buy");
        app.tap("Credit card");
        app.tap(app.top().findViewById(ViewIds.input_form_button));
        // Each refusal shows its error and keeps PaymentActivity on top, so nothing is sent
        // outside.
        assertEquals("E-mail for the tickets is required", text(ViewIds.input_form_error));
        assertEquals(PaymentActivity.class, app.top().getClass());
        assertEquals("name@example.com", ((TextView) app.top().findViewById(ViewIds.input_form_mail)).getHint().toString());

        fill(ViewIds.input_form_mail, "anna.rossi@");
        app.tap(app.top().findViewById(ViewIds.input_form_button));
        assertEquals("E-mail for the tickets is not valid", text(ViewIds.input_form_error));
        assertEquals(PaymentActivity.class, app.top().getClass());

        fill(ViewIds.input_form_mail, "anna.rossi@example.com");
        app.tap(app.top().findViewById(ViewIds.input_form_button));
        // the mail taken, the purchase goes on to the card page
        assertTrue(app.outside.get(app.outside.size() - 1).getDataString().startsWith("http://pay.localhost/pay/web/"));
    }

    @Test
    public void aCoachTicketByItsBundleLinkHasItsPrice() {
        app.launch("dropticket://bundle/BUSTICKET");
        app.tap("Buy");
        assertEquals("€8.00", text(ViewIds.input_form_price));
    }

    /**
     * The bank-app link goes outside, and its return link puts the carnet in the wallet.
     */
    @Test
    public void paysByBankAppAndTheTicketLandsInTheWallet() {
        app.launch("dropticket://product/I-CARNET");
        app.tap("Buy");
        app.tap("Bank app");
        app.tap(app.top().findViewById(ViewIds.input_form_button));
        Intent bank = app.outside.get(app.outside.size() - 1);
        assertTrue(bank.getDataString().startsWith("http://pay.localhost/pay/dpbank/"));

        paidAndBack(bank.getData().getLastPathSegment(), "");
        assertTrue(app.screen(), app.screen().contains("Carnet 10 rides"));
    }

    @Test
    public void paysByDropPayAndTheTicketLandsInTheWallet() throws Exception {
        app.launch("dropticket://product/I-URBAN");
        app.tap("Buy");
        app.tap("DropPay");
        app.tap(app.top().findViewById(ViewIds.input_form_button));
        // DropPay asks the user to confirm the request for the payment screen's transaction
        Fragment payment = ((FragmentActivity) app.top()).getSupportFragmentManager().getFragments().get(0);
        Field transaction = PaymentFragment.class.getDeclaredField("transaction");
        transaction.setAccessible(true);
        ShadowDropTicketJNIWrapper.markPaid(((DTTransactionDataView) transaction.get(payment)).getIdentifier());
        app.tap("Buy");
        assertEquals(StoreActivity.class, app.top().getClass());
        assertTrue(app.screen(), app.screen().contains("Urban ticket 75'"));
    }

    @Test
    public void paysBySmsAndTheTicketLandsInTheWallet() throws Exception {
        app.launch("dropticket://product/I-MONTHLY");
        app.tap("Buy");
        app.tap("SMS");
        app.tap(app.top().findViewById(ViewIds.input_form_button));
        assertEquals(PaymentWithSMSActivity.class, app.top().getClass());
        // The SMS text travels as the smsMessage extra of the screen's intent, while the number to
        // write to is shown on screen.
        String message = app.top().getIntent().getStringExtra("smsMessage");
        assertTrue(text(ViewIds.payment_with_sms_text).contains("4850000"));
        assertTrue(message.startsWith("CITYTICKET"));
        assertEquals("Change payment method", text(ViewIds.payment_with_sms_change_method_button));

        // an SMS app sends it, and the user comes back
        Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:4850000"));
        ResolveInfo smsApp = new ResolveInfo();
        smsApp.activityInfo = new ActivityInfo();
        smsApp.activityInfo.packageName = "sms.app";
        smsApp.activityInfo.name = "sms.app.Compose";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(sms, smsApp);
        app.tap("Send SMS");
        backFromOtherApp();
        // The transaction identifier is the message's last word, after its last space.
        ShadowDropTicketJNIWrapper.markPaid(message.substring(message.lastIndexOf(' ') + 1));
        app.tap("Confirm");
        assertEquals(StoreActivity.class, app.top().getClass());
        assertTrue(app.screen(), app.screen().contains("Monthly pass"));
    }

    @Test
    public void paysByDropPayAfterARefusedDropPay() throws Exception {
        launchInMilan();
        app.tap("Urban ticket 75'");
        app.tap("Buy");
        app.tap("DropPay");
        app.tap(app.top().findViewById(ViewIds.input_form_button));
        // Buy before the provider confirms: DropPay refuses, and the user backs out to the shop
        app.tap("Buy");
        app.top().onBackPressed();
        app.settle();
        app.top().onBackPressed();
        app.settle();

        app.tap("Carnet 10 rides");
        app.tap("Buy");
        app.tap("DropPay");
        app.tap(app.top().findViewById(ViewIds.input_form_button));
        Field transaction = PaymentFragment.class.getDeclaredField("transaction");
        transaction.setAccessible(true);
        // The second purchase makes its own transaction, read from the new payment fragment and
        // marked paid before Buy.
        ShadowDropTicketJNIWrapper.markPaid(((DTTransactionDataView) transaction.get(((FragmentActivity) app.top()).getSupportFragmentManager().getFragments().get(0))).getIdentifier());
        app.tap("Buy");
        assertEquals(StoreActivity.class, app.top().getClass());
        assertTrue(app.screen(), app.screen().contains("Carnet 10 rides"));
    }

    @Test
    public void paysByBankAppAfterChangingFromSms() {
        launchInMilan();
        app.tap("Urban ticket 75'");
        app.tap("Buy");
        app.tap("SMS");
        app.tap(app.top().findViewById(ViewIds.input_form_button));
        // Changing the method returns to the form, where the bank app can be chosen and submitted.
        app.tap("Change payment method");
        app.tap("Bank app");
        app.tap(app.top().findViewById(ViewIds.input_form_button));
        // Checked before reading the last entry, so an empty outside list fails with the screen
        // dump instead of an index error.
        assertFalse(app.screen(), app.outside.isEmpty());
        assertTrue(app.outside.get(app.outside.size() - 1).getDataString().startsWith("http://pay.localhost/pay/dpbank/"));
    }

    @Test
    public void aTrainTicketByItsBundleLinkHasItsPrice() {
        launchInMilan();
        app.launch("dropticket://bundle/TRAINTICKET");
        // The price shows the same on the detail footer and on the form.
        assertEquals("€13.00", text(ViewIds.shop_product_detail_footer));
        app.tap("Buy");
        assertEquals("€13.00", text(ViewIds.input_form_price));
    }

    @Test
    public void theKeywordResultsOnTheirOwnPageHaveTheKeywordAsTitle() throws Exception {
        launchInMilan();
        app.tap("Search");
        type("metro");
        pick((ListView) app.top().findViewById(ViewIds.search_service_list), "metro");
        app.tap("›");
        assertTrue(app.screen(), app.top().findViewById(ViewIds.shop_actionBar_title).isShown());
        assertEquals("metro", text(ViewIds.shop_actionBar_title));
    }

    /** Sets the quantity counter of the payment form, telling the form as the user starts moving it. */
    private void quantity(int value) throws Exception {
        SeekBar quantity = app.top().findViewById(ViewIds.input_form_slider);
        quantity.setProgress(value);
        Field listener = SeekBar.class.getDeclaredField("mOnSeekBarChangeListener");
        listener.setAccessible(true);
        ((SeekBar.OnSeekBarChangeListener) listener.get(quantity)).onStopTrackingTouch(quantity);
        Thread.sleep(500);
        app.settle();
    }

    /** The transaction of the payment screen on top. */
    private String paymentTransaction() throws ReflectiveOperationException {
        Field transaction = PaymentFragment.class.getDeclaredField("transaction");
        transaction.setAccessible(true);
        return ((DTTransactionDataView) transaction.get(((FragmentActivity) app.top()).getSupportFragmentManager().getFragments().get(0))).getIdentifier();
    }

    /** How many rows of the wallet on screen hold tickets of that name. */
    private int rowsOf(String name) {
        // Counts the wallet adapter's tickets whose name equals the one given; each ticket is its
        // own row, so two bought give two rows.
        ListView wallet = app.top().findViewById(ViewIds.wallet_list);
        int rows = 0;
        for (int i = 0; i < wallet.getAdapter().getCount(); i++) {
            if (name.equals(((DTTicketDataView) wallet.getAdapter().getItem(i)).getName())) rows++;
        }
        return rows;
    }

    /**
     * A refused Buy does not lose the transaction: once the provider confirms it, submitting the
     * form again and Buy issue both tickets.
     */
    @Test
    public void aDropPayConfirmedAfterARefusedBuyIssuesItsTicketsOnPayAgain() throws Exception {
        app.launch("dropticket://product/I-PARK");
        app.tap("Buy");
        quantity(2);
        app.tap("DropPay");
        app.tap(app.top().findViewById(ViewIds.input_form_button));
        // Buy before the provider confirms: refused, and the user closes the message
        app.tap("Buy");
        // Cancelling the refusal dialog keeps the payment screen and its transaction.
        ShadowDialog.getLatestDialog().cancel();
        app.settle();
        ShadowDropTicketJNIWrapper.markPaid(paymentTransaction());
        app.tap(app.top().findViewById(ViewIds.input_form_button));
        app.tap("Buy");
        assertEquals(StoreActivity.class, app.top().getClass());
        assertEquals(2, rowsOf("Parking credit"));
    }

    /**
     * The wallet is opened before the purchase; leaving it for the shop and opening it again makes
     * it poll, and the four carnets appear.
     */
    @Test
    public void fourCarnetsBoughtWithTheWalletOpenReachItByItsNextPoll() throws Exception {
        launchInMilan();
        app.tap("Wallet");
        app.launch("dropticket://product/I-CARNET");
        app.tap("Buy");
        quantity(4);
        app.tap("Bank app");
        app.tap(app.top().findViewById(ViewIds.input_form_button));
        paidAndBack(app.outside.get(app.outside.size() - 1).getData().getLastPathSegment(), "");
        // the wallet, left and opened again, polls its active tickets
        app.tap("Shop");
        app.tap("Wallet");
        assertEquals(4, rowsOf("Carnet 10 rides"));
    }

    @Test
    public void thePaymentFormAsksForPrivacyAndDataUseAndNotesTheSmsCharge() {
        app.launch("dropticket://product/I-URBAN");
        app.tap("Buy");
        app.tap("SMS");
        assertEquals("The amount is charged to your phone credit.", text(ViewIds.payment_footer));
        assertTrue(app.top().findViewById(ViewIds.corporate_data_not_accept_item).isShown());
        app.tap("I do not accept");
        app.tap(app.top().findViewById(ViewIds.input_form_button));
        assertEquals("Accept the privacy policy to continue", text(ViewIds.input_form_error));
        assertEquals(PaymentActivity.class, app.top().getClass());
    }

    @Test
    public void payingWithoutChoosingAMethodAsksForOne() {
        app.launch("dropticket://product/I-URBAN");
        app.tap("Buy");
        app.tap(app.top().findViewById(ViewIds.input_form_button));
        assertEquals("No payment method is available for this purchase.", text(ViewIds.input_form_error));
        assertEquals(PaymentActivity.class, app.top().getClass());
    }

    @Test
    public void withoutACityTheTitleTheArrowPointsAtAsksForOne() {
        app.launch(null);
        app.tap("Deny");
        app.tap("Allow");
        TextView title = app.top().findViewById(ViewIds.shop_actionBar_title);
        // String.valueOf turns a missing hint into text that fails the comparison, instead of a
        // null pointer.
        assertEquals("Choose a city", String.valueOf(title.getHint()));
        app.tap(title);
        assertEquals(CitySearchActivity.class, app.top().getClass());
    }

    /**
     * The confirmation covers the quantity paid for. Five chosen after two were confirmed are
     * refused as not authorised; back at two, the same confirmation issues them.
     */
    @Test
    public void aConfirmedPaymentDoesNotCoverMoreTicketsChosenAfterIt() throws Exception {
        app.launch("dropticket://product/I-PARK");
        app.tap("Buy");
        quantity(2);
        app.tap("DropPay");
        app.tap(app.top().findViewById(ViewIds.input_form_button));
        ShadowDropTicketJNIWrapper.markPaid(paymentTransaction());
        ShadowDialog.getLatestDialog().cancel();
        app.settle();
        // five chosen after the provider confirmed two wait for its confirmation again
        quantity(5);
        app.tap(app.top().findViewById(ViewIds.input_form_button));
        app.tap("Buy");
        assertEquals(PaymentActivity.class, app.top().getClass());
        assertTrue(app.screen().contains("payment not authorised"));
        // back to the two it confirmed, they are issued on it
        ShadowDialog.getLatestDialog().cancel();
        app.settle();
        quantity(2);
        app.tap(app.top().findViewById(ViewIds.input_form_button));
        app.tap("Buy");
        assertEquals(StoreActivity.class, app.top().getClass());
        assertEquals(2, rowsOf("Parking credit"));
    }

    /**
     * The return link issues nothing once the quantity changed after the confirmation. After the
     * four are confirmed, the app's next start and the wallet's poll bring all four.
     */
    @Test
    public void theBankAppsReturnLinkIssuesOnlyTheTicketsTheProviderConfirmed() throws Exception {
        launchInMilan();
        app.tap("Urban ticket 75'");
        app.tap("Buy");
        quantity(2);
        app.tap("Bank app");
        app.tap(app.top().findViewById(ViewIds.input_form_button));
        String transaction = paymentTransaction();
        ShadowDropTicketJNIWrapper.markPaid(transaction);
        // four chosen after the provider confirmed two: the return link issues none
        quantity(4);
        app.launch("dropticket://transaction/" + transaction);
        assertEquals(0, rowsOf("Urban ticket 75'"));
        // the provider confirms the four, and the app's next start imports them
        ShadowDropTicketJNIWrapper.markPaid(transaction);
        // Calling the application's onCreate again replays the app's start, which imports the
        // confirmed tickets before the next launch.
        RuntimeEnvironment.getApplication().onCreate();
        app.launch(null);
        app.tap("Wallet");
        // the first comes by the import, the others by the wallet's next poll
        app.tap("Shop");
        app.tap("Wallet");
        assertEquals(4, rowsOf("Urban ticket 75'"));
    }
}
