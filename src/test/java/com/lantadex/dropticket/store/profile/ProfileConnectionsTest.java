/*
 * Tests the DropPay connection jobs of the profile tab. The wizard adds a connection that can then
 * be renamed and removed. A connection link coming back into the app opens the store, which offers
 * the accounts. A reserved ticket operation sends a guest into the DropPay wizard, whose login
 * runs through sign-in, profile edit and sync. Each test uses the app driver and the helpers
 * inherited from ProfileTestBase.
 */
package com.lantadex.dropticket.store.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lantadex.dropticket.store.StoreActivity;
import com.lantadex.dropticket.store.profile.accounts.AccountsActivity;
import com.lantadex.dropticket.store.profile.accounts.DropPayWizardActivity;
import com.lantadex.dropticket.store.profile.edit.ProfileEditActivity;


import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.res.ViewIds;

/** Job 4: DropPay connections, their wizard and its login. */
public class ProfileConnectionsTest extends ProfileTestBase {

    @Test
    public void wizardConnectsAnAccountWhichIsRenamedAndRemoved() throws ReflectiveOperationException {
        login("Maria", "Rossi");
        row("Connected accounts");
        app.tap("Add account");
        // The wizard runs through Continue, Cancel and Connect and closes once the connection is
        // ready, back on the accounts list.
        press("Continue");
        press("Cancel");
        press("Connect");
        assertEquals("the connection is READY", AccountsActivity.class, app.top().getClass());

        // Pulling the list to refresh shows the new connection as "DropPay 1".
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
    public void connectionLinkClosesTheWizardOnceReadyAndOffersTheAccounts() {
        login("Maria", "Rossi");
        // connected in the DropPay app, which comes back through the app's link
        String connection = connectDropPay();
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from the application
        // context.
        RuntimeEnvironment.getApplication().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("dropticket://connection/" + connection))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        app.settle();
        assertEquals(StoreActivity.class, app.top().getClass());
        app.tap("Connect an account to pay faster.");
        assertEquals(AccountsActivity.class, app.top().getClass());
        assertTrue(app.screen(), app.screen().contains("DropPay 1"));
    }

    @Test
    public void reservedOperationOpensTheDropPayWizardWhichLogsInThroughDropPayConnect() {
        // a guest renewing a monthly pass in the wallet is sent to the DropPay wizard
        dt().importTicket("MONTHLY-1", "test");
        app.tap("Wallet");
        View root = app.top().getWindow().getDecorView();
        // The first row of the visible wallet list. Its first child's first child is walked up
        // until a clickable view is found, which is the button that opens the ticket's operations.
        ViewGroup ticket = (ViewGroup) ((ViewGroup) shown(root, ViewIds.wallet_list)).getChildAt(0);
        View more = ((ViewGroup) ticket.getChildAt(0)).getChildAt(0);
        while (!more.isClickable()) more = (View) more.getParent();
        // The ticket row is swiped before the button is tapped.
        app.swipe(ticket);
        app.tap(more);
        inDialog("Renew");
        assertEquals(DropPayWizardActivity.class, app.top().getClass());
        // The wizard's title names the operation that opened it.
        assertEquals("Renew", ((TextView) app.top().findViewById(ViewIds.wizard_toolbar_title)).getText().toString());

        press("Log in");
        // The new user has no name yet, so the profile editor opens before the store.
        signIn();
        assertEquals(ProfileEditActivity.class, app.top().getClass());
        type(ViewIds.profile_edit_name, "Maria");
        type(ViewIds.profile_edit_surname, "Rossi");
        app.tap("Save");
        // the pass on this device goes with the account
        app.tap("Sync");
        assertEquals(StoreActivity.class, app.top().getClass());
        assertTrue(dt().isUserLogged());
    }
}
