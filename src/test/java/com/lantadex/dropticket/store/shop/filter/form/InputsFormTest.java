/*
 * Builds an InputsForm inside a bare AppCompatActivity under Robolectric, gives it one group of
 * three inputs, and drives it through its submit button and its picker cells. showStep runs before
 * each test and registers a listener whose only recording callback, onSelectionMade, stores the
 * map the form sends into the sent field, so a null sent means nothing was sent. submit taps the
 * button and returns the error text only while the error view is visible. The picker test builds
 * its own form from a container instead of a step, and pick sets the open dialog's wheels and
 * presses its OK button.
 */
package com.lantadex.dropticket.store.shop.filter.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.lantadex.dtmodule.DTContainerInputDataView;
import com.lantadex.dtmodule.DTGroupInputDataView;
import com.lantadex.dtmodule.DTInputDataView;
import com.lantadex.dtmodule.forms.DTInputsStepDataView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.HashMap;

import app.res.StyleResources;
import app.res.ViewIds;
import start.Start;

/** The rules an inputs step checks before it sends its values (required, mail format, phone number) and the picker cells. */
@RunWith(RobolectricTestRunner.class)
public class InputsFormTest {

    /** Taps as a finger does, on the test's own screen. */
    private final Start app = new Start();
    private InputsForm form;
    /**
     * Last map handed to onSelectionMade, and null until the form sends; JUnit builds a new test
     * instance for each test method, so every test starts with it null.
     */
    private HashMap sent;
    /**
     * Every callback but onSelectionMade ignores its arguments, and getActivity returns null, so
     * these tests observe the form only through sent and the views on screen.
     */
    private final InputsForm.InputsFormListener listener = new InputsForm.InputsFormListener() {
        @Override public void submitInputs(HashMap validatedData) { }
        @Override public void onInputChanged(String name, String value) { }
        @Override public AppCompatActivity getActivity() { return null; }
        @Override public void onOpenActivity(Intent intent) { }
        @Override public void onError(String error) { }
        @Override public void onSelectionMade(HashMap data) { sent = data; }
    };

    /**
     * Builds one editable input. details is the label the form's messages start with: the input
     * with details "Name" yields "Name is required" in the first test. A null regex sets no
     * pattern.
     */
    private static DTInputDataView input(String name, String type, String details, boolean required, String regex) {
        DTInputDataView input = new DTInputDataView();
        input.setName(name);
        input.setType(type);
        input.setDetails(details);
        input.setRequired(required);
        input.setRegex(regex);
        input.setEditable(true);
        return input;
    }

    /** The pattern the dt-lib stand-in's catalogue gives its e-mail inputs. */
    private static String mailPattern() throws Exception {
        // Reads the catalogue JSON from the classpath beside DTInputDataView and returns the regex
        // of the first input under vendors, then "CT", then inputs. If the resource is missing, in
        // is null and readAllBytes throws, so setup fails before any test runs; try-with-resources
        // closes the stream otherwise.
        try (InputStream in = DTInputDataView.class.getResourceAsStream("dt-lib-catalogue.json")) {
            JSONObject catalogue = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            return catalogue.getJSONObject("vendors").getJSONObject("CT").getJSONArray("inputs").getJSONObject(0).getString("regex");
        }
    }

    @Before
    public void showStep() throws Exception {
        DTGroupInputDataView group = new DTGroupInputDataView();
        // Only "name" is required. The mail input takes the catalogue's pattern, and the phone
        // input has no regex, so the phone check the tests see does not come from a pattern set
        // here.
        group.setInputs(Arrays.asList(input("name", "text", "Name", true, null),
                input("mail", "email", "E-mail", false, mailPattern()),
                input("phone", "phone", "Phone", false, null)));
        DTContainerInputDataView container = new DTContainerInputDataView();
        container.setGroups(Arrays.asList(group));
        DTInputsStepDataView step = new DTInputsStepDataView();
        step.setContainer(container);

        // The form becomes the activity's content before setListener and setData, and app.settle()
        // runs last, so the tests look up the views built from the step only after that.
        AppCompatActivity activity = screen();
        form = new InputsForm(activity);
        activity.setContentView(form);
        form.setListener(listener);
        form.setData(step);
        app.settle();
    }

    private static AppCompatActivity screen() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme goes on the activity before setup() drives it through onCreate, because a
        // theme set after views are inflated does not reach them.
        controller.get().setTheme(StyleResources.DropTicketTheme);
        return controller.setup().get();
    }

    /**
     * Sets the text directly rather than typing keys, so any listener the form runs on text
     * changes sees one whole change.
     */
    private void type(int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    private String submit() {
        app.tap(form.findViewById(ViewIds.input_form_button));
        TextView error = form.findViewById(ViewIds.input_form_error);
        // Returns null when the error view is hidden or gone, so assertNull(submit()) means the
        // form raised no error.
        return error.getVisibility() == TextView.VISIBLE ? error.getText().toString() : null;
    }

    /**
     * Checks run in order and stop at the first failure. With everything empty, the required name
     * fails. With a name and a mail that has no dot part, the mail fails. With a valid mail, the
     * two-digit phone "12" fails. sent stays null through all three, so no refused submit calls
     * onSelectionMade.
     */
    @Test
    public void refusesEmptyRequiredFieldBadMailAndBadPhone() {
        assertEquals("Name is required", submit());
        type(ViewIds.input_form_edit, "Ada");
        type(ViewIds.input_form_mail, "ada@example");
        assertEquals("E-mail is not valid", submit());
        type(ViewIds.input_form_mail, "ada@example.com");
        type(ViewIds.input_form_phone, "12");
        assertEquals("Phone is not valid", submit());
        assertNull(sent);
    }

    @Test
    public void sendsValuesWithPhoneInE164() {
        type(ViewIds.input_form_edit, "Ada");
        type(ViewIds.input_form_phone, "312 345 6789");
        assertNull(submit());
        assertEquals("Ada", sent.get("name"));
        assertEquals("+393123456789", sent.get("phone"));
        assertEquals("+39 312 345 6789", ((EditText) form.findViewById(ViewIds.input_form_phone)).getText().toString());
    }

    /** Presses OK on the picker dialog a date or time cell opened, after setting its wheels. */
    static void pick(Start app, AppCompatActivity activity, int year, int month, int day, int hour, int minute) {
        // Idles the main looper so the dialog fragment that the tap showed is attached before it
        // is looked up. Both the time cell and the date-time cell are expected to show their
        // dialog under the tag "DATE".
        shadowOf(Looper.getMainLooper()).idle();
        View picker = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DATE")).getView();
        List<View> views = new ArrayList<>();
        collect(picker, views);
        // Sets every DatePicker and TimePicker in the dialog's tree; a dialog without a DatePicker
        // just skips updateDate. The second loop taps the first Button whose text equals the
        // platform's OK string and returns. If no such button exists, nothing is pressed.
        for (View view : views) {
            if (view instanceof DatePicker) ((DatePicker) view).updateDate(year, month, day);
            if (view instanceof TimePicker) {
                ((TimePicker) view).setHour(hour);
                ((TimePicker) view).setMinute(minute);
            }
        }
        for (View view : views) {
            if (view instanceof Button && ((Button) view).getText().toString().equals(activity.getString(android.R.string.ok))) {
                app.tap(view);
                return;
            }
        }
    }

    /**
     * Depth-first walk that adds each view before its children, so pick sees the dialog's whole
     * tree in one flat list.
     */
    private static void collect(View root, List<View> into) {
        into.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) collect(((ViewGroup) root).getChildAt(i), into);
        }
    }

    /**
     * This test builds its own activity and form, and replaces the form that showStep set up.
     */
    @Test
    public void timeAndDateTimeComeFromThePicker() {
        AppCompatActivity activity = screen();
        DTGroupInputDataView group = new DTGroupInputDataView();
        group.setInputs(Arrays.asList(input("at", "time", "Time", true, null), input("when", "datetime", "Departure", true, null)));
        DTContainerInputDataView container = new DTContainerInputDataView();
        container.setGroups(Arrays.asList(group));
        form = new InputsForm(activity);
        activity.setContentView(form);
        form.setListener(listener);
        // The container goes in directly through setContainerData, with no DTInputsStepDataView
        // around it.
        form.setContainerData(container);
        app.settle();
        ViewGroup cells = form.findViewById(ViewIds.input_form_group_container);

        app.tap(cells.getChildAt(0).findViewById(ViewIds.input_form_date));
        // The date arguments are 0 because the expected text depends only on the hour and minute:
        // 9 and 5 become "09:05", each padded to two digits.
        pick(app, activity, 0, 0, 0, 9, 5);
        assertEquals("09:05", ((EditText) cells.getChildAt(0).findViewById(ViewIds.input_form_date)).getText().toString());

        // Taking next year keeps the chosen departure in the future whatever day the test runs.
        int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
        app.tap(cells.getChildAt(1).findViewById(ViewIds.input_form_date));
        pick(app, activity, year, Calendar.MARCH, 2, 18, 30);
        assertNull(submit());
        Calendar departure = Calendar.getInstance();
        // "when" is sent as a string of seconds since the epoch. Multiplying by 1000 gives
        // milliseconds, and Calendar reads them back in the default time zone, where year, March,
        // day 2 and 18:30 must match what was picked.
        departure.setTimeInMillis(Long.parseLong((String) sent.get("when")) * 1000);
        assertEquals(year, departure.get(Calendar.YEAR));
        assertEquals(Calendar.MARCH, departure.get(Calendar.MONTH));
        assertEquals(2, departure.get(Calendar.DAY_OF_MONTH));
        assertEquals(18, departure.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, departure.get(Calendar.MINUTE));
    }
}
