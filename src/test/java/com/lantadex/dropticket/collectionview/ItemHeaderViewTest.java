/*
 * Tests the swipeable row with one operation view behind it. Taps on the front count as primary, a
 * tap on the uncovered operation counts as secondary, and uncovering is reported through the
 * listener.
 */
package com.lantadex.dropticket.collectionview;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import start.Start;

@RunWith(RobolectricTestRunner.class)
public class ItemHeaderViewTest {
    @Test
    public void rowTapIsPrimaryOperationTapSecondaryAndUncoveringIsReported() {
        List<String> events = new ArrayList<>();
        ItemHeaderView row = new ItemHeaderView(RuntimeEnvironment.getApplication());
        TextView operation = new TextView(row.getContext());
        operation.setText("Delete");
        row.addOperationView(operation);
        row.setItemHeaderListener(new ItemHeaderView.HeaderListener() {
            @Override public void onPrimaryClick() { events.add("primary"); }
            @Override public void onSecondaryClick() { events.add("secondary"); }
            @Override public void onIndexChanged(int index) { events.add("index " + index); }
        });
        // The front view is taken as child 1, so the test relies on the operation view sitting
        // behind it at index 0.
        View front = row.getChildAt(1);
        Robolectric.buildActivity(AppCompatActivity.class).setup().get().setContentView(row);
        Start app = new Start();

        app.tap(front);
        // Uncovering the operation reports "index 1". settle lets the uncover finish before the
        // operation is tapped.
        row.setIndex(1);
        app.settle();
        app.tap(operation);
        // While the operation is uncovered, a tap on the row covers it instead of opening the row.
        app.tap(front);

        // The list of expected events has no "index 0", so covering the row by a tap adds no index
        // event. The next tap on the front then counts as primary again.
        app.tap(front);

        assertEquals(List.of("primary", "index 1", "secondary", "primary"), events);
    }
}
