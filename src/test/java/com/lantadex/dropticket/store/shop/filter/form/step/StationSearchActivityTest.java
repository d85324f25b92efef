/*
 * Starts StationSearchActivity with an intent carrying an input that has three station options, a
 * hint and the group and input indices. It then checks that query text narrows the list and that
 * tapping a row finishes the activity with RESULT_OK, the chosen value and the same inputIndex.
 */
package com.lantadex.dropticket.store.shop.filter.form.step;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.lantadex.dtmodule.DTInputDataView;
import com.lantadex.dtmodule.DTOptionDataView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.res.ViewIds;
import start.Start;

/** Station search as a search cell opens it: the typed text narrows the stations, a tap returns the input. */
@RunWith(RobolectricTestRunner.class)
public class StationSearchActivityTest {

    private static DTOptionDataView station(String name) {
        DTOptionDataView option = new DTOptionDataView();
        // The value is the name's first two letters in upper case ("Arona" becomes "AR"), and
        // details holds the full name, which is what the list items equal.
        option.setValue(name.substring(0, 2).toUpperCase());
        option.setDetails(name);
        return option;
    }

    @Test
    public void narrowsStationsAndReturnsTheChosenOne() throws InterruptedException {
        DTInputDataView input = new DTInputDataView();
        input.setName("boardingStation");
        input.setOptions(new DTOptionDataView[] {station("Arona"), station("Milano"), station("Roma")});
        Intent intent = new Intent().putExtra("input", input).putExtra("hint", "From").putExtra("groupIndex", 0).putExtra("inputIndex", 1);
        StationSearchActivity search = Robolectric.buildActivity(StationSearchActivity.class, intent).setup().get();
        ListView list = search.findViewById(ViewIds.search_list);
        assertEquals(3, list.getAdapter().getCount());

        search.onQueryTextChange("ro");
        // the filter works on its own thread and publishes on the main one
        for (int i = 0; i < 100 && list.getAdapter().getCount() != 2; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Roma", list.getAdapter().getItem(0));
        assertEquals("Arona", list.getAdapter().getItem(1));

        new Start().tap(list.getChildAt(0));
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        Intent result = shadowOf(search).getResultIntent();
        // The returned input's value is the full name "Roma", not the two-letter option value.
        assertEquals("Roma", ((DTInputDataView) result.getSerializableExtra("input")).getValue());
        // The index from the starting intent comes back unchanged; -1 would mean the extra was
        // missing.
        assertEquals(1, result.getIntExtra("inputIndex", -1));
    }
}
