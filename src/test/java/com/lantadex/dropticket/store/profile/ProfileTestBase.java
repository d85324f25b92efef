package com.lantadex.dropticket.store.profile;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.braze.Braze;
import com.google.firebase.provider.FirebaseInitProvider;
import com.lantadex.dtmodule.DTConnectDataView;
import com.lantadex.dtmodule.DropTicket;
import com.lantadex.dtmodule.ShadowDropTicketJNIWrapper;

import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import app.res.ViewIds;
import start.Start;

/**
 * Runs the app from its start (through onboarding) to the profile tab, and taps rows, dialogs and
 * menus the way a user does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public abstract class ProfileTestBase {

    protected final Start app = new Start();

    @Before
    public void openProfileTab() {
        // what the system does at the app's start before any screen: the manifest's providers run
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.lantadex.dropticket.firebaseinitprovider");
        app.launch(null);
        app.tap("Skip");
        // the shop asks for the device's place, then for notifications
        app.tap("Deny");
        app.tap("Allow");
        app.tap("Profile");
    }

    @After
    public void dropSingletons() throws ReflectiveOperationException {
        for (Class<?> type : new Class<?>[] {DropTicket.class, Braze.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    protected DropTicket dt() {
        return DropTicket.getInstance();
    }

    /** How many listeners the named list of DropTicket holds: a closed screen's are gone. */
    protected int listeners(String list) throws ReflectiveOperationException {
        Field field = DropTicket.class.getDeclaredField(list);
        field.setAccessible(true);
        return ((List<?>) field.get(dt())).size();
    }

    /** Logs in from the profile tab, completing the draft profile with the name given. */
    protected void login(String name, String surname) {
        app.tap("Log in");
        signIn();
        type(ViewIds.profile_edit_name, name);
        type(ViewIds.profile_edit_surname, surname);
        app.tap("Save");
    }

    /** Signs in on the sign-in page the app opened in the browser, which then opens the app's link. */
    protected Activity signIn() {
        Intent page = app.outside.get(app.outside.size() - 1);
        try {
            Uri link = Uri.parse(ShadowDropTicketJNIWrapper.signIn(page.getDataString()));
            RuntimeEnvironment.getApplication().startActivity(new Intent(Intent.ACTION_VIEW, link).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
        return app.settle();
    }

    /** Connects a DropPay account, as the DropPay app does; its identifier. */
    protected String connectDropPay() {
        String[] connection = new String[1];
        dt().registerConnectListener((DropTicket.ConnectListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {DropTicket.ConnectListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onCreateConnect")) connection[0] = ((DTConnectDataView) args[1]).getIdentifier();
                    return null;
                }));
        dt().createDPConnect();
        app.settle();
        return connection[0];
    }

    protected void type(int id, String text) {
        ((TextView) app.top().findViewById(id)).setText(text);
    }

    /** Taps the list row showing the text (the last view showing it, below any section title). */
    protected Activity row(String text) {
        List<View> found = new ArrayList<>();
        find(app.top().getWindow().getDecorView(), text, found);
        if (found.isEmpty()) throw new AssertionError("no row shows \"" + text + "\":\n" + app.screen());
        View view = found.get(found.size() - 1);
        while (!(view.getParent() instanceof AdapterView)) {
            if (view.isClickable()) {
                return app.tap(view);
            }
            view = (View) view.getParent();
        }
        return app.tap(view);
    }

    /** Presses the button showing the text. */
    protected Activity press(String text) {
        List<View> found = new ArrayList<>();
        find(app.top().getWindow().getDecorView(), text, found);
        for (View view : found) {
            if (view instanceof Button) {
                return app.tap(view);
            }
        }
        throw new AssertionError("no button shows \"" + text + "\":\n" + app.screen());
    }

    /** Taps the text in the dialog or sheet on top. */
    protected Activity inDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        List<View> found = new ArrayList<>();
        find(dialog.getWindow().getDecorView(), text, found);
        if (found.isEmpty()) throw new AssertionError("the dialog shows no \"" + text + "\"");
        return app.tap(found.get(0));
    }

    /** The texts the dialog on top shows. */
    protected String dialogText() {
        List<View> texts = new ArrayList<>();
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), null, texts);
        StringBuilder out = new StringBuilder();
        for (View view : texts) out.append(((TextView) view).getText()).append('\n');
        return out.toString();
    }

    /** Pulls the list down to refresh it. */
    protected Activity pull() throws ReflectiveOperationException {
        SwipeRefreshLayout layout = (SwipeRefreshLayout) shown(app.top().getWindow().getDecorView(), ViewIds.refresh_layout);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        return app.settle();
    }

    /** The view on screen with that id (tabs hold several views of one id). */
    protected static View shown(View view, int id) {
        if (!view.isShown()) return null;
        if (view.getId() == id) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shown(((ViewGroup) view).getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void find(View view, String text, List<View> found) {
        if (!view.isShown()) return;
        if (view instanceof TextView && (text == null ? ((TextView) view).getText().length() > 0 : text.contentEquals(((TextView) view).getText()))) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) find(((ViewGroup) view).getChildAt(i), text, found);
        }
    }
}
