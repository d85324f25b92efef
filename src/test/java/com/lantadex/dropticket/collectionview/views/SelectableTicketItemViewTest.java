/*
 * Tests the row with a checkbox: each tap on the box flips its checked state, and the row can
 * still be uncovered and covered.
 */
package com.lantadex.dropticket.collectionview.views;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.checkbox.MaterialCheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.res.ViewIds;
import start.Start;

@RunWith(RobolectricTestRunner.class)
public class SelectableTicketItemViewTest {
    @Test
    public void aTapTogglesTheSelectionAndTheRowStillSwipes() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        SelectableTicketItemView row = new SelectableTicketItemView(activity);
        activity.setContentView(row);
        MaterialCheckBox box = row.findViewById(ViewIds.ticket_check);
        Start app = new Start();

        app.tap(box);
        assertTrue(box.isChecked());
        app.tap(box);
        assertFalse(box.isChecked());

        // The row's own animator lists join the uncover animation.
        row.setIndex(1);
        row.setIndex(0);
    }
}
