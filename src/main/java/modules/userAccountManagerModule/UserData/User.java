package modules.userAccountManagerModule.UserData;

import app.servertime.ServerTimeUtils;
import core.communication.ResponseBody;

/**
 * The SDK's user account; the password is kept only as its hash. Built by {@link UserBuilder}.
 */
public class User extends ResponseBody {

    long id;
    String name;
    String email;
    String password;
    boolean loggedIn;
    boolean active;
    long deferredUntil;
    String taxCode;
    String vatNumber;
    String sdiAddress;
    String address;
    String city;
    String zipCode;
    String province;

    User() {
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public long getDeferredUntil() {
        return deferredUntil;
    }

    /**
     * True while the deferral set after a move to a new device lasts (on the server-corrected clock).
     */
    public boolean isAccountDeferred() {
        return deferredUntil > ServerTimeUtils.getServerTimeMillis(0);
    }

    public String getTaxCode() {
        return taxCode;
    }

    public String getZipCode() {
        return zipCode;
    }
}
