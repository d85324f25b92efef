/*
 * Builds a User by writing into one package-private instance created along with the builder. from
 * copies every field of an existing user, fromJson overlays only the keys a JSON object carries,
 * and toJson writes the keys that fromJson reads, so calling from before fromJson merges a reply
 * into a stored account. build returns that instance itself.
 */
package modules.userAccountManagerModule.UserData;

import org.json.JSONException;
import org.json.JSONObject;

import support.JsonDateUtils;

public class UserBuilder {

    private final User user = new User();

    public UserBuilder from(User other) {
        // A null source is skipped, leaving the fresh defaults of zero, false and null.
        if (other != null) {
            id(other.id).name(other.name).email(other.email).password(other.password)
                    .loggedIn(other.loggedIn).active(other.active).deferredUntil(other.deferredUntil)
                    .taxCode(other.taxCode).vatNumber(other.vatNumber).sdiAddress(other.sdiAddress)
                    .address(other.address).city(other.city).zipCode(other.zipCode).province(other.province);
        }
        return this;
    }

    /**
     * Reads the account fields of a server reply or of the stored account; absent ones are left as they are.
     */
    public UserBuilder fromJson(JSONObject json) throws JSONException {
        // These keys are read only when present; a value of the wrong type makes its getter throw
        // JSONException, which ends the whole read.
        if (json.has("ClientId")) id(json.getLong("ClientId"));
        if (json.has("Name")) name(json.getString("Name"));
        if (json.has("Email")) email(json.getString("Email"));
        if (json.has("PasswordHash")) password(json.getString("PasswordHash"));
        if (json.has("LoggedIn")) loggedIn(json.getBoolean("LoggedIn"));
        if (json.has("Active")) active(json.getBoolean("Active"));
        // isNull holds for a missing key and for JSON null alike, so either leaves deferredUntil
        // as it was; text that the date parser returns null for sets 0.
        if (!json.isNull("DeferredUntil")) {
            Long until = JsonDateUtils.parseJsonDate(json.optString("DeferredUntil", null));
            deferredUntil(until == null ? 0 : until);
        }
        // Present, non-null fiscal values are taken as text, so a number here is stored as its
        // string form.
        if (!json.isNull("TaxCode")) taxCode(json.optString("TaxCode", user.taxCode));
        if (!json.isNull("VatNumber")) vatNumber(json.optString("VatNumber", user.vatNumber));
        if (!json.isNull("SdiAddress")) sdiAddress(json.optString("SdiAddress", user.sdiAddress));
        if (!json.isNull("Address")) address(json.optString("Address", user.address));
        if (!json.isNull("City")) city(json.optString("City", user.city));
        if (!json.isNull("ZipCode")) zipCode(json.optString("ZipCode", user.zipCode));
        if (!json.isNull("Province")) province(json.optString("Province", user.province));
        return this;
    }

    /**
     * A null string field is dropped by JSONObject.put, which removes the key, so reading the
     * result back with fromJson leaves that field untouched.
     */
    public static JSONObject toJson(User user) throws JSONException {
        return new JSONObject()
                .put("ClientId", user.id).put("Name", user.name).put("Email", user.email)
                .put("PasswordHash", user.password).put("LoggedIn", user.loggedIn).put("Active", user.active)
                .put("DeferredUntil", JsonDateUtils.formatJsonDate(String.valueOf(user.deferredUntil)))
                .put("TaxCode", user.taxCode).put("VatNumber", user.vatNumber).put("SdiAddress", user.sdiAddress)
                .put("Address", user.address).put("City", user.city).put("ZipCode", user.zipCode)
                .put("Province", user.province);
    }

    public UserBuilder id(long id) {
        user.id = id;
        return this;
    }

    public UserBuilder name(String name) {
        user.name = name;
        return this;
    }

    public UserBuilder email(String email) {
        user.email = email;
        return this;
    }

    /**
     * Takes the hash as given; nothing is hashed here.
     */
    public UserBuilder password(String passwordHash) {
        user.password = passwordHash;
        return this;
    }

    public UserBuilder loggedIn(boolean loggedIn) {
        user.loggedIn = loggedIn;
        return this;
    }

    public UserBuilder active(boolean active) {
        user.active = active;
        return this;
    }

    public UserBuilder deferredUntil(long deferredUntil) {
        user.deferredUntil = deferredUntil;
        return this;
    }

    public UserBuilder taxCode(String taxCode) {
        user.taxCode = taxCode;
        return this;
    }

    public UserBuilder vatNumber(String vatNumber) {
        user.vatNumber = vatNumber;
        return this;
    }

    public UserBuilder sdiAddress(String sdiAddress) {
        user.sdiAddress = sdiAddress;
        return this;
    }

    public UserBuilder address(String address) {
        user.address = address;
        return this;
    }

    public UserBuilder city(String city) {
        user.city = city;
        return this;
    }

    public UserBuilder zipCode(String zipCode) {
        user.zipCode = zipCode;
        return this;
    }

    public UserBuilder province(String province) {
        user.province = province;
        return this;
    }

    /**
     * Every call returns the same instance, so a later setter call also changes users already
     * built.
     */
    public User build() {
        return user;
    }
}
