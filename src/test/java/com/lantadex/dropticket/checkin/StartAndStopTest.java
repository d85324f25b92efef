/*
 * Robolectric tests of the parking screen opened from the wallet's "Start parking" action, driven
 * through a shared Start driver that launches the app, taps by visible text and dumps the screen
 * as text. Each test sets a named plate and the device location, imports a parking ticket, opens
 * the wallet and starts parking. It then waits until the zone lookup fills the zone label, acts on
 * the map, the zone list, the address search or the plate, and checks which screen is on top. The
 * @Before method runs first in every test, and the helpers poll, move the map or search the view
 * tree.
 */
package com.lantadex.dropticket.checkin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.lantadex.dropticket.store.StoreActivity;
import com.lantadex.dtmodule.DropTicket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import app.res.ViewIds;
import start.Start;

/**
 * Parking from the wallet's "startAndStop" action: zones at the map's camera, the plate, the spot
 * number, and the check-in the wallet performs with what the screen returns.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAndStopTest {

    /**
     * JUnit builds a new test instance for each test method, so each test drives its own Start.
     */
    private final Start start = new Start();

    @Before
    public void openWallet() {
        Application app = RuntimeEnvironment.getApplication();
        // Both location permissions are granted before the launch, so the location prompts do not
        // come up during the tests.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // A null link launches the app the way the launcher does.
        start.launch(null);
        start.tap("Skip");
        // the shop asks for the location in the background too, then for notifications
        start.tap("Not now");
        start.tap("Allow");
    }

    /** Lets the zone lookup's 1 s timer fire and its answer arrive. */
    void await(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 100 times with 50 ms of real sleep, about 5 s, and settles the app after
        // each sleep so posted work and timers can run. It stops as soon as the condition holds.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            start.settle();
        }
        // If the condition never held, the failure message is the dumped screen.
        assertTrue(start.screen(), condition.getAsBoolean());
    }

    String zoneTitle() {
        // Reads the label of the zone spinner on the top activity; the zone tests compare against
        // it.
        return ((TextView) start.top().findViewById(ViewIds.input_form_spinner_label)).getText().toString();
    }

    StartAndStopFragment screen() {
        // The casts need the top activity to be a StartAndStopActivity; on any other screen they
        // throw ClassCastException.
        return (StartAndStopFragment) ((StartAndStopActivity) start.top()).getSupportFragmentManager().findFragmentById(ViewIds.start_and_stop_fragment);
    }

    /** Moves the map's camera to a point and lifts the finger, as a drag on the map ends. */
    void dropPinAt(double latitude, double longitude) {
        StartAndStopFragment fragment = screen();
        // Zoom 19 is used each time, so only the camera's target changes between calls.
        fragment.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 19));
        // Only an ACTION_UP is dispatched, at (10, 10) with both times 0. No ACTION_DOWN comes
        // first, so the view has to react to the lift by itself.
        start.top().findViewById(ViewIds.start_and_stop_geo_click).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    @Test
    public void startsParkingAtTheZoneUnderThePin() throws InterruptedException {
        DropTicket.getInstance().setPlate("Car", "AB123CD");
        // Set before the screen opens, so the first lookup uses this point and gives "Blue zone
        // Centre".
        Start.location(45.465, 9.19);
        DropTicket.getInstance().importTicket("PARK-1", null);
        start.tap("Wallet");
        start.tap("Start parking");

        await(() -> "Blue zone Centre".equals(zoneTitle()));
        assertTrue(start.screen(), start.screen().contains("#start_and_stop_my_position: Your position"));
        // The action bar shows the plate's name ("Car"), not its number.
        assertEquals("Car", ((TextView) start.top().findViewById(ViewIds.start_and_stop_actionBar_plate)).getText().toString());

        // no zone where the pin drops shows so
        dropPinAt(45.0, 9.0);
        await(() -> "No parking zone".equals(zoneTitle()));

        // A point about 0.0005 degrees from the start point falls back in the same zone.
        dropPinAt(45.4655, 9.1905);
        await(() -> "Blue zone Centre".equals(zoneTitle()));
        start.tap("Parking");

        // the wallet started the session with the zone and the plate
        assertTrue(start.screen(), start.top() instanceof StoreActivity && start.screen().contains("#ticket_action: Stop"));
    }

    @Test
    public void picksAZoneFromTheListMarksItFavouriteAndGivesTheSpotNumber() throws InterruptedException {
        DropTicket.getInstance().setPlate("Van", "XY987ZW");
        Start.location(45.484, 9.2);
        DropTicket.getInstance().importTicket("PARK-2", null);
        start.tap("Wallet");
        start.tap("Start parking");
        // At 45.484, 9.2 the lookup gives the "Station" zone.
        await(() -> "Station".equals(zoneTitle()));

        // Tapping the zone label opens the zone list. Tapping "Station" there returns to the
        // parking screen with that zone kept.
        start.tap("Station");
        assertTrue(start.top() instanceof ParkingZoneSelectorActivity);
        start.tap("Station");
        assertEquals("Station", zoneTitle());

        View star = start.top().findViewById(ViewIds.input_form_favorite_button);
        start.tap(star);
        // The star's tag turns TRUE once the zone is marked favourite.
        assertEquals(Boolean.TRUE, star.getTag());

        // the zone needs a spot number: the dialog asks for it before the screen returns
        start.tap("Parking");
        // The spot-number dialog is the latest dialog shown. Its first EditText takes "12", and OK
        // completes the check-in.
        Dialog spot = ShadowDialog.getLatestDialog();
        EditText field = find(spot.getWindow().getDecorView(), EditText.class);
        field.setText("12");
        start.tap("OK");
        assertTrue(start.screen(), start.top() instanceof StoreActivity && start.screen().contains("#ticket_action: Stop"));
    }

    /**
     * The PlacesGeocoder class stands in as a shadow for this test only.
     */
    @Test
    @Config(shadows = PlacesGeocoder.class)
    public void searchesAnAddressAndKeepsItAmongTheRecentOnes() throws InterruptedException {
        DropTicket.getInstance().setPlate("Car", "AB123CD");
        Start.location(45.0, 9.0);
        DropTicket.getInstance().importTicket("PARK-3", null);
        start.tap("Wallet");
        start.tap("Start parking");
        // 45.0, 9.0 has no zone, so the test starts from "No parking zone".
        await(() -> "No parking zone".equals(zoneTitle()));

        // The menu item holds the SearchView, and tapping the toolbar's search view expands it
        // first.
        MenuItem item = ((Toolbar) start.top().findViewById(ViewIds.start_and_stop_toolbar)).getMenu().findItem(ViewIds.search);
        start.tap(start.top().findViewById(ViewIds.search));
        SearchView search = (SearchView) item.getActionView();
        search.setQuery("via roma", false);
        // the screen asks the address service, which the host runs
        Intent asked = null;
        // Polls for at most 100 rounds of 20 ms. Robolectric records a started service but does
        // not run it, so the test fetches the Intent and then runs it itself.
        for (int i = 0; i < 100 && asked == null; i++) {
            Thread.sleep(20);
            asked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        assertEquals(FetchAddressIntentService.class.getName(), asked.getComponent().getClassName());
        // Builds the service with the recorded Intent and calls onHandleIntent on the test thread.
        // settle then delivers the result to the screen.
        Robolectric.buildService(FetchAddressIntentService.class, asked).create().get().onHandleIntent(asked);
        start.settle();
        // The list shows "Via Roma 1, Milano" and no entry containing "Duca".
        assertTrue(start.screen(), start.screen().contains("#address_text: Via Roma 1, Milano") && !start.screen().contains("Duca"));

        // Picking the address moves the lookup there, and the zone becomes "Blue zone Centre".
        start.tap("Via Roma 1, Milano");
        await(() -> "Blue zone Centre".equals(zoneTitle()));

        // opening the search again shows it among the recent ones
        start.tap(start.top().findViewById(ViewIds.start_and_stop_search));
        assertTrue(start.screen(), start.screen().contains("#address_text: Via Roma 1, Milano"));
    }

    @Test
    public void aPlateOfAnotherFormatIsQuestioned() throws InterruptedException {
        // "ZZ1234" has six characters, while the other tests use plates such as "AB123CD".
        DropTicket.getInstance().setPlate("Old", "ZZ1234");
        Start.location(45.465, 9.19);
        DropTicket.getInstance().importTicket("PARK-4", null);
        start.tap("Wallet");
        start.tap("Start parking");
        await(() -> "Blue zone Centre".equals(zoneTitle()));

        start.tap("Parking");
        // The check stops the check-in: the "Check the plate" question shows, and the parking
        // screen stays on top.
        assertTrue(start.screen(), start.screen().contains("Check the plate") && start.top() instanceof StartAndStopActivity);
        // "Edit" leads to the list of plates.
        start.tap("Edit");
        assertTrue(start.top() instanceof MyPlatesActivity);
    }

    /**
     * Depth-first search that checks the view itself first and then each child in order. It
     * returns the first view of the type it finds, or null if the tree has none.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
