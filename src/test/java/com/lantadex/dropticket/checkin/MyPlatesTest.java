package com.lantadex.dropticket.checkin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lantadex.dtmodule.DropTicket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.res.ViewIds;
import start.Start;

/** The plates screen as parking opens it when no favourite plate is saved yet. */
@RunWith(RobolectricTestRunner.class)
public class MyPlatesTest {

    private final Start start = new Start();

    private static void edits(View view, List<EditText> found) {
        if (view instanceof EditText) found.add((EditText) view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) edits(((ViewGroup) view).getChildAt(i), found);
    }

    /** Types the name and the number into the plate dialog on screen. */
    private static void type(String name, String number) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<EditText> fields = new ArrayList<>();
        edits(dialog.getWindow().getDecorView(), fields);
        assertEquals("Name", String.valueOf(fields.get(0).getHint()));
        assertEquals("Plate number", String.valueOf(fields.get(1).getHint()));
        fields.get(0).setText(name);
        fields.get(1).setText(number);
    }

    /** Long-presses the row of the plate with a finger, for its sheet of options. */
    private void options(String name) {
        View row = start.top().findViewById(ViewIds.my_plates_list);
        ViewGroup list = (ViewGroup) row;
        for (int i = 0; i < list.getChildCount(); i++) {
            View cell = list.getChildAt(i).findViewById(ViewIds.plate_cell_view);
            if (name.contentEquals(((TextView) cell.findViewById(ViewIds.plate_name)).getText())) start.longPress(cell);
        }
    }

    @Test
    public void addsEditsDeletesAndChoosesThePlate() {
        start.launch(null);
        start.tap("Skip");
        // the shop asks for the device's place, then for notifications
        start.tap("Deny");
        start.tap("Allow");
        DropTicket.getInstance().importTicket("PARK-1", null);
        start.tap("Wallet");
        start.tap("Start parking");
        assertTrue(start.top() instanceof MyPlatesActivity);

        // empty fields are refused, the dialog stays
        start.tap("Add");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        type("Car", "AB123CD");
        start.tap("Add");
        start.tap("Add");
        type("Van", "XY987ZW");
        start.tap("Add");
        assertTrue(start.screen().contains("#plate_name: Van"));

        // the finger lifts without choosing the plate
        options("Van");
        assertTrue(start.top() instanceof MyPlatesActivity);
        start.tap("Delete plate");
        assertFalse(start.screen().contains("#plate_name: Van"));
        // the undo offer shows shortly after
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(start.screen(), start.screen().contains("Van deleted"));

        // the row's More shows the options by a tap
        start.tap("More");
        start.tap("Edit plate");
        type("My car", "AB123CD");
        start.tap("Edit");
        assertTrue(start.screen(), start.screen().contains("#plate_name: My car"));

        // choosing it as the favourite goes back to parking, which shows it
        start.tap("My car");
        assertTrue(start.top() instanceof StartAndStopActivity);
        assertEquals("My car", ((TextView) start.top().findViewById(ViewIds.start_and_stop_actionBar_plate)).getText().toString());
    }
}
