/*
 * Static factories that build on each other: login's Email and Password pair is the base of the
 * new-device login and registration bodies, while photoUpload and fiscalDataUpload extend a
 * ClientId and Token pair. A null string argument leaves its key out, because JSONObject.put with
 * null removes the key.
 */
package modules.userAccountManagerModule.UserData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request bodies of the account calls; the common header is added when they are posted.
 */
public abstract class UserRequestParams {

    public static JSONObject login(String email, String passwordHash) throws JSONException {
        return new JSONObject().put("Email", email).put("Password", passwordHash);
    }

    public static JSONObject newDeviceLogin(String email, String passwordHash, String newPasswordHash) throws JSONException {
        return login(email, passwordHash).put("NewPassword", newPasswordHash);
    }

    public static JSONObject registration(String name, String email, String passwordHash, double latitude, double longitude) throws JSONException {
        // Latitude and longitude go in as doubles; a NaN or infinite value makes put throw
        // JSONException.
        return login(email, passwordHash).put("Name", name).put("Latitude", latitude).put("Longitude", longitude);
    }

    /**
     * Carries just the email; no password hash is involved.
     */
    public static JSONObject forgotPassword(String email) throws JSONException {
        return new JSONObject().put("Email", email);
    }

    /**
     * Sends only ClientId, with no password or token.
     */
    public static JSONObject changePassword(long userId) throws JSONException {
        return new JSONObject().put("ClientId", userId);
    }

    public static JSONObject photoUpload(long userId, String token, String photo) throws JSONException {
        return photoDownload(userId, token).put("Photo", photo);
    }

    public static JSONObject photoDownload(long userId, String token) throws JSONException {
        return new JSONObject().put("ClientId", userId).put("Token", token);
    }

    public static JSONObject fiscalDataUpload(long userId, String token, String vatNumber, String sdiAddress, String taxCode,
                                              String address, String city, String zipCode, String province) throws JSONException {
        // Example: id 5, token t and only city c set give ClientId 5, Token t and City c.
        return fiscalDataDownload(userId, token).put("VatNumber", vatNumber).put("SdiAddress", sdiAddress)
                .put("TaxCode", taxCode).put("Address", address).put("City", city).put("ZipCode", zipCode)
                .put("Province", province);
    }

    public static JSONObject fiscalDataDownload(long userId, String token) throws JSONException {
        return new JSONObject().put("ClientId", userId).put("Token", token);
    }
}
