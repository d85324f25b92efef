/*
 * Runs APIProvider's account calls against the local server that SdkHost provides. It covers
 * registration, log-in and log-out, a second device, password reset and change, name and e-mail
 * change, fiscal data and photo, the daily logout and a wrong signing key. Each asynchronous call
 * posts its answer to host.handler under a fixed request id, and host.await(id) waits for it;
 * ok(id) also requires an ok status. setUp initialises the provider and waits for its first answer
 * under id 1, so each test starts from an initialised provider.
 */
package sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import app.security.SecurityHelper;
import app.support.SdkPreferences;
import exceptions.AutomaticLogoutException;
import exceptions.NoUserLoggedException;
import exceptions.OtherDeviceAlreadyRegisteredException;
import exceptions.PasswordChangedException;
import modules.userAccountManagerModule.UserData.User;

import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The account jobs through APIProvider's Handler forms, against the local server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowHandlerResultReceiver.class)
public class AccountTest {

    private SdkHost host;

    @Before
    public void setUp() throws Exception {
        host = new SdkHost();
        APIProvider.initAndUpdate(host.app, SdkHost.RESELLER, SdkHost.KEY, host.handler);
        ok(1);
    }

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    private APIResponse ok(int reqId) throws InterruptedException {
        APIResponse response = host.await(reqId);
        // The response message is the failure text, so a refused call shows the server's reason.
        assertEquals(response.getMessage(), APIResponse.Status.ok, response.getStatus());
        return response;
    }

    private void register(String name, String email, String password) throws InterruptedException {
        APIProvider.registerUser(name, email, password, host.handler);
        // registerUser answers under id 6, and a successful registration leaves the user logged
        // in, as the first test checks.
        ok(6);
    }

    @Test
    public void registerLoginVerifyAndLogOut() throws Exception {
        // an older file still says a password change is pending; the log-out's own answer counts
        host.app.getSharedPreferences(SecurityHelper.sha1Hex("TicketingSDKa"), 0).edit().putBoolean(SecurityHelper.sha1Hex("password_change_pending"), true).commit();
        register("Anna", "anna@example.com", "secret1");
        assertTrue(APIProvider.isLoggedIn(host.handler));
        assertEquals("Anna", APIProvider.getUserAccount(host.handler).getName());
        assertTrue(APIProvider.verifyPassword("secret1", host.handler));
        // verifyPassword works with and without a handler, and a wrong password just returns
        // false.
        assertFalse(APIProvider.verifyPassword("secret2"));

        APIProvider.logOut(host.handler);
        ok(5);
        assertFalse(APIProvider.isLoggedIn());
        // After log-out the password-change check answers with the no-active-link text despite the
        // pending flag. A read of the account with a handler fails with NoUserLoggedException
        // under id 11.
        APIProvider.checkPasswordChange(host.handler);
        assertEquals(host.app.getString(app.resources.StringResources.no_active_link), ok(8).getMessage());
        APIProvider.getUserAccount(host.handler);
        assertTrue(host.await(11).getException() instanceof NoUserLoggedException);

        APIProvider.loginUser("anna@example.com", "wrong", host.handler);
        // A wrong password is refused with error code 3 under the login id 7.
        assertEquals(3, host.await(7).getErrorCode());
        APIProvider.loginUser("anna@example.com", "secret1", host.handler);
        ok(7);
        User user = APIProvider.getUserAccount();
        assertEquals("anna@example.com", user.getEmail());
        assertEquals(SecurityHelper.sha1Hex("anna@example.comsecret1"), user.getPassword());
    }

    @Test
    public void anotherDeviceNeedsTheNewDeviceLoginWhichSupersedesTheOldOne() throws Exception {
        register("Bruno", "bruno@example.com", "pw1");
        long id = APIProvider.getUserAccount().getId();

        host.moveToDevice("second-device");
        APIProvider.initAndUpdate(host.app, SdkHost.RESELLER, SdkHost.KEY, host.handler);
        ok(1);
        APIProvider.loginUser("bruno@example.com", "pw1", host.handler);
        // After the move and a new initialisation, the same credentials are refused with
        // OtherDeviceAlreadyRegisteredException and no session is made.
        assertTrue(host.await(7).getException() instanceof OtherDeviceAlreadyRegisteredException);
        assertFalse(APIProvider.isLoggedIn());

        // loginUserWithNewDevice takes the e-mail, the current password and a new one. The account
        // keeps its id and pw2 becomes the password.
        APIProvider.loginUserWithNewDevice("bruno@example.com", "pw1", "pw2", host.handler);
        ok(9);
        assertEquals(id, APIProvider.getUserAccount().getId());
        assertTrue(APIProvider.verifyPassword("pw2"));
    }

    @Test
    public void storedCredentialsAreCheckedAgainAfterAPasswordReset() throws Exception {
        register("Carla", "carla@example.com", "pw1");
        APIProvider.checkPasswordChange(host.handler);
        ok(8);

        // A reset asked for while logged in is only marked on the server; until it is completed,
        // update reports that the password has not changed.
        APIProvider.forgotPasswordWhenLoggedIn(host.handler);
        ok(17);
        assertTrue(host.server.isPasswordResetRequested("carla@example.com"));
        APIProvider.update(host.handler);
        assertEquals(host.app.getString(app.resources.StringResources.password_not_changed), ok(3).getMessage());

        host.server.completePasswordReset("carla@example.com", "pw9");
        // Once the server holds the new password pw9, the next check fails with
        // PasswordChangedException and logs the user out.
        APIProvider.checkPasswordChange(host.handler);
        assertTrue(host.await(8).getException() instanceof PasswordChangedException);
        assertFalse(APIProvider.isLoggedIn());

        // A reset for an unknown e-mail is refused with error code 4; a known one is accepted and
        // marked.
        APIProvider.forgotPasswordWhenLoggedOut("nobody@example.com", host.handler);
        assertEquals(4, host.await(16).getErrorCode());
        APIProvider.forgotPasswordWhenLoggedOut("carla@example.com", host.handler);
        ok(16);
        assertTrue(host.server.isPasswordResetRequested("carla@example.com"));
    }

    @Test
    public void changeNameEmailAndPasswordThenDeleteTheAccount() throws Exception {
        // capitals in the e-mail: the password hashes are of the lower-cased e-mail
        register("Dario", "Dario@Example.com", "pw1");
        // Each change takes the current password, so the password change under a wrong current one
        // fails with IncorrectPasswordException.
        APIProvider.changeUserName("Dario Rossi", "pw1", host.handler);
        ok(12);
        APIProvider.changeEmail("Dario.Rossi@Example.com", "pw1", host.handler);
        ok(13);
        APIProvider.changePassword("pw2", "pw1", host.handler);
        ok(14);
        APIProvider.changePassword("pw3", "wrong", host.handler);
        assertTrue(host.await(14).getException() instanceof exceptions.IncorrectPasswordException);

        APIProvider.logOut(host.handler);
        ok(5);
        // A login with the lower-cased new address and the new password finds the renamed account.
        APIProvider.loginUser("dario.rossi@example.com", "pw2", host.handler);
        ok(7);
        assertEquals("Dario Rossi", APIProvider.getUserAccount().getName());

        APIProvider.deleteUserAccount("pw2", host.handler);
        ok(10);
        // After deletion the session ends, and the same login fails with error code 3, as for a
        // wrong password.
        assertFalse(APIProvider.isLoggedIn());
        APIProvider.loginUser("dario.rossi@example.com", "pw2", host.handler);
        assertEquals(3, host.await(7).getErrorCode());
    }

    @Test
    public void fiscalDataAndPhotoGoToTheServerAndBack() throws Exception {
        register("Elena", "elena@example.com", "pw1");
        APIProvider.setFiscalInformationForUser("RSSLNE80A01H501U", "IT12345678901", "ABC1234", "Via Roma 1", "Roma", "00100", "RM", host.handler);
        ok(30);
        // A 40 by 20 red bitmap is uploaded, and the copy read back must keep its 2:1 shape, width
        // twice the height.
        Bitmap photo = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        APIProvider.uploadUserPhoto(photo, host.handler);
        ok(56);

        host.moveToDevice("elena-phone-2");
        APIProvider.initAndUpdate(host.app, SdkHost.RESELLER, SdkHost.KEY, host.handler);
        ok(1);
        APIProvider.loginUserWithNewDevice("elena@example.com", "pw1", "pw2", host.handler);
        ok(9);
        // On the new device the fiscal fields stay empty until getFiscalInformationForUser fetches
        // them.
        assertNull(APIProvider.getUserAccount().getTaxCode());
        APIProvider.getFiscalInformationForUser(host.handler);
        ok(31);
        assertEquals("RSSLNE80A01H501U", APIProvider.getUserAccount().getTaxCode());
        assertEquals("00100", APIProvider.getUserAccount().getZipCode());

        APIProvider.downloadUserPhoto(host.handler);
        ok(57);
        Bitmap stored = APIProvider.getUserPhoto(host.handler);
        assertNotNull(stored);
        assertEquals(2 * stored.getHeight(), stored.getWidth());
    }

    @Test
    public void theDailyLogoutEndsTheSessionOnceADay() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // the check needs the local time past the logout minute (0)
        TimeZone.setDefault(TimeZone.getTimeZone(System.currentTimeMillis() % 86400000L < 3600000L ? "GMT+02:00" : "GMT"));
        try {
            register("Fabio", "fabio@example.com", "pw1");
            // The reseller's logout minute is set to 0 on the server, and update fetches it.
            host.server.setDailyLogout(SdkHost.RESELLER, 0);
            APIProvider.update(host.handler);
            ok(3);
            assertTrue(APIProvider.isLoggedIn(host.handler));
            // An old last logout day makes today's logout count as not yet done, so the next
            // isLoggedIn with a handler reports false.
            SdkPreferences.getInstance(host.app).writeString(SecurityHelper.sha1Hex("last_logged_out_day"), "2000-01-01");

            assertFalse(APIProvider.isLoggedIn(host.handler));
            // Two answers arrive under id 4: an ok one first, then one carrying
            // AutomaticLogoutException.
            ok(4);
            assertTrue(host.await(4).getException() instanceof AutomaticLogoutException);
            assertFalse(APIProvider.isLoggedIn());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void aRequestSignedWithAnotherKeyIsRefusedAndLogsOut() throws Exception {
        register("Gina", "gina@example.com", "pw1");
        // Initialising again with another key makes the server refuse the signed request with
        // error code 2, and the session is dropped.
        APIProvider.initAndUpdate(host.app, SdkHost.RESELLER, "not-the-key", host.handler);
        APIResponse refused = host.await(1);
        assertEquals(APIResponse.Status.error, refused.getStatus());
        assertEquals(2, refused.getErrorCode());
        assertFalse(APIProvider.isLoggedIn());
    }
}
