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
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.provider.FirebaseInitProvider;
import com.squareup.picasso.PicassoProvider;
import com.lantadex.dtmodule.DropTicket;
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
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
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

    private final Start app = new Start();

    @Before
    public void prepare() {
        RuntimeEnvironment.getApplication().getSharedPreferences("DROPTICKET_PREFERENCES", 0).edit()
                .putBoolean("SHARED_PREF_ONBOARDING", true).commit();
        // what the system does at the app's start before any screen: the manifest's providers run
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.lantadex.dropticket.firebaseinitprovider");
        Robolectric.setupContentProvider(PicassoProvider.class, "com.lantadex.dropticket.com.squareup.picasso");
    }

    @After
    public void dropSingletons() throws ReflectiveOperationException {
        for (Class<?> type : new Class<?>[] {DropTicket.class, TicketInputHistory.class, TicketRules.class, LocationHelper.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /** The device is in Milan, and the user lets the app know it. */
    private void deviceInMilan() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(45.4642);
        location.setLongitude(9.19);
        location.setAccuracy(10);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    private RecyclerView list() {
        return app.top().findViewById(ViewIds.shop_list);
    }

    private List<String> sections() {
        List<String> titles = new ArrayList<>();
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
        list().scrollToPosition(list().getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        app.settle();
    }

    /** The user answers the location request that is on screen. */
    private void answerLocationRequest(boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(app.top()).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        app.top().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        app.settle();
    }

    /** Types into the search field of the screen on top and waits for what the typing starts. */
    private void type(String query) throws InterruptedException {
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
            rows.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return rows;
    }

    /** Taps the row of the list showing the text. */
    private void pick(ListView list, String text) {
        int position = rows(list).indexOf(text);
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        app.settle();
    }

    private List<String> items(int section) {
        List<String> items = new ArrayList<>();
        for (DTItemDataView item : ((DTSectionDataView) ((ShopSectionAdapter) list().getAdapter()).getAllItemsSnapshot().get(section)).getItems()) {
            items.add(item.getShortDescription());
        }
        return items;
    }

    @Test
    public void browsesTheShopNearTheDevice() throws Exception {
        deviceInMilan();
        app.launch(null);
        assertEquals(List.of("City transport", "Parking", "Travel"), sections());
        assertEquals(List.of("Urban ticket 75'", "Carnet 10 rides"), items(0));
        assertTrue(app.screen().contains("unit1item_price: €1.70"));

        // the loading row at the end asks for the next page
        scrollToEnd();
        assertEquals(List.of("City transport", "Parking", "Travel", "Passes"), sections());

        // pull to refresh loads the first page again
        SwipeRefreshLayout refresh = app.top().findViewById(ViewIds.refresh_layout);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        app.settle();
        assertEquals(List.of("City transport", "Parking", "Travel"), sections());
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void withoutPositionOrProductsTheShopSaysSo() {
        app.launch(null);
        answerLocationRequest(false);
        assertEquals("No city selected", text(ViewIds.emptydata_title));
        assertEquals("Choose a city to see the tickets and services you can buy there.", text(ViewIds.emptydata_subtitle));
        assertTrue(app.top().findViewById(ViewIds.shop_hint_arrow).isShown());
        assertTrue(sections().isEmpty());

        // Rome's saved, parking is sold only in Milan
        TicketRules.saveCity(new RangeEntry("Roma", "Lazio", 41.9028, 12.4964));
        app.launch("dropticket://page/P-CP");
        assertEquals(ShopActivity.class, app.top().getClass());
        assertEquals("No products available", text(ViewIds.emptydata_title));
        assertTrue(sections().isEmpty());
    }

    @Test
    public void picksACityAndBrowsesItsShop() throws Exception {
        app.launch(null);
        answerLocationRequest(false);
        // the empty title the arrow points at
        ((View) app.top().findViewById(ViewIds.shop_actionBar_title).getParent()).performClick();
        app.settle();
        assertEquals(CitySearchActivity.class, app.top().getClass());
        ListView cities = app.top().findViewById(ViewIds.search_list);
        assertEquals(List.of("Current location", "Roma, Lazio", "Milano, Lombardia", "Torino, Piemonte", "Napoli, Campania", "Bologna, Emilia-Romagna"), rows(cities));

        // the last city of the list is found too
        type("bol");
        assertEquals(List.of("Bologna, Emilia-Romagna"), rows(cities));
        pick(cities, "Bologna, Emilia-Romagna");
        assertEquals(StoreActivity.class, app.top().getClass());
        assertEquals("Bologna", text(ViewIds.shop_actionBar_title));
        assertEquals("Bologna", TicketRules.getSavedCity().getName());
        assertEquals(List.of("Travel", "Passes"), sections());
    }

    @Test
    public void searchesByKeyword() throws Exception {
        deviceInMilan();
        app.launch(null);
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
        assertEquals(List.of("Urban ticket 75'", "Carnet 10 rides", "Urban ticket 75' (north)"), items(0));
    }

    @Test
    public void opensSectionsPagesServicesAndProductsAlsoByLink() {
        deviceInMilan();
        app.launch(null);
        app.tap("›");
        assertEquals(ShopActivity.class, app.top().getClass());
        assertEquals("City transport", text(ViewIds.shop_actionBar_title));
        assertEquals(List.of("Urban ticket 75'", "Carnet 10 rides"), items(0));

        app.tap("Urban ticket 75'");
        assertEquals(ShopProductDetailActivity.class, app.top().getClass());
        assertEquals("Urban ticket 75'", text(ViewIds.shop_product_toolbar_title));
        assertEquals("€1.70", text(ViewIds.shop_product_detail_footer));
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
}
