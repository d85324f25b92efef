/*
 * Keeps this device's user account in SDK preferences under keys hashed with
 * SecurityHelper.sha1Hex. It stores the user as JSON through UserBuilder, a Base64 photo, a
 * pending password change flag with its time, the server time of the last account reply, and a
 * flag that another device took the account over. Each change to a user field reads the stored
 * user, rebuilds it with one field replaced and writes it back. clearSession drops the user, the
 * photo and the stored tickets, and logout, supersession and local deletion all go through it.
 */
package app.account;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import app.security.SecurityHelper;
import app.servertime.ServerTimeUtils;
import app.support.SdkPreferences;
import app.support.TicketDatabase;
import exceptions.AccountDeferredException;
import exceptions.NoUserLoggedException;
import exceptions.SDKNotInitializedException;
import modules.userAccountManagerModule.UserData.User;
import modules.userAccountManagerModule.UserData.UserBuilder;
import net.sqlcipher.database.SQLiteException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The logged user's account in the SDK preferences: the user (as JSON), the photo, the pending
 * password change and the time of the last reply the server gave for the account.
 */
public class UserAccountStore {

    private static final String userKey = SecurityHelper.sha1Hex("user_account"),
            photoKey = SecurityHelper.sha1Hex("user_photo"),
            passwordChangeKey = SecurityHelper.sha1Hex("password_change_pending"),
            passwordChangeTimeKey = SecurityHelper.sha1Hex("password_change_time"),
            lastSavedKey = SecurityHelper.sha1Hex("account_saved_time"),
            supersededKey = SecurityHelper.sha1Hex("account_superseded");

    /**
     * getAccount is the only way to build an instance, and only setAccountDeferredUntil uses this
     * field; every other method takes the preferences as an argument.
     */
    private final SdkPreferences prefs;

    private UserAccountStore(SdkPreferences prefs) {
        this.prefs = prefs;
    }

    public static UserAccountStore getAccount(SdkPreferences prefs) {
        return new UserAccountStore(prefs);
    }

    public void setAccountDeferredUntil(long deferredUntil) {
        // Nothing is written when no user is stored or the stored JSON does not parse, since
        // readUser then gives null.
        User user = readUser(prefs);
        if (user != null)
            writeUser(prefs, new UserBuilder().from(user).deferredUntil(deferredUntil).build());
    }

    /**
     * Stores the user who has just logged in or registered. A deferred account is stored too, then reported.
     */
    public static void storeLoggedUser(Context context, User user) throws SDKNotInitializedException, AccountDeferredException {
        SdkPreferences prefs = SdkPreferences.getInstance(context);
        writeUser(prefs, user);
        // A fresh login clears the superseded flag, or isSessionValid would keep failing for the
        // new user.
        prefs.writeBoolean(supersededKey, false);
        saveAccount(prefs);
        // The exception comes after the user and the save time are written, so a deferred user
        // stays stored while the caller learns the deferred-until value.
        if (user.isAccountDeferred())
            throw new AccountDeferredException(user.getDeferredUntil());
    }

    public static void updateUser(SdkPreferences prefs, User user) {
        writeUser(prefs, user);
    }

    public static boolean isUserLoggedIn(SdkPreferences prefs) {
        User user = readUser(prefs);
        return user != null && user.isLoggedIn();
    }

    public static User getLoggedUser(SdkPreferences prefs) throws NoUserLoggedException {
        if (!isUserLoggedIn(prefs))
            throw new NoUserLoggedException();
        return readUser(prefs);
    }

    public static void storeUserName(SdkPreferences prefs, String name) {
        writeUser(prefs, new UserBuilder().from(readUser(prefs)).name(name).build());
    }

    public static void storeEmail(SdkPreferences prefs, String email) {
        writeUser(prefs, new UserBuilder().from(readUser(prefs)).email(email).build());
    }

    public static void storePasswordHash(SdkPreferences prefs, String passwordHash) {
        writeUser(prefs, new UserBuilder().from(readUser(prefs)).password(passwordHash).build());
    }

    /**
     * Records that the server has just answered for the account.
     */
    public static void saveAccount(SdkPreferences prefs) {
        prefs.writeLong(lastSavedKey, ServerTimeUtils.getServerTimeMillis(0));
    }

    /**
     * A session is valid while a user with a password is stored and no other device took the account over.
     */
    public static boolean isSessionValid(SdkPreferences prefs) {
        User user = readUser(prefs);
        // All three must hold: a parsed user, a non-null password hash, and no superseded flag. A
        // missing flag counts as not superseded.
        return user != null && user.getPassword() != null && !prefs.readBoolean(supersededKey, false);
    }

    /**
     * A reply telling that the account is registered on another device supersedes this one when a user is logged here.
     */
    public static boolean isSuperseded(SdkPreferences prefs) {
        // The result depends only on whether a user is stored and logged in; the reply itself is
        // not examined here.
        return isUserLoggedIn(prefs);
    }

    public static void markSuperseded(SdkPreferences prefs, TicketDatabase db) {
        // The session is cleared first and the flag set after, and clearSession does not touch
        // this flag. isSessionValid therefore stays false until the next storeLoggedUser.
        clearSession(prefs, db);
        prefs.writeBoolean(supersededKey, true);
    }

    public static boolean isPasswordChangePending(SdkPreferences prefs) {
        return prefs.readBoolean(passwordChangeKey, false);
    }

    public static void setPasswordChangeState(SdkPreferences prefs, boolean pending, long time) {
        prefs.writeBoolean(passwordChangeKey, pending);
        prefs.writeLong(passwordChangeTimeKey, time);
    }

    public static void savePhoto(SdkPreferences prefs, String photoData) {
        prefs.writeString(photoKey, photoData);
    }

    public static Bitmap getStoredPhoto(SdkPreferences prefs) {
        String photo = prefs.readStringOrNull(photoKey);
        if (photo == null)
            return null;
        // The photo is stored as Base64 text and is decoded first to bytes, then to a bitmap.
        // BitmapFactory returns null when the bytes are not an image.
        byte[] data = Base64.decode(photo, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    public static void logOutUser(SdkPreferences prefs, TicketDatabase db) throws NoUserLoggedException {
        if (!isUserLoggedIn(prefs))
            throw new NoUserLoggedException();
        clearSession(prefs, db);
    }

    /**
     * Forgets the user, the photo and the user's tickets, the offline activations among them.
     */
    public static void clearSession(SdkPreferences prefs, TicketDatabase db) {
        prefs.remove(userKey);
        prefs.remove(photoKey);
        // The pending flag is set to false rather than removed, and its time is kept until
        // deleteLocalAccount.
        prefs.writeBoolean(passwordChangeKey, false);
        for (String table : new String[]{"Purchased_Tickets", "Offline_Activated_Tickets"}) {
            try {
                // Each table is emptied on its own, so a failure on the first table does not stop
                // the second from being cleared.
                db.deleteAll(table);
            } catch (SQLiteException e) {
                // the table is made with the first tickets
            }
        }
    }

    public static void deleteLocalAccount(SdkPreferences prefs, TicketDatabase db) {
        clearSession(prefs, db);
        // On top of a session clear, a local deletion also forgets the last save time and the
        // password change time.
        prefs.remove(lastSavedKey);
        prefs.remove(passwordChangeTimeKey);
    }

    private static User readUser(SdkPreferences prefs) {
        String json = prefs.readStringOrNull(userKey);
        try {
            // Absent JSON and unparsable JSON both give null, which callers treat as no user.
            return json == null ? null : new UserBuilder().fromJson(new JSONObject(json)).build();
        } catch (JSONException e) {
            return null;
        }
    }

    private static void writeUser(SdkPreferences prefs, User user) {
        try {
            prefs.writeString(userKey, UserBuilder.toJson(user).toString());
        } catch (JSONException e) {
            // Serialization failures are rethrown unchecked, so callers need not declare
            // JSONException, and nothing is written.
            throw new IllegalStateException(e);
        }
    }
}
