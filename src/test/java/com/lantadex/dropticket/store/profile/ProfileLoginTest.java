/*
 * Tests the profile tab's login, logout, refresh and profile editing through the app driver and
 * the helpers inherited from ProfileTestBase. The tests cover the draft user who must give a name,
 * the sync question when a device already holds tickets, a pull that picks up changes made
 * elsewhere, and the form's checks on the name and the tax code.
 */
package com.lantadex.dropticket.store.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lantadex.dropticket.store.StoreActivity;
import com.lantadex.dropticket.store.profile.edit.ProfileEditActivity;
import com.lantadex.dropticket.store.profile.sync.SynchronizeUserDataActivity;
import com.lantadex.dropticket.store.shop.filter.form.cell.InputDateFormCellView;
import com.lantadex.dtmodule.DTInputDataView;

import org.junit.Test;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;

import app.res.ViewIds;

/** Jobs 1-3 of the profile tab: log in, log out, refresh, edit the profile. */
public class ProfileLoginTest extends ProfileTestBase {

    @Test
    public void loginOpensTheSessionAndTheDraftUserCompletesTheProfile() {
        app.tap("Log in");
        // The "Log in" tap opens the sign-in page outside the app; app.outside records that Intent
        // last.
        assertTrue(app.outside.get(app.outside.size() - 1).getDataString().startsWith("http://signin.localhost/authorize?"));
        signIn();
        assertEquals(ProfileEditActivity.class, app.top().getClass());
        assertTrue(app.screen(), app.screen().contains("#profile_edit_info: Personal details")
                && app.screen().contains("#profile_edit_info_description: These details appear on your receipts."));
        // Only the surname is given, so Save stays on the editor.
        type(ViewIds.profile_edit_surname, "Rossi");
        app.tap("Save");
        assertEquals("an empty name is refused", ProfileEditActivity.class, app.top().getClass());

        type(ViewIds.profile_edit_name, "Maria");
        app.tap("Save");
        assertEquals(StoreActivity.class, app.top().getClass());
        assertTrue(dt().isUserLogged());
        assertTrue(app.screen(), app.screen().contains("Maria Rossi"));
    }

    @Test
    public void firstLoginOnADeviceHoldingTicketsAsksToSynchronize() throws ReflectiveOperationException {
        // A ticket imported before the first login makes the login end on the sync screen.
        dt().importTicket("URBAN-100", "test");
        login("Maria", "Rossi");
        assertEquals(SynchronizeUserDataActivity.class, app.top().getClass());
        app.tap("Sync");
        assertEquals(StoreActivity.class, app.top().getClass());
        assertTrue(dt().isUserLogged());

        // synced tickets, and those imported while logged in, are the account's: a pull asks no more
        assertEquals(StoreActivity.class, pull().getClass());
        // A ticket imported while logged in belongs to the account, so the next pull keeps the
        // store on top.
        dt().importTicket("URBAN-101", "test");
        pull();
        assertEquals(StoreActivity.class, app.top().getClass());
        assertTrue(dt().isUserLogged());
    }

    @Test
    public void pullRefreshesTheUserAndLogoutShowsTheLoginButton() throws ReflectiveOperationException {
        login("Maria", "Rossi");
        // the name changed on another device shows once the tab is pulled
        HashMap<String, String> elsewhere = new HashMap<>();
        elsewhere.put("firstName", "Anna");
        // Only the first name changes, so the surname "Rossi" stays.
        dt().setUserInformation(elsewhere);
        app.settle();
        // The header keeps the old name until the tab is pulled.
        assertEquals("Maria Rossi", header());
        pull();
        assertEquals("Anna Rossi", header());
        // The refresh spinner has stopped, and the screen dump has no CircleImageView line left.
        assertFalse(((SwipeRefreshLayout) shown(app.top().getWindow().getDecorView(), ViewIds.refresh_layout)).isRefreshing());
        // and its spinner went away
        assertFalse(app.screen(), app.screen().contains(" CircleImageView\n"));

        // The menu item with id 100 logs the user out, after which the name header is gone and
        // "Log in" shows.
        app.tapMenu(100);
        assertFalse(dt().isUserLogged());
        assertTrue(app.screen().contains("Log in"));
        assertNull(shown(app.top().getWindow().getDecorView(), ViewIds.profile_name));
    }

    private String header() {
        return ((TextView) shown(app.top().getWindow().getDecorView(), ViewIds.profile_name)).getText().toString();
    }

    @Test
    public void editChangesNameBirthDateAndTaxCodeAndRefusesAWrongTaxCode() {
        login("Maria", "Rossi");
        app.tapMenu(101);
        assertEquals(ProfileEditActivity.class, app.top().getClass());
        type(ViewIds.profile_edit_name, "Anna");
        // Midnight on 1 January 1980 in the default time zone, in seconds since the epoch; the
        // stored birth date is compared against it.
        long birthDate = new GregorianCalendar(1980, Calendar.JANUARY, 1).getTimeInMillis() / 1000;
        DTInputDataView date = new DTInputDataView();
        date.setValue(String.valueOf(birthDate));
        // Value and details hold the same seconds string.
        date.setValueDetails(String.valueOf(birthDate));
        ((InputDateFormCellView) app.top().findViewById(ViewIds.profile_edit_birth_date)).setData(date);
        // The two tax codes differ only in their last character: the one ending in X is refused
        // and the one ending in U is accepted.
        typeCell(ViewIds.profile_edit_taxcode, "RSSMRA80A01H501X");
        app.tap("Save");
        assertEquals("a wrong tax code is refused", ProfileEditActivity.class, app.top().getClass());

        typeCell(ViewIds.profile_edit_taxcode, "RSSMRA80A01H501U");
        app.tap("Save");
        assertEquals(StoreActivity.class, app.top().getClass());
        assertTrue(app.screen().contains("Anna Rossi"));
        assertEquals("RSSMRA80A01H501U", dt().getCurrentUser().getTaxCode());
        assertEquals(birthDate, dt().getCurrentUser().getBirthDate());
    }

    private void typeCell(int cell, String text) {
        ((TextView) app.top().findViewById(cell).findViewById(ViewIds.input_form_edit)).setText(text);
    }

    @Test
    public void notNowAtTheFirstLoginLogsOutBackToTheProfileTab() {
        dt().importTicket("URBAN-100", "test");
        login("Maria", "Rossi");
        // "Not now" on the sync screen logs out and returns to the profile tab.
        app.tap("Not now");
        assertEquals(StoreActivity.class, app.top().getClass());
        assertFalse(dt().isUserLogged());
        assertTrue(app.screen(), app.screen().contains("Log in"));
    }

    @Test
    public void signingInAgainGivesBackTheAccountSignedOutOf() {
        login("Maria", "Rossi");
        // The user logs out and signs in again, and the name "Maria Rossi" comes back without
        // passing through the editor.
        app.tapMenu(100);
        app.tap("Log in");
        signIn();
        assertEquals(StoreActivity.class, app.top().getClass());
        assertTrue(app.screen(), app.screen().contains("Maria Rossi"));
    }
}
