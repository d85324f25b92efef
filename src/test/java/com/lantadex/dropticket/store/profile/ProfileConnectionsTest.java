package com.lantadex.dropticket.store.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.lantadex.dropticket.store.StoreActivity;
import com.lantadex.dropticket.store.profile.accounts.AccountsActivity;
import com.lantadex.dropticket.store.profile.edit.ProfileEditActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import app.res.ViewIds;

/** Job 4: DropPay connections, their wizard and its login. */
public class ProfileConnectionsTest extends ProfileTestBase {

    @Test
    public void wizardConnectsAnAccountWhichIsRenamedAndRemoved() throws ReflectiveOperationException {
        login("Maria", "Rossi");
        row("Connected accounts");
        app.tap("Add account");
        press("Continue");
        press("Cancel");
        press("Connect");
        assertEquals("the connection is READY", AccountsActivity.class, app.top().getClass());

        pull();
        row("DropPay 1");
        inDialog("Rename account");
        Dialog edit = ShadowDialog.getLatestDialog();
        ((TextView) edit.findViewById(ViewIds.edit_connection_detail)).setText("Holiday");
        inDialog("Rename");
        assertTrue(app.screen(), app.screen().contains("Holiday"));

        row("Holiday");
        inDialog("Remove account");
        inDialog("Delete");
        assertFalse(app.screen().contains("Holiday"));
    }

    @Test
    public void wizardLogsInThroughDropPayConnect() {
        row("Connected accounts");
        app.tap("Add account");
        press("Log in");
        signIn();
        assertEquals(ProfileEditActivity.class, app.top().getClass());
        type(ViewIds.profile_edit_name, "Maria");
        type(ViewIds.profile_edit_surname, "Rossi");
        app.tap("Save");
        assertEquals(StoreActivity.class, app.top().getClass());
        assertTrue(dt().isUserLogged());
    }
}
