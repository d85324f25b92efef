package com.lantadex.dropticket.collectionview;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ItemHeaderViewTest {
    @Test
    public void rowTapIsPrimaryOperationTapSecondaryAndSwipesReportTheIndex() {
        List<String> events = new ArrayList<>();
        ItemHeaderView row = new ItemHeaderView(RuntimeEnvironment.getApplication());
        TextView operation = new TextView(row.getContext());
        row.addOperationView(operation);
        row.setItemHeaderListener(new ItemHeaderView.HeaderListener() {
            @Override public void onPrimaryClick() { events.add("primary"); }
            @Override public void onSecondaryClick() { events.add("secondary"); }
            @Override public void onIndexChanged(int index) { events.add("index " + index); }
        });
        View front = row.getChildAt(1);

        front.performClick();
        operation.performClick();
        row.setIndex(1);
        // While the operation is uncovered, a tap on the row covers it instead of opening the row.
        front.performClick();

        assertEquals(List.of("primary", "secondary", "index 1", "index 0"), events);
    }
}
