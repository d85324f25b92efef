package app.account;

import android.content.Context;
import android.os.Bundle;

import support.VmtLog;
import support.ResponseFactory;
import support.Validator;

import app.support.ServiceUrls;

import core.communication.BaseController;
import core.communication.BaseResponse;
import core.communication.DownloadService;
import core.communication.DownloadUtils;

import exceptions.AccountDeferredException;
import exceptions.IncorrectDeviceIDException;
import exceptions.InvalidParametersException;
import exceptions.PasswordChangedException;
import exceptions.SDKNotInitializedException;
import exceptions.SerializableException;

import modules.userAccountManagerModule.UserData.User;
import modules.userAccountManagerModule.UserData.UserBuilder;
import modules.userAccountManagerModule.UserData.UserLoginParser;
import modules.userAccountManagerModule.UserData.UserRegistrationParser;
import modules.userAccountManagerModule.UserData.UserRequestParams;

import org.json.JSONException;

import app.resources.StringResources;

import sdk.APIProvider;
import sdk.MessageSender;

import app.security.SecurityHelper;

/**
 * Login and registration request class
 */
public class UserAuthRequest extends BaseController
{
    private static final int ATTEMPT_REGISTRATION = 0;
    private static final int ATTEMPT_LOGIN = 1;
    private static final int ATTEMPT_NEW_DEVICE_LOGIN = 2;
    private static final int ATTEMPT_CREDENTIALS_LOGIN = 3;
    private static final int RESPONSE_ERROR_INVALID_CREDENTIALS = 3;

    private String email;
    private String password;
    private String passwordHash;
    private String name;
    private double latitude;
    private double longitude;
    private String newPassword;
    private String newPasswordHash;
    private boolean emailCaseRetry;

    /**
     * Instantiates a new login request.
     *
     * @param errorCode The code to be sent back with the response
     * @param context   The Context for the internal operations
     * @param listener  The Callback for the response
     */
    public UserAuthRequest(int errorCode, Context context, MessageSender listener)
    {
        super(errorCode, context, listener);
    }

    /**
     * Sets the email
     *
     * @param email the email
     * @return this for chaining
     */
    public UserAuthRequest setEmail(String email)
    {
        this.email = email;
        return this;
    }

    /**
     * Sets the password
     *
     * @param password the password
     * @return this for chaining
     */
    public UserAuthRequest setPassword(String password)
    {
        this.password = password;
        return this;
    }

    /**
     * Setter for passwordHash
     * @param passwordHash hashed password
     */
    public void setPasswordHash(String passwordHash)
    {
        this.passwordHash = passwordHash;
    }

    /**
     * Sets the name
     *
     * @param name the name
     * @return this for chaining
     */
    public UserAuthRequest setName(String name)
    {
        this.name = name;
        return this;
    }

    /**
     * Sets the new password
     *
     * @param newPassword the new password
     * @return this for chaining
     */
    public UserAuthRequest setNewPassword(String newPassword)
    {
        this.newPassword = newPassword;
        return this;
    }

    /**
     * Sets the Latitude of the client, used for registration
     *
     * @param latitude the latitude
     * @return this for chaining
     */
    public UserAuthRequest setLatitude(double latitude)
    {
        this.latitude = latitude;
        return this;
    }

    /**
     * Sets the Longitude of the client, used for registration
     *
     * @param longitude the longitude
     * @return this for chaining
     */
    public UserAuthRequest setLongitude(double longitude)
    {
        this.longitude = longitude;
        return this;
    }

    /**
     * Generates a hash for the login password and calls execute.
     * This operation is async and can fail: a
     * {@link MessageSender} is used for notification of the operation result.
     */
    public void registerUser()
    {
        if (prepareCredentials(ATTEMPT_REGISTRATION))
            execute(ATTEMPT_REGISTRATION);
        else
            listener.send(ResponseFactory.serializableException(errorCode, new InvalidParametersException()));
    }

    /**
     * Generates a hash for the login password and calls execute.
     * This operation is async and can fail: a
     * {@link MessageSender} is used for notification of the operation result.
     */
    public void loginWithPassword()
    {
        if (prepareCredentials(ATTEMPT_LOGIN))
            execute(ATTEMPT_LOGIN);
        else
            listener.send(ResponseFactory.serializableException(errorCode, new InvalidParametersException()));
    }

    /**
     * Starts a new device login, hashing the password and the new password
     * This operation is async and can fail: a
     * {@link MessageSender} is used for notification of the operation result.
     */
    public void loginWithNewDevice()
    {
        if (prepareCredentials(ATTEMPT_NEW_DEVICE_LOGIN))
            execute(ATTEMPT_NEW_DEVICE_LOGIN);
        else
            listener.send(ResponseFactory.serializableException(errorCode, new InvalidParametersException()));
    }

    /**
     * Execute.
     *
     * @param type the type
     */
    @Override
    protected void execute(int type)
    {
        attempt = type;
        switch (type)
        {
            case ATTEMPT_REGISTRATION:
                sendRegistration();
                break;
            case ATTEMPT_CREDENTIALS_LOGIN:
            case ATTEMPT_LOGIN:
                sendLogin();
                break;
            case ATTEMPT_NEW_DEVICE_LOGIN:
                sendNewDeviceLogin();
                break;
        }
    }

    /**
     * Send login.
     */
    private void sendLogin()
    {
        try
        {
            DownloadService download = new DownloadService();
            download.post(context, UserRequestParams.login(email, passwordHash), ServiceUrls.getLoginUrl(context), UserLoginParser.class, createResponseHandler());
        }
        catch (JSONException | SDKNotInitializedException | IncorrectDeviceIDException e_)
        {
            reportError(e_);
        }
    }

    /**
     * Loads the user credentials to be logged and launch the login process
     * @param user User for login
     */
    public void loadCredentials(User user){
        setPasswordHash(user.getPassword());
        setEmail(user.getEmail());
        execute(ATTEMPT_CREDENTIALS_LOGIN);
    }

    /**
     * Send new device login.
     */
    private void sendNewDeviceLogin()
    {
        try
        {
            DownloadService download = new DownloadService();
            download.post(context, UserRequestParams.newDeviceLogin(email, passwordHash, newPasswordHash), ServiceUrls.getLoginUrl(context), UserLoginParser.class, createResponseHandler());
        }
        catch (JSONException | SDKNotInitializedException | IncorrectDeviceIDException e_)
        {
            reportError(e_);
        }
    }

    /**
     * Send registration.
     */
    private void sendRegistration()
    {
        try
        {
            DownloadService download = new DownloadService();
            download.post(context, UserRequestParams.registration(name, email, passwordHash, latitude, longitude), ServiceUrls.getClientRegistrationUrl(context), UserRegistrationParser.class, createResponseHandler());
        }
        catch (JSONException | SDKNotInitializedException | IncorrectDeviceIDException e_)
        {
            reportError(e_);
        }
    }

    /**
     * Creates the response handler.
     *
     * @return the callback handling the server response
     */
    protected DownloadUtils.DownloadCallback createResponseHandler()
    {
        return new DownloadUtils.DownloadCallback()
        {
            @Override
            public void onSuccess()
            {
            }

            @Override
            public void onError(int responseCode, String reason)
            {

                if ((!emailCaseRetry) && (attempt == ATTEMPT_NEW_DEVICE_LOGIN || attempt==ATTEMPT_LOGIN)
                        && (responseCode == RESPONSE_ERROR_INVALID_CREDENTIALS)
                        && !email.toLowerCase().equals(email))
                {
                    if(attempt==ATTEMPT_NEW_DEVICE_LOGIN) {
                        VmtLog.debug("Uppercase email retry at login with new device: a login with a new device failed with error code 3 - incorrect email/password, user email contains upper case letter, retrying");
                    } else {
                        VmtLog.debug("Uppercase email retry at login: a login with a new device failed with error code 3 - incorrect email/password, user email contains upper case letter, retrying");
                    }
                    emailCaseRetry = true;
                    if(attempt==ATTEMPT_NEW_DEVICE_LOGIN)
                        loginWithNewDevice();
                    else
                        loginWithPassword();
                    return;
                }
                if (attempt == ATTEMPT_CREDENTIALS_LOGIN && responseCode == RESPONSE_ERROR_INVALID_CREDENTIALS)
                {
                    // Stored credentials were rejected: log out and report a password change
                    APIProvider.logOut(null);
                    listener.send(ResponseFactory.serializableException(errorCode, new PasswordChangedException()));
                }
                else
                {
                    listener.send(ResponseFactory.error(errorCode, responseCode, reason));
                }
            }

            @Override
            public void onData(Bundle bundle)
            {
                switch (attempt)
                {
                    case ATTEMPT_REGISTRATION:
                        onRegistrationResponse(bundle);
                        break;
                    case ATTEMPT_LOGIN:
                        onLoginResponse(bundle);
                        break;
                    case ATTEMPT_NEW_DEVICE_LOGIN:
                        onNewDeviceLoginResponse(bundle);
                        break;
                    case ATTEMPT_CREDENTIALS_LOGIN:
                        onPasswordNotChanged(bundle);
                        break;
                }
            }

            @Override
            public void onException(SerializableException sE)
            {
                listener.send(ResponseFactory.serializableException(errorCode, sE));
            }
        };
    }

    /**
     * On password not changed.
     *
     * @param bundle the bundle
     */
    private void onPasswordNotChanged(Bundle bundle)
    {
        listener.send(ResponseFactory.okWithResource(errorCode, context, StringResources.password_not_changed));
    }

    /**
     * Stores the registered user and notifies the listener with the status of the registration.
     *
     * @param bundle The result data of the operation
     */
    private void onRegistrationResponse(Bundle bundle)
    {
        BaseResponse response = (BaseResponse) bundle.getSerializable("response");
        User user = new UserBuilder().from((User) response.getData())
                .email(email)
                .name(name)
                .password(passwordHash)
                .loggedIn(true)
                .active(true)
                .build();
        try
        {
            UserAccountStore.storeLoggedUser(context, user);
        }
        catch (SDKNotInitializedException | AccountDeferredException e_)
        {
            reportError(e_);
        }
        listener.send(ResponseFactory.okWithResource(errorCode, context, StringResources.user_registered));
    }

    /**
     * Performs additional required operations on the login response.
     *
     * @param bundle The result data of the operation
     */
    private void onLoginResponse(Bundle bundle)
    {
        BaseResponse response = (BaseResponse) bundle.getSerializable("response");
        User user = new UserBuilder().from((User) response.getData())
                .email(email)
                .password(passwordHash)
                .loggedIn(true)
                .active(true)
                .build();
        try
        {
            UserAccountStore.storeLoggedUser(context, user);
        }
        catch (SDKNotInitializedException | AccountDeferredException e_)
        {
            reportError(e_);
        }
        listener.send(ResponseFactory.okWithResource(errorCode, context, StringResources.user_was_logged));
    }

    /**
     * Performs additional required operations on the login with new device response.
     *
     * @param bundle The result data of the operation
     */
    private void onNewDeviceLoginResponse(Bundle bundle)
    {
        BaseResponse response = (BaseResponse) bundle.getSerializable("response");
        User user = new UserBuilder().from((User) response.getData())
                .email(email)
                .password(newPasswordHash)
                .loggedIn(true)
                .active(true)
                .build();
        AccountDeferredException aE = null;
        try
        {
            UserAccountStore.storeLoggedUser(context, user);
        }
        catch (SDKNotInitializedException e_)
        {
            reportError(e_);
        }catch (AccountDeferredException aE_){
            aE = aE_;
        }
        if(aE!=null){
            listener.send(ResponseFactory.okWithException(errorCode, context,aE,StringResources.user_was_logged));
        }
        else {
            listener.send(ResponseFactory.okWithResource(errorCode, context, StringResources.user_was_logged));
        }
    }

    /**
     * Validate credentials
     *
     * @param type type of the credentials to be validated
     * @return the boolean
     */
    private boolean prepareCredentials(int type)
    {
        if (email == null || email.equalsIgnoreCase(""))
            return false;
        if (password == null || password.equalsIgnoreCase(""))
            return false;
        if (((type == ATTEMPT_REGISTRATION) && (name == null || name.equalsIgnoreCase("")))
            || ((type == ATTEMPT_NEW_DEVICE_LOGIN) && (newPassword == null || newPassword.equalsIgnoreCase("")))
            )
            return false;
        if (newPassword != null)
        {
            if (newPassword.equals(password))
                return false;
            newPasswordHash = SecurityHelper.sha1Hex(email.toLowerCase() + newPassword);
        }
        if (Validator.isValidEmail(email) && ((type != ATTEMPT_REGISTRATION) || (Validator.isValidName(name))))
        {
            if(emailCaseRetry) {
                VmtLog.debug("Uppercase email retry in login: constructing password hash with email as is");
                setPasswordHash(SecurityHelper.sha1Hex(email + password));
            } else {
                setPasswordHash(SecurityHelper.sha1Hex(email.toLowerCase() + password));
            }
        }
        else
        {
            return false;
        }
        return true;
    }
}
