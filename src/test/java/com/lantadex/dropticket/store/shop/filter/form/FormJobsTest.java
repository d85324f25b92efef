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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.time.Duration;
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

    @Before
    public void runTasksAtOnce() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void dropSingleton() throws ReflectiveOperationException {
        Field instance = DropTicket.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static FormActivity open(Intent intent) {
        FormActivity activity = Robolectric.buildActivity(FormActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /** The form as a shop item or deep link opens it. */
    private static FormActivity openForm(String identifier) {
        return open(new Intent(RuntimeEnvironment.getApplication(), FormActivity.class).putExtra("key", "form").putExtra("value", identifier));
    }

    /** The FormActivity a completed step opened, with the next step. */
    private static FormActivity next(Activity current) {
        Intent intent = shadowOf(current).getNextStartedActivity();
        assertEquals(FormActivity.class.getName(), intent.getComponent().getClassName());
        return open(intent);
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
    private static void select(Activity form, int cell, int option) {
        select(((ViewGroup) form.findViewById(ViewIds.input_form_group_container)).getChildAt(cell), option);
    }

    private static void select(View cell, int option) {
        cell.findViewById(ViewIds.input_form_select).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView options = find(popup.getContentView(), ListView.class);
        options.performItemClick(null, option, option);
        idle();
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
    private static void station(Activity form, int position, String name) {
        cell(form, 0, position).findViewById(ViewIds.input_form_search).performClick();
        Activity search = openForResult(form, StationSearchActivity.class);
        ListView list = search.findViewById(ViewIds.search_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(list.getAdapter().getItem(i))) list.performItemClick(null, i, i);
        }
        giveBack(form, search);
    }

    /** The train form's first step: from, to, date and passengers; the stations are required. */
    private static FormActivity searchTrains(String to) {
        FormActivity inputs = openForm("TRAIN");
        assertEquals("Regional trains", title(inputs));
        // the date the form starts with (today) shows in its field
        long today = System.currentTimeMillis() - System.currentTimeMillis() % 86400000;
        assertEquals(new SimpleDateFormat("EEEE d MMMM yyyy", Locale.getDefault()).format(new Date(today)), ((TextView) inputs.findViewById(ViewIds.input_form_date)).getText().toString());
        station(inputs, 0, "Milano Centrale");
        inputs.findViewById(ViewIds.input_form_button).performClick();
        idle();
        assertEquals("To is required", error(inputs));
        station(inputs, 1, to);
        inputs.findViewById(ViewIds.input_form_button).performClick();
        idle();
        return next(inputs);
    }

    /** Opens the screen a step asked for (for a result) and hands its result back to the step. */
    private static Intent request;

    private static Activity openForResult(Activity step, Class<? extends Activity> screen) {
        request = shadowOf(step).getNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), request.getComponent().getClassName());
        Activity opened = Robolectric.buildActivity(screen, request).setup().get();
        idle();
        return opened;
    }

    private static void giveBack(Activity step, Activity screen) {
        assertTrue(screen.isFinishing());
        shadowOf(step).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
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
        list.scrollToPosition(1);
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        FormActivity solution = next(solutions);
        assertEquals(DTStepDataView.SOLUTION_STEP, ((DTStepDataView) solution.getIntent().getSerializableExtra("step")).getType());

        // first class with free changes for the segment
        ViewGroup segments = solution.findViewById(ViewIds.solution_detail_container);
        segments.getChildAt(0).performClick();
        Activity configure = openForResult(solution, SolutionStepConfigureActivity.class);
        ListView offers = configure.findViewById(ViewIds.solution_step_configure_list);
        offers.getAdapter().getView(2, null, offers).findViewById(ViewIds.offer_check).performClick();
        offers.getAdapter().getView(5, null, offers).findViewById(ViewIds.offer_check).performClick();
        configure.findViewById(ViewIds.solution_step_configure_fab).performClick();
        giveBack(solution, configure);
        assertEquals("22.50€", ((TextView) solution.findViewById(ViewIds.solution_step_price)).getText().toString());
        solution.findViewById(ViewIds.solution_step_fab).performClick();
        idle();

        // the adult's name is asked before the form completes
        FormActivity passengers = next(solution);
        passengers.findViewById(ViewIds.passengers_step_fab).performClick();
        Activity passenger = openForResult(passengers, PassengersStepConfigureActivity.class);
        typeAll(passenger.findViewById(ViewIds.passengers_step_configure_input_form), "Ada", "Lovelace");
        passenger.findViewById(ViewIds.input_form_button).performClick();
        giveBack(passengers, passenger);
        assertEquals("Ada Lovelace", ((TextView) passengers.findViewById(ViewIds.trenitalia_passenger)).getText().toString());
        passengers.findViewById(ViewIds.passengers_step_fab).performClick();
        idle();

        // the completed form goes on to the purchase of its product
        Intent buy = shadowOf(passengers).getNextStartedActivity();
        assertEquals(ShopProductDetailActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals("form", buy.getStringExtra("key"));
        assertNotNull(buy.getStringExtra("form"));
    }

    @Test
    public void solutionsSayWhereTheirTrainsChange() {
        RecyclerView list = searchTrains("Venezia S. Lucia").findViewById(ViewIds.solutions_step_list);
        list.layout(0, 0, 480, 800);
        assertEquals("Change at Bologna Centrale", ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(ViewIds.solutions_info)).getText().toString());
    }

    @Test
    public void everyKindOfCellIsFilledFromTheTrainForm() {
        FormActivity inputs = openForm("TRAIN");
        inputs.findViewById(ViewIds.input_form_button).performClick();
        idle();
        assertEquals("From is required", error(inputs));
        // the stations picked on the search screen, then swapped: from Turin to Milan
        station(inputs, 0, "Milano Centrale");
        station(inputs, 1, "Torino Porta Nuova");
        inputs.findViewById(ViewIds.input_swap_icon).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Torino Porta Nuova", ((TextView) cell(inputs, 0, 0).findViewById(ViewIds.input_form_search)).getText().toString());
        // tomorrow, leaving after 08:00, back by 20:00 the day after; two adults, direct trains, an aisle seat, 5 to 30 euros
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        cell(inputs, 1, 0).findViewById(ViewIds.input_form_date).performClick();
        InputsFormTest.pick(inputs, tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH), 0, 0);
        cell(inputs, 1, 1).findViewById(ViewIds.input_form_date).performClick();
        InputsFormTest.pick(inputs, 0, 0, 0, 8, 0);
        cell(inputs, 1, 2).findViewById(ViewIds.input_form_date).performClick();
        InputsFormTest.pick(inputs, tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH) + 1, 20, 0);
        ((SeekBar) cell(inputs, 1, 3).findViewById(ViewIds.input_form_slider)).setProgress(2);
        cell(inputs, 1, 5).findViewById(ViewIds.input_form_check).performClick();
        select(cell(inputs, 1, 6), 1);
        ((RangeBar) cell(inputs, 1, 7).findViewById(ViewIds.input_form_range_slider)).setRangePinsByValue(5, 30);
        inputs.findViewById(ViewIds.input_form_button).performClick();
        idle();

        // the day's trains from Turin from 08:00 on
        FormActivity solutions = next(inputs);
        assertEquals("Torino Porta Nuova - Milano Centrale", title(solutions));
        RecyclerView list = solutions.findViewById(ViewIds.solutions_step_list);
        assertEquals(15, loadAll(list));
        DTSolutionDataView first = ((DTSolutionsStepDataView) solutions.getIntent().getSerializableExtra("step")).getSolutions().get(0);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(tomorrow.getTime()) + " 08:00", first.getFormattedDate() + " " + first.getFormattedDepartureTime());
        list.scrollToPosition(0);
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        FormActivity solution = next(solutions);
        solution.findViewById(ViewIds.solution_step_fab).performClick();
        idle();

        // each adult's details: the first fills every kind of the passenger form, a bad phone is refused
        FormActivity passengers = next(solution);
        String[][] adults = {{"Ada", "Lovelace", "ada@example.com", "12", "36", "CARD-1815", "1234"}, {"Alan", "Turing"}};
        for (String[] adult : adults) {
            passengers.findViewById(ViewIds.passengers_step_fab).performClick();
            Activity passenger = openForResult(passengers, PassengersStepConfigureActivity.class);
            typeAll(passenger.findViewById(ViewIds.passengers_step_configure_input_form), adult);
            passenger.findViewById(ViewIds.input_form_button).performClick();
            if (adult.length > 2) {
                assertEquals("Phone is not valid", error(passenger));
                ((EditText) passenger.findViewById(ViewIds.input_form_phone)).setText("312 345 6789");
                passenger.findViewById(ViewIds.input_form_button).performClick();
            }
            giveBack(passengers, passenger);
        }
        passengers.findViewById(ViewIds.passengers_step_fab).performClick();
        idle();
        assertEquals(ShopProductDetailActivity.class.getName(), shadowOf(passengers).getNextStartedActivity().getComponent().getClassName());
    }

    /** Scrolls the solutions to their end until no page is left to load; gives the rows listed. */
    private static int loadAll(RecyclerView list) {
        for (int i = 0; i < 5; i++) {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            list.measure(0, 0);
            list.layout(0, 0, 480, 800);
            idle();
        }
        return list.getAdapter().getItemCount();
    }

    @Test
    public void solutionsFilterListsOnlyTheTrainsItLeaves() {
        FormActivity solutions = searchTrains("Torino Porta Nuova");
        solutions.findViewById(ViewIds.solutions_step_toolbar_filter_button).performClick();
        Activity filter = openForResult(solutions, SolutionsStepFilterActivity.class);
        select(filter, 0, 2);
        filter.findViewById(ViewIds.input_form_button).performClick();
        giveBack(solutions, filter);

        // the evening trains only: 18:00 to 22:00
        RecyclerView list = solutions.findViewById(ViewIds.solutions_step_list);
        assertEquals(5, loadAll(list));
        assertEquals("1", ((TextView) solutions.findViewById(ViewIds.solutions_step_toolbar_filter_count)).getText().toString());
    }

    private static void tapRow(Activity form, int listId, int position) {
        ListView list = form.findViewById(listId);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    /** The host shows the app in touch mode, as a phone does: a seek bar takes no focus (its cell's focus listener takes the focused view for a text field). */
    @Test
    public void trainFormFromItsLinkClosesOnBack() {
        RuntimeEnvironment.getApplication().getSharedPreferences("DROPTICKET_PREFERENCES", 0).edit().putBoolean("SHARED_PREF_ONBOARDING", true).commit();
        Start app = new Start();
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
        tapRow(routes, ViewIds.routes_step_form_list, 0);

        FormActivity products = next(routes);
        assertEquals(DTStepDataView.PRODUCTS_STEP, ((DTStepDataView) products.getIntent().getSerializableExtra("step")).getType());
        // Back closes this step's screen and shows the routes again, where another route reopens the form
        products.onBackPressed();
        assertTrue(products.isFinishing());
        assertFalse(routes.isFinishing());
        tapRow(routes, ViewIds.routes_step_form_list, 1);

        products = next(routes);
        assertEquals("City Centre - Airport T2", ((DTProductsStepDataView) products.getIntent().getSerializableExtra("step")).getProducts().get(0).getShortDescription());
        tapRow(products, ViewIds.products_step_form_list, 1);
        Intent buy = shadowOf(products).getNextStartedActivity();
        assertEquals(ShopProductDetailActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals(((DTStepDataView) products.getIntent().getSerializableExtra("step")).getFormIdentifier(), buy.getStringExtra("form"));
    }

    @Test
    public void refundFromTheTicketsOperation() {
        DTTicketDataView[] imported = new DTTicketDataView[1];
        DropTicket.getInstance().registerPassbookListener((DropTicket.PassbookListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {DropTicket.PassbookListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onImportTicketBundle")) imported[0] = (DTTicketDataView) args[1];
                    return null;
                }));
        DropTicket.getInstance().importTicket("URBAN-7", null);
        idle();
        DTActionDataView refund = imported[0].getOperations().get(1);

        // as the ticket detail's menu opens the operation
        FormActivity form = open(new Intent(RuntimeEnvironment.getApplication(), FormActivity.class)
                .putExtra("params", new HashMap<>(refund.getParams())).putExtra("value", refund.getParams().get("formIssuerId")).putExtra("operation", "form"));
        assertEquals(1, ((ListView) form.findViewById(ViewIds.refund_step_list)).getAdapter().getCount());
        assertEquals("1.53\u20ac", ((TextView) form.findViewById(ViewIds.refund_step_price)).getText().toString());
        form.findViewById(ViewIds.refund_step_fab).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // refunded: the form is done and leads back to the app
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(shadowOf(form).getNextStartedActivity().getDataString().endsWith("://open"));
    }

    @Test
    public void solutionsFilterGivesBackTheChosenValues() {
        DTInputDataView direct = new DTInputDataView();
        direct.setName("direct");
        direct.setType(DTInputDataView.TYPE_CHECK);
        direct.setDetails("Direct trains only");
        direct.setEditable(true);
        DTOptionDataView morning = new DTOptionDataView();
        morning.setValue("am");
        morning.setDetails("Morning");
        DTOptionDataView evening = new DTOptionDataView();
        evening.setValue("pm");
        evening.setDetails("Evening");
        DTInputDataView time = new DTInputDataView();
        time.setName("time");
        time.setType(DTInputDataView.TYPE_SELECT);
        time.setDetails("Departure");
        time.setEditable(true);
        time.setRequired(true);
        time.setOptions(new DTOptionDataView[] {morning, evening});
        DTGroupInputDataView group = new DTGroupInputDataView();
        group.setInputs(new DTInputDataView[] {direct, time});
        DTContainerInputDataView filter = new DTContainerInputDataView();
        filter.setHeaderDetails("Filter trains");
        filter.setGroups(new DTGroupInputDataView[] {group});

        // as the solutions step opens it
        Activity screen = Robolectric.buildActivity(SolutionsStepFilterActivity.class,
                new Intent().putExtra("filterContainer", filter)).setup().get();
        assertEquals("Filter trains", ((TextView) screen.findViewById(ViewIds.solutions_step_filter_toolbar_title)).getText().toString());
        screen.findViewById(ViewIds.input_form_check).performClick();
        select(screen, 1, 1);
        screen.findViewById(ViewIds.input_form_button).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        HashMap params = (HashMap) shadowOf(screen).getResultIntent().getSerializableExtra("params");
        assertEquals("pm", params.get("time"));
        assertEquals("true", params.get("direct"));
    }

    @Test
    public void filterFromTheDeepLinkOpensTheShopWithTheChosenValues() {
        Activity filter = Robolectric.buildActivity(FilterActivity.class,
                new Intent().putExtra("key", "arst").putExtra("value", "F-TRANSPORT")).setup().get();
        idle();
        assertEquals("Transport tickets", ((TextView) filter.findViewById(ViewIds.filter_toolbar_title)).getText().toString());
        select(filter, 0, 2);
        filter.findViewById(ViewIds.input_form_button).performClick();

        Intent shop = shadowOf(filter).getNextStartedActivity();
        assertEquals(ShopActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals("F-TRANSPORT", shop.getStringExtra("value"));
        assertEquals("pass", ((HashMap) shop.getSerializableExtra("params")).get("kind"));
    }

    /** The train form from its link, with the stations picked on the search screen: Milan to Turin. */
    private static Start trainForm() {
        RuntimeEnvironment.getApplication().getSharedPreferences("DROPTICKET_PREFERENCES", 0).edit().putBoolean("SHARED_PREF_ONBOARDING", true).commit();
        Start app = new Start();
        app.launch("dropticket://form/TRAIN");
        app.tap(cell(app.top(), 0, 0).findViewById(ViewIds.input_form_search));
        app.tap("Milano Centrale");
        app.tap(cell(app.top(), 0, 1).findViewById(ViewIds.input_form_search));
        app.tap("Torino Porta Nuova");
        return app;
    }

    /** Sets the wheels of the picker a date or time cell opened and taps its OK. */
    private static void wheels(Start app, int year, int month, int day, int hour, int minute) {
        View picker = ((DialogFragment) ((AppCompatActivity) app.top()).getSupportFragmentManager().findFragmentByTag("DATE")).getView();
        if (find(picker, DatePicker.class) != null) find(picker, DatePicker.class).updateDate(year, month, day);
        if (find(picker, TimePicker.class) != null) {
            find(picker, TimePicker.class).setHour(hour);
            find(picker, TimePicker.class).setMinute(minute);
        }
        app.tap("OK");
    }

    /** Issue 26, item 3: the time cell's ✕ takes back the leaving time the form sends, as the date cell's does. */
    @Test
    public void clearedLeavingTimeListsTheDaysTrains() {
        Start app = trainForm();
        app.tap(cell(app.top(), 1, 1).findViewById(ViewIds.input_form_date));
        wheels(app, 0, 0, 0, 19, 30);
        app.tap(cell(app.top(), 1, 1).findViewById(ViewIds.input_form_cancel));
        app.tap(app.top().findViewById(ViewIds.input_form_button));
        assertEquals(17, loadAll(app.top().findViewById(ViewIds.solutions_step_list)));
    }

    /** Issue 26, item 4: the picked day and leaving time are the device's (Rome's), as the app writes them; on a phone's height, where the date picker's OK shows. */
    @Test
    @Config(qualifiers = "h640dp")
    public void pickedDayAndTimeAreTheDevicesZones() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Rome"));
        try {
            Start app = trainForm();
            int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
            app.tap(cell(app.top(), 1, 0).findViewById(ViewIds.input_form_date));
            wheels(app, year, Calendar.DECEMBER, 28, 0, 0);
            app.tap(cell(app.top(), 1, 1).findViewById(ViewIds.input_form_date));
            wheels(app, 0, 0, 0, 10, 15);
            app.tap(app.top().findViewById(ViewIds.input_form_button));
            DTSolutionDataView first = ((DTSolutionsStepDataView) app.top().getIntent().getSerializableExtra("step")).getSolutions().get(0);
            assertEquals(year + "-12-28 11:00", first.getFormattedDate() + " " + first.getFormattedDepartureTime());
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
