/*
 * Every body starts from buildDeletionPayload's ClientId and Password pair and adds its own keys;
 * buildEmailChange goes through buildPasswordChange, so an email change also sends NewPassword.
 */
package modules.userAccountManagerModule.UserData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request bodies of the account changes; each carries the current password hash.
 */
public abstract class UserDataBuilder {

    public static JSONObject buildDeletionPayload(long userId, String passwordHash) throws JSONException {
        return new JSONObject().put("ClientId", userId).put("Password", passwordHash);
    }

    public static JSONObject buildNameChange(long userId, String passwordHash, String name) throws JSONException {
        return buildDeletionPayload(userId, passwordHash).put("Name", name);
    }

    public static JSONObject buildEmailChange(long userId, String passwordHash, String email, String newPasswordHash) throws JSONException {
        // Example: id 7, hashes h and n and email e give ClientId 7, Password h, NewPassword n and
        // Email e.
        return buildPasswordChange(userId, passwordHash, newPasswordHash).put("Email", email);
    }

    public static JSONObject buildPasswordChange(long userId, String passwordHash, String newPasswordHash) throws JSONException {
        return buildDeletionPayload(userId, passwordHash).put("NewPassword", newPasswordHash);
    }
}
