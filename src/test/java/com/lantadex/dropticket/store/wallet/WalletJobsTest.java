package com.lantadex.dropticket.store.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lantadex.dropticket.store.wallet.car.CarFinderActivity;
import com.lantadex.dropticket.store.wallet.merge.MergeableTicketsActivity;
import com.lantadex.dropticket.store.wallet.parking.ShowParkingsActivity;
import com.lantadex.dropticket.store.wallet.transfer.TransferActivity;
import com.lantadex.dtmodule.DTTicketDataView;
import com.lantadex.dtmodule.DropTicket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.res.ViewIds;

/**
 * The wallet's operation screens, opened with the extras the wallet gives them, on tickets
 * imported into the wallet's store.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest {

    private final List<DTTicketDataView> imported = new ArrayList<>();

    @Before
    public void startSession() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // the imports the wallet hears of
        DropTicket.getInstance().registerPassbookListener((DropTicket.PassbookListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {DropTicket.PassbookListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onImportTicketBundle")) imported.add((DTTicketDataView) args[1]);
                    return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? 0 : null;
                }));
    }

    @After
    public void dropSingleton() throws ReflectiveOperationException {
        Field instance = DropTicket.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void transferShowsTheCodeAndGivesOkOnLeaving() {
        DTTicketDataView urban = importCode("URBAN-1");
        Activity transfer = open(TransferActivity.class, new Intent().putExtra("bundleId", urban.getIdentifier()));
        String code = ((TextView) transfer.findViewById(ViewIds.transfer_code)).getText().toString();
        assertTrue(code.matches("\\d{8}"));
        transfer.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(transfer).getResultCode());

        // the same code while the ticket waits for its transfer
        Activity again = open(TransferActivity.class, new Intent().putExtra("bundleId", urban.getIdentifier()));
        assertEquals(code, ((TextView) again.findViewById(ViewIds.transfer_code)).getText().toString());
    }

    @Test
    public void mergesTheCheckedCarnetsIntoTheTicket() {
        DTTicketDataView main = importCode("PARK-1");
        importCode("PARK-2");
        importCode("URBAN-1");
        Activity merge = open(MergeableTicketsActivity.class, new Intent().putExtra("ticket", main));
        ListView list = merge.findViewById(ViewIds.mergeable_list);
        assertEquals(1, list.getCount());
        list.setItemChecked(0, true);
        merge.findViewById(ViewIds.mergeable_fab).performClick();
        idle();
        assertEquals(Activity.RESULT_OK, shadowOf(merge).getResultCode());
        assertEquals("Parking credit", shadowOf(merge).getResultIntent().getStringExtra("ticketInfo"));
    }

    @Test
    public void listsParkingSessionsAPageAtATime() {
        DTTicketDataView park = importCode("PARK-1");
        for (int i = 0; i < 11; i++) {
            park(park);
            DropTicket.getInstance().performActionOnTicket(park.getIdentifier(), park.getIdentifier() + "-stop", "stop", null, null);
        }
        idle();
        Activity parkings = open(ShowParkingsActivity.class, new Intent().putExtra("ticketId", park.getIdentifier()));
        ListView list = parkings.findViewById(ViewIds.parkings_list);
        assertEquals(10, list.getCount());
        list.setSelection(9);
        layout(parkings.getWindow().getDecorView());
        idle();
        assertEquals(11, list.getCount());
    }

    @Test
    public void carFinderShowsThePointItIsGiven() {
        Activity finder = open(CarFinderActivity.class, new Intent().putExtra("latitude", "45.465").putExtra("longitude", "9.19"));
        assertEquals("45.465000,9.190000", ((TextView) finder.findViewById(ViewIds.car_finder_map)).getText().toString());
        finder.findViewById(ViewIds.car_finder_navigate).performClick();
        assertEquals("geo:45.465000,9.190000?q=45.465000,9.190000", shadowOf(finder).getNextStartedActivity().getDataString());
    }

    /** Starts a parking session as the start-and-stop screen does. */
    private static void park(DTTicketDataView park) {
        HashMap<String, String> session = new HashMap<>();
        session.put("plate", "AB123CD");
        session.put("trackCode", "Z-CENTRE");
        session.put("latitude", "45.465");
        session.put("longitude", "9.19");
        DropTicket.getInstance().performActionOnTicket(park.getIdentifier(), "cp-start", "startAndStop", null, session);
    }

    private DTTicketDataView importCode(String code) {
        DropTicket.getInstance().importTicket(code, null);
        idle();
        return imported.get(imported.size() - 1);
    }

    private static <T extends Activity> T open(Class<T> type, Intent extras) {
        T activity = Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type).putExtras(extras)).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }
}
