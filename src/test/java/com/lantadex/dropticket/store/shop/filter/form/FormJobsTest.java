package com.lantadex.dropticket.store.shop.filter.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.appyvet.materialrangebar.RangeBar;

import com.lantadex.dropticket.store.StoreActivity;
import com.lantadex.dropticket.store.shop.ShopActivity;
import com.lantadex.dropticket.store.shop.ShopProductDetailActivity;
import com.lantadex.dropticket.store.shop.filter.FilterActivity;
import com.lantadex.dropticket.store.shop.filter.form.step.PassengersStepConfigureActivity;
import com.lantadex.dropticket.store.shop.filter.form.step.SolutionStepConfigureActivity;
import com.lantadex.dropticket.store.shop.filter.form.step.StationSearchActivity;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lantadex.dropticket.store.shop.filter.form.step.SolutionsStepFilterActivity;
import com.lantadex.dropticket.store.shop.filter.form.step.SolutionsStepForm;
import com.lantadex.dtmodule.DTActionDataView;
import com.lantadex.dtmodule.DTContainerInputDataView;
import com.lantadex.dtmodule.DTTicketDataView;
import com.lantadex.dtmodule.DTGroupInputDataView;
import com.lantadex.dtmodule.DTInputDataView;
import com.lantadex.dtmodule.DTOptionDataView;
import com.lantadex.dtmodule.DropTicket;
import com.lantadex.dtmodule.forms.DTProductsStepDataView;
import com.lantadex.dtmodule.forms.DTSolutionDataView;
import com.lantadex.dtmodule.forms.DTSolutionsStepDataView;
import com.lantadex.dtmodule.forms.DTStepDataView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import app.res.ViewIds;
import start.Start;

/** Booking forms as the shop opens them (FormActivity with the form's id), step by step on the dt-lib stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FormJobsTest {

    private final Start app = new Start();

    @Before
    public void skipOnboarding() {
        RuntimeEnvironment.getApplication().getSharedPreferences("DROPTICKET_PREFERENCES", 0).edit().putBoolean("SHARED_PREF_ONBOARDING", true).commit();
    }

    @After
    public void dropSingleton() throws ReflectiveOperationException {
        Field instance = DropTicket.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** The form as its link opens it from the app's start. */
    private FormActivity openForm(String identifier) {
        app.launch("dropticket://form/" + identifier);
        return (FormActivity) app.top();
    }

    /** The screen a tap opened, of the given type. */
    private <T extends Activity> T opened(Class<T> type) {
        assertEquals(type, app.top().getClass());
        return type.cast(app.top());
    }

    private static String title(Activity form) {
        return ((TextView) form.findViewById(ViewIds.form_toolbar_title)).getText().toString();
    }

    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the select cell at the given position of the inputs step and picks an option. */
    private void select(Activity form, int cell, int option) {
        select(((ViewGroup) form.findViewById(ViewIds.input_form_group_container)).getChildAt(cell), option);
    }

    private void select(View cell, int option) {
        app.tap(cell.findViewById(ViewIds.input_form_select));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        app.tap(row(find(popup.getContentView(), ListView.class), option));
    }

    /** The row of the list at that position, scrolled into the list. */
    private View row(ListView list, int position) {
        list.setSelection(position);
        app.settle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static String error(Activity form) {
        TextView error = form.findViewById(ViewIds.input_form_error);
        return error.getVisibility() == View.VISIBLE ? error.getText().toString() : null;
    }

    /** The cell of an inputs step at its group and position. */
    private static View cell(Activity form, int group, int position) {
        ViewGroup groups = (ViewGroup) ((ViewGroup) form.findViewById(ViewIds.input_form_adapter)).getChildAt(0);
        return ((ViewGroup) groups.getChildAt(group).findViewById(ViewIds.input_form_group_container)).getChildAt(position);
    }

    /** Taps a station cell of the train form and picks the station on the search screen it opens. */
    private void station(Activity form, int position, String name) {
        app.tap(cell(form, 0, position).findViewById(ViewIds.input_form_search));
        opened(StationSearchActivity.class);
        app.tap(name);
        assertEquals(form, app.top());
    }

    /** The train form's first step: from, to, date and passengers; the stations are required. */
    private FormActivity searchTrains(String to) {
        FormActivity inputs = openForm("TRAIN");
        assertEquals("Regional trains", title(inputs));
        // the date the form starts with (today) shows in its field
        long today = System.currentTimeMillis() - System.currentTimeMillis() % 86400000;
        assertEquals(new SimpleDateFormat("EEEE d MMMM yyyy", Locale.getDefault()).format(new Date(today)), ((TextView) inputs.findViewById(ViewIds.input_form_date)).getText().toString());
        station(inputs, 0, "Milano Centrale");
        app.tap(inputs.findViewById(ViewIds.input_form_button));
        assertEquals("To is required", error(inputs));
        station(inputs, 1, to);
        app.tap(inputs.findViewById(ViewIds.input_form_button));
        return opened(FormActivity.class);
    }

    private static void typeAll(View root, String... texts) {
        List<EditText> fields = new ArrayList<>();
        collect(root, EditText.class, fields);
        for (int i = 0; i < texts.length; i++) {
            fields.get(i).setText(texts[i]);
        }
    }

    private static <T extends View> void collect(View root, Class<T> type, List<T> into) {
        if (type.isInstance(root)) into.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                collect(((ViewGroup) root).getChildAt(i), type, into);
            }
        }
    }

    @Test
    public void trainBookingFromSearchToPurchase() {
        FormActivity solutions = searchTrains("Torino Porta Nuova");
        assertEquals("Milano Centrale - Torino Porta Nuova", title(solutions));

        // the list asks the next page (forms.updatestep) when its end shows
        RecyclerView list = solutions.findViewById(ViewIds.solutions_step_list);
        assertEquals(6, list.getAdapter().getItemCount());
        assertEquals(17, loadAll(list));

        // the 07:00 train
        app.tap(holder(list, 1));
        FormActivity solution = opened(FormActivity.class);
        assertEquals(DTStepDataView.SOLUTION_STEP, ((DTStepDataView) solution.getIntent().getSerializableExtra("step")).getType());

        // first class with free changes for the segment
        ViewGroup segments = solution.findViewById(ViewIds.solution_detail_container);
        app.tap(segments.getChildAt(0));
        ListView offers = opened(SolutionStepConfigureActivity.class).findViewById(ViewIds.solution_step_configure_list);
        app.tap(row(offers, 2).findViewById(ViewIds.offer_check));
        app.tap(row(offers, 5).findViewById(ViewIds.offer_check));
        app.tap(app.top().findViewById(ViewIds.solution_step_configure_fab));
        assertEquals(solution, app.top());
        assertEquals("22.50€", ((TextView) solution.findViewById(ViewIds.solution_step_price)).getText().toString());
        app.tap(solution.findViewById(ViewIds.solution_step_fab));

        // the adult's name is asked before the form completes
        FormActivity passengers = opened(FormActivity.class);
        app.tap(passengers.findViewById(ViewIds.passengers_step_fab));
        Activity passenger = opened(PassengersStepConfigureActivity.class);
        typeAll(passenger.findViewById(ViewIds.passengers_step_configure_input_form), "Ada", "Lovelace");
        app.tap(passenger.findViewById(ViewIds.input_form_button));
        assertEquals("Ada Lovelace", ((TextView) passengers.findViewById(ViewIds.trenitalia_passenger)).getText().toString());
        app.tap(passengers.findViewById(ViewIds.passengers_step_fab));

        // the completed form goes on to the purchase of its product
        Intent buy = opened(ShopProductDetailActivity.class).getIntent();
        assertEquals("form", buy.getStringExtra("key"));
        assertNotNull(buy.getStringExtra("form"));
    }

    /** The row of the solutions at that position, scrolled into the list. */
    private View holder(RecyclerView list, int position) {
        list.scrollToPosition(position);
        app.settle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void solutionsSayWhereTheirTrainsChange() throws ReflectiveOperationException {
        RecyclerView list = searchTrains("Venezia S. Lucia").findViewById(ViewIds.solutions_step_list);
        assertEquals("Change at Bologna Centrale", ((TextView) holder(list, 1).findViewById(ViewIds.solutions_info)).getText().toString());
        // the closed list no longer listens to the forms
        app.top().onBackPressed();
        app.settle();
        Field listeners = DropTicket.class.getDeclaredField("formsListeners");
        listeners.setAccessible(true);
        for (Object listener : (List<?>) listeners.get(DropTicket.getInstance())) assertFalse(listener instanceof SolutionsStepForm);
    }

    @Test
    public void everyKindOfCellIsFilledFromTheTrainForm() {
        FormActivity inputs = openForm("TRAIN");
        app.tap(inputs.findViewById(ViewIds.input_form_button));
        assertEquals("From is required", error(inputs));
        // the stations picked on the search screen, then swapped: from Turin to Milan
        station(inputs, 0, "Milano Centrale");
        station(inputs, 1, "Torino Porta Nuova");
        app.tap(inputs.findViewById(ViewIds.input_swap_icon));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Torino Porta Nuova", ((TextView) cell(inputs, 0, 0).findViewById(ViewIds.input_form_search)).getText().toString());
        // tomorrow, leaving after 08:00, back by 20:00 the day after; two adults, direct trains, an aisle seat, 5 to 30 euros
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        app.tap(cell(inputs, 1, 0).findViewById(ViewIds.input_form_date));
        InputsFormTest.pick(app, inputs, tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH), 0, 0);
        app.tap(cell(inputs, 1, 1).findViewById(ViewIds.input_form_date));
        InputsFormTest.pick(app, inputs, 0, 0, 0, 8, 0);
        app.tap(cell(inputs, 1, 2).findViewById(ViewIds.input_form_date));
        InputsFormTest.pick(app, inputs, tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH) + 1, 20, 0);
        ((SeekBar) cell(inputs, 1, 3).findViewById(ViewIds.input_form_slider)).setProgress(2);
        app.tap(cell(inputs, 1, 5).findViewById(ViewIds.input_form_check));
        select(cell(inputs, 1, 6), 1);
        ((RangeBar) cell(inputs, 1, 7).findViewById(ViewIds.input_form_range_slider)).setRangePinsByValue(5, 30);
        app.tap(inputs.findViewById(ViewIds.input_form_button));

        // the day's trains from Turin from 08:00 on
        FormActivity solutions = opened(FormActivity.class);
        assertEquals("Torino Porta Nuova - Milano Centrale", title(solutions));
        RecyclerView list = solutions.findViewById(ViewIds.solutions_step_list);
        assertEquals(15, loadAll(list));
        DTSolutionDataView first = ((DTSolutionsStepDataView) solutions.getIntent().getSerializableExtra("step")).getSolutions().get(0);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(tomorrow.getTime()) + " 08:00", first.getFormattedDate() + " " + first.getFormattedDepartureTime());
        app.tap(holder(list, 0));
        app.tap(opened(FormActivity.class).findViewById(ViewIds.solution_step_fab));

        // each adult's details: the first fills every kind of the passenger form, a bad phone is refused
        FormActivity passengers = opened(FormActivity.class);
        String[][] adults = {{"Ada", "Lovelace", "ada@example.com", "12", "36", "CARD-1815", "1234"}, {"Alan", "Turing"}};
        for (String[] adult : adults) {
            app.tap(passengers.findViewById(ViewIds.passengers_step_fab));
            Activity passenger = opened(PassengersStepConfigureActivity.class);
            typeAll(passenger.findViewById(ViewIds.passengers_step_configure_input_form), adult);
            app.tap(passenger.findViewById(ViewIds.input_form_button));
            if (adult.length > 2) {
                assertEquals("Phone is not valid", error(passenger));
                ((EditText) passenger.findViewById(ViewIds.input_form_phone)).setText("312 345 6789");
                app.tap(passenger.findViewById(ViewIds.input_form_button));
            }
            assertEquals(passengers, app.top());
        }
        app.tap(passengers.findViewById(ViewIds.passengers_step_fab));
        opened(ShopProductDetailActivity.class);
    }

    /** Scrolls the solutions to their end until no page is left to load; gives the rows listed. */
    private int loadAll(RecyclerView list) {
        for (int i = 0; i < 5; i++) {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            app.settle();
        }
        return list.getAdapter().getItemCount();
    }

    @Test
    public void solutionsFilterListsOnlyTheTrainsItLeaves() {
        FormActivity solutions = searchTrains("Torino Porta Nuova");
        app.tap(solutions.findViewById(ViewIds.solutions_step_toolbar_filter_button));
        Activity filter = opened(SolutionsStepFilterActivity.class);
        select(filter, 0, 2);
        app.tap(filter.findViewById(ViewIds.input_form_button));
        assertEquals(solutions, app.top());

        // the evening trains only: 18:00 to 22:00
        RecyclerView list = solutions.findViewById(ViewIds.solutions_step_list);
        assertEquals(5, loadAll(list));
        assertEquals("1", ((TextView) solutions.findViewById(ViewIds.solutions_step_toolbar_filter_count)).getText().toString());
    }

    /** The host shows the app in touch mode, as a phone does: a seek bar takes no focus (its cell's focus listener takes the focused view for a text field). */
    @Test
    public void trainFormFromItsLinkClosesOnBack() {
        app.launch("dropticket://form/TRAIN");
        assertFalse(app.top().findViewById(ViewIds.input_form_slider).requestFocus());
        app.top().onBackPressed();
        app.settle();
        assertEquals(StoreActivity.class, app.top().getClass());
    }

    @Test
    public void coachRouteThenProductLeadsToThePurchase() {
        FormActivity routes = openForm("BUS");
        ListView list = routes.findViewById(ViewIds.routes_step_form_list);
        assertEquals(2, list.getAdapter().getCount());
        app.tap(row(list, 0));

        FormActivity products = opened(FormActivity.class);
        assertEquals(DTStepDataView.PRODUCTS_STEP, ((DTStepDataView) products.getIntent().getSerializableExtra("step")).getType());
        // Back closes this step's screen and shows the routes again, where another route reopens the form
        products.onBackPressed();
        app.settle();
        assertEquals(routes, app.top());
        // the routes show again a second after the next step opened
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        app.tap(row(list, 1));

        products = opened(FormActivity.class);
        assertEquals("City Centre - Airport T2", ((DTProductsStepDataView) products.getIntent().getSerializableExtra("step")).getProducts().get(0).getShortDescription());
        String form = ((DTStepDataView) products.getIntent().getSerializableExtra("step")).getFormIdentifier();
        app.tap(row(products.findViewById(ViewIds.products_step_form_list), 1));
        assertEquals(form, opened(ShopProductDetailActivity.class).getIntent().getStringExtra("form"));
    }

    @Test
    public void refundFromTheTicketsOperation() {
        // the ticket's detail, from the wallet where its link imported it
        app.launch("dpt://import/URBAN-7");
        // the app asks for the device's place
        app.tap("Deny");
        app.tap("Urban ticket 75'");
        // its toolbar's menu (More options), then Refund
        List<View> found = new ArrayList<>();
        ((Toolbar) app.top().findViewById(ViewIds.wallet_ticket_detail_toolbar)).findViewsWithText((ArrayList<View>) found, "More options", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        app.tap(found.get(0));
        found.clear();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewsWithText((ArrayList<View>) found, "Refund", View.FIND_VIEWS_WITH_TEXT);
        app.tap(found.get(0));
        FormActivity form = opened(FormActivity.class);
        assertEquals(1, ((ListView) form.findViewById(ViewIds.refund_step_list)).getAdapter().getCount());
        assertEquals("1.53\u20ac", ((TextView) form.findViewById(ViewIds.refund_step_price)).getText().toString());
        app.tap(form.findViewById(ViewIds.refund_step_fab));
        app.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));

        // refunded: the form is done and leads back to the app
        app.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(StoreActivity.class, app.top().getClass());
        assertTrue(app.top().getIntent().getDataString().endsWith("://open"));
    }

    /** The train form from its link, from Milan to Turin. */
    private FormActivity trainForm() {
        FormActivity inputs = openForm("TRAIN");
        station(inputs, 0, "Milano Centrale");
        station(inputs, 1, "Torino Porta Nuova");
        return inputs;
    }

    /** The time cell's ✕ takes back the leaving time the form sends, as the date cell's does. */
    @Test
    public void clearedLeavingTimeListsTheDaysTrains() {
        FormActivity inputs = trainForm();
        app.tap(cell(inputs, 1, 1).findViewById(ViewIds.input_form_date));
        InputsFormTest.pick(app, inputs, 0, 0, 0, 19, 30);
        app.tap(cell(inputs, 1, 1).findViewById(ViewIds.input_form_cancel));
        app.tap(inputs.findViewById(ViewIds.input_form_button));
        assertEquals(17, loadAll(opened(FormActivity.class).findViewById(ViewIds.solutions_step_list)));
    }

    /** The picked day and leaving time are the device's (Rome's), as the app writes them. */
    @Test
    public void pickedDayAndTimeAreTheDevicesZones() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Rome"));
        try {
            FormActivity inputs = trainForm();
            int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
            app.tap(cell(inputs, 1, 0).findViewById(ViewIds.input_form_date));
            InputsFormTest.pick(app, inputs, year, Calendar.DECEMBER, 28, 0, 0);
            app.tap(cell(inputs, 1, 1).findViewById(ViewIds.input_form_date));
            InputsFormTest.pick(app, inputs, 0, 0, 0, 10, 15);
            app.tap(inputs.findViewById(ViewIds.input_form_button));
            DTSolutionDataView first = ((DTSolutionsStepDataView) opened(FormActivity.class).getIntent().getSerializableExtra("step")).getSolutions().get(0);
            assertEquals(year + "-12-28 11:00", first.getFormattedDate() + " " + first.getFormattedDepartureTime());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** On a day the clocks change (Rome's next: 28 March 2027 as this is written) the trains leave at the line's times, the last at 22:00. */
    @Test
    public void clockChangeDayListsTheLinesTimes() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Rome"));
        try {
            LocalDate day = ZoneId.of("Europe/Rome").getRules().nextTransition(Instant.now()).getDateTimeBefore().toLocalDate();
            FormActivity inputs = trainForm();
            app.tap(cell(inputs, 1, 0).findViewById(ViewIds.input_form_date));
            InputsFormTest.pick(app, inputs, day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth(), 0, 0);
            app.tap(inputs.findViewById(ViewIds.input_form_button));
            RecyclerView list = opened(FormActivity.class).findViewById(ViewIds.solutions_step_list);
            assertEquals(17, loadAll(list));
            assertEquals("22:00", ((TextView) holder(list, 16).findViewById(ViewIds.travel_start_time)).getText().toString());
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
