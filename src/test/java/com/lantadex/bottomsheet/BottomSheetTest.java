/*
 * Builds a two-item BottomSheet on a set-up AppCompatActivity and taps the item with id 101
 * through the Start helper. It checks that the click listener and the menu-item listener each got
 * 101 once and that the sheet closed.
 */
package com.lantadex.bottomsheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import start.Start;

@RunWith(RobolectricTestRunner.class)
public class BottomSheetTest {
    @Test
    public void aTapReportsTheItemsIdAndCloses() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        List<Integer> clicked = new ArrayList<>();
        List<Integer> menuClicked = new ArrayList<>();
        BottomSheet sheet = new BottomSheet.BottomSheetBuilder(activity)
                .setTitle("Ticket")
                .addItem(100, null, "Delete")
                .addItem(101, null, "Transfer")
                .setOnClickListener((dialog, which) -> clicked.add(which))
                .setOnMenuItemClickListener(item -> menuClicked.add(item.getItemId()))
                .show();

        // Each item's id is also its row's view id, so findViewById(101) finds the row to tap.
        new Start().tap(sheet.findViewById(101));

        // which is the item's id 101, not its position 1.
        assertEquals(List.of(101), clicked);
        assertEquals(List.of(101), menuClicked);
        assertFalse(sheet.isShowing());
    }
}
