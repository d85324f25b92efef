/*
 * Covers users on DropTicket. A session starts with a guest user, and login turns it into an
 * OpenID user. Profile updates need a login and bring the status to ready, and a sign-in code
 * opens a session only once. needMigration and migrateUserData depend on whether a legacy database
 * file exists.
 */
package com.lantadex.dtmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.util.Base64;

import org.json.JSONException;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DropTicketUserTest extends DTTestBase {

    @Test
    public void sessionStartsWithGuestUser() {
        assertEquals(DTUserDataView.DTUserMode.GUEST, dt.getCurrentUser().getMode());
        assertFalse(dt.isUserLogged());
    }

    @Test
    public void loginThroughAppLinkMakesUserLogged() {
        DropTicket.UserListener users = listener(DropTicket.UserListener.class);
        dt.registerUserListener(users);
        // A fresh login gives an OpenID user in draft status, and onUserModeChanged carries the
        // new mode at index 1; logout falls back to a guest user reported through onGetUser.
        DTUserDataView user = login();
        assertEquals(DTUserDataView.DTUserMode.OPENID, user.getMode());
        assertEquals(DTUserDataView.DTUserStatus.DRAFT, user.getStatus());
        assertTrue(dt.isUserLogged());
        assertEquals(DTUserDataView.DTUserMode.OPENID, last("onUserModeChanged")[1]);

        dt.logout();
        assertEquals(DTUserDataView.DTUserMode.GUEST, ((DTUserDataView) last("onGetUser")[1]).getMode());
        assertFalse(dt.isUserLogged());
    }

    @Test
    public void loginCodeIsUsedOnceAndDropPayLinkCarriesItsAction() throws JSONException {
        dt.registerAuthorizationListener(listener(DropTicket.AuthorizationListener.class));
        // The sign-in address is the first string of onCreateAuthorization, and the link signIn
        // returns carries a code and a Base64 state naming the dpconnect action.
        dt.createDPConnectAuthorization();
        // the sign-in page, once the user signs in, sends the browser on to the app's link
        Uri link = Uri.parse(ShadowDropTicketJNIWrapper.signIn(((DTStringDataView) ((List<?>) last("onCreateAuthorization")[1]).get(0)).getValue()));
        assertEquals("session", link.getHost());
        assertEquals("action=dpconnect", new String(Base64.decode(link.getQueryParameter("state"), 0)));

        // The code from the link opens a session once; reusing it fails with not-authorized and a
        // null result.
        dt.createUserSession(link.getQueryParameter("code"));
        assertEquals(DTErrorDataView.OK, code(last("onCreateSessionForUser")[0]));
        dt.createUserSession(link.getQueryParameter("code"));
        assertEquals(DTErrorDataView.DT_ERROR_NOT_AUTHORIZED, code(last("onCreateSessionForUser")[0]));
        assertNull(last("onCreateSessionForUser")[1]);
    }

    @Test
    public void profileUpdateNeedsLoginAndCompletesTheProfile() {
        dt.registerUserListener(listener(DropTicket.UserListener.class));
        Map<String, String> profile = new HashMap<>();
        profile.put("firstName", "Anna");
        profile.put("lastName", "Rossi");
        profile.put("birthDate", "1990-05-17T00:00:00");
        profile.put("fiscalCode", "RSSNNA90E57F205X");
        // Before login the profile update is refused with not-authorized; after login the same
        // fields fill the user, the fiscal code comes back as the tax code, the status becomes
        // ready and the birth date is stored as a positive number.
        dt.setUserInformation(profile);
        assertEquals(DTErrorDataView.DT_ERROR_NOT_AUTHORIZED, code(last("onGetUser")[0]));

        login();
        dt.setUserInformation(profile);
        DTUserDataView user = (DTUserDataView) last("onGetUser")[1];
        assertEquals("Anna", user.getFirstName());
        assertEquals("RSSNNA90E57F205X", user.getTaxCode());
        assertEquals(DTUserDataView.DTUserStatus.READY, user.getStatus());
        assertTrue(user.getBirthDate() > 0);

        dt.getUser();
        assertEquals("Rossi", ((DTUserDataView) last("onGetUser")[1]).getLastName());
    }

    @Test
    public void migrationOnlyWhenLegacyDataExists() throws Exception {
        dt.registerAuthorizationListener(listener(DropTicket.AuthorizationListener.class));
        // With no legacy database, migration is not needed and migrating fails with
        // server-not-found; creating an empty dropticket.db in the app's database path makes it
        // needed, and a successful migration clears the need.
        assertFalse(dt.needMigration());
        dt.migrateUserData();
        assertEquals(DTErrorDataView.DT_ERROR_SERVER_NOT_FOUND, code(last("onEndMigration")[0]));

        File legacy = RuntimeEnvironment.getApplication().getDatabasePath("dropticket.db");
        assertTrue(legacy.createNewFile());
        assertTrue(dt.needMigration());
        dt.migrateUserData();
        assertEquals(DTErrorDataView.OK, code(last("onEndMigration")[0]));
        assertFalse(dt.needMigration());
    }
}
