/*
 * Changes the logged-in user's name, email or password on the back office and mirrors the change
 * in local preferences. Each public entry (changeUserName, changeEmail, changePassword) runs the
 * automatic logout check, then validateAndHashPassword with its step number, then execute with the
 * same number. The step is stored in the inherited attempt field and selects both the request to
 * post and the local apply method the callback runs when data arrives. Steps are 0 for name, 1 for
 * email and 2 for password. On a back-office error the callback reruns the same public entry once
 * if the stored email has uppercase letters, and uppercaseRetried then switches the
 * current-password hash to the lowercased email.
 */
package app.account;

import android.content.Context;
import android.os.Bundle;

import support.VmtLog;
import support.ResponseFactory;

import core.communication.BaseController;
import core.communication.DownloadService;
import core.communication.DownloadUtils;

import exceptions.AutomaticLogoutException;
import exceptions.IncorrectDeviceIDException;
import exceptions.IncorrectPasswordException;
import exceptions.InvalidParametersException;
import exceptions.NoUserLoggedException;
import exceptions.SDKNotInitializedException;
import exceptions.SerializableException;

import modules.userAccountManagerModule.UserData.UserDataBuilder;
import modules.userAccountManagerModule.UserData.UserDetailChangeAndForgotPassParser;

import org.json.JSONException;

import app.resources.StringResources;
import sdk.APIProvider;
import sdk.MessageSender;
import app.security.SecurityHelper;
import app.support.SdkPreferences;
import app.support.ServiceUrls;

/**
 * UserAccountUpdateTask
 * Manages update of name, password, email of an user account.
 */
public class UserAccountUpdateTask extends BaseController {

    /**
     * Zero means no user is logged in and makes validateAndHashPassword throw
     * NoUserLoggedException.
     */
    private long userId;

    /*
    Parameters where to change
     */
    private String newUserName;
    /**
     * Also salts the password hash built in sendEmailChange and applyEmailChange, since hashes are
     * made from email plus password.
     */
    private String newEmail;
    /**
     * Plain new password. Only its hash with the lowercased current email is sent or stored.
     */
    private String newPassword;

    /*
    Validation parameters
     */
    private String currentPassword;
    /**
     * Hex SHA-1 of the current email plus current password, rebuilt on each validation and sent
     * with every request so the back office can check it.
     */
    private String currentPasswordHash;

    /**
     * Set once in onError and never cleared here, so each task instance retries at most once
     * across all three steps.
     */
    private boolean uppercaseRetried;

    /**
     * Setters return this for chaining and must be called before the matching change method, since
     * validation reads these fields.
     */
    public UserAccountUpdateTask setUserId(long userId) {
        this.userId = userId;
        return this;
    }

    public UserAccountUpdateTask setNewUserName(String newUserName) {
        this.newUserName = newUserName;
        return this;
    }

    public UserAccountUpdateTask setNewEmail(String newEmail) {
        this.newEmail = newEmail;
        return this;
    }

    public UserAccountUpdateTask setNewPassword(String newPassword) {
        this.newPassword = newPassword;
        return this;
    }

    public UserAccountUpdateTask setCurrentPassword(String currentPassword) {
        this.currentPassword = currentPassword;
        return this;
    }

    //--------------------------------------------------------------------------------
    // Shared
    //--------------------------------------------------------------------------------


    private boolean validateAndHashPassword(int attempt) throws IncorrectPasswordException, NoUserLoggedException {
        // A null or empty current password fails every step with InvalidParametersException,
        // before the user or password is checked.
        if (currentPassword == null || currentPassword.equalsIgnoreCase("")) {
            return false;
        }
        // Each step requires only its own new value: step 0 the name, step 1 the email, step 2 the
        // password. The other values may stay null.
        if (attempt == 0 && (newUserName == null || newUserName.equals(""))) {
            return false;
        }
        if (attempt == 1 && (newEmail == null || newEmail.equalsIgnoreCase(""))) {
            return false;
        }
        if (attempt == 2 && (newPassword == null || newPassword.equalsIgnoreCase(""))) {
            return false;
        }
        if (userId == 0) {
            throw new NoUserLoggedException();
        }
        // Local verification runs before hashing, so a wrong password throws and no request is
        // sent.
        boolean passwordSuccess = APIProvider.verifyPassword(currentPassword);
        if (!passwordSuccess) {
            throw new IncorrectPasswordException();
        }

        if (uppercaseRetried) {
            currentPasswordHash = SecurityHelper.sha1Hex(APIProvider.getUserAccount().getEmail().toLowerCase() + currentPassword);
            VmtLog.debug("Uppercase email retry during user details change: constructing password hash with lowercase email");
        } else {
            currentPasswordHash = SecurityHelper.sha1Hex(APIProvider.getUserAccount().getEmail() + currentPassword);
        }

        return true;
    }

    protected DownloadUtils.DownloadCallback createCallback() {
        return new DownloadUtils.DownloadCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int errorCode, String message) {
                // The errorCode parameter is the back-office code and shadows the field, so every
                // response uses UserAccountUpdateTask.this.errorCode as the request code.
                try {

                    String userEmailForRetryCheck = APIProvider.getUserAccount().getEmail();
                    // Retries only while the flag is false and the email holds uppercase letters.
                    // The flag is set before the rerun, so an error from the rerun falls through
                    // to a normal error response.
                    if (!uppercaseRetried && !userEmailForRetryCheck.equals(userEmailForRetryCheck.toLowerCase())) {
                        //an error has been returned from back office and we want only to retry if there were uppercase characters (otherwise the erroneous input is probably elsewhere)
                        //and only once
                        VmtLog.debug("Uppercase email retry during user details change: an error has been returned from back office and email presented contains uppercase characters, attempting a retry.");
                        uppercaseRetried = true;
                        // The step decides which public entry to rerun, and each entry rechecks
                        // automatic logout and revalidates. The return suppresses this first
                        // error, and if the rerun throws, the original error is reported instead.
                        switch (attempt) {
                            case 0: {
                                try {
                                    changeUserName();
                                    VmtLog.debug("Uppercase email retry during a user name change, retrying.");
                                } catch (Exception e) {
                                    listener.send(ResponseFactory.error(UserAccountUpdateTask.this.errorCode, errorCode, message));
                                }
                                return;
                            }
                            case 1: {
                                try {
                                    changeEmail();
                                    VmtLog.debug("Uppercase email retry during an email change, retrying.");
                                } catch (Exception e) {
                                    listener.send(ResponseFactory.error(UserAccountUpdateTask.this.errorCode, errorCode, message));
                                }
                                return;
                            }
                            case 2: {
                                try {
                                    changePassword();
                                    VmtLog.debug("Uppercase email retry during a password change, retrying.");
                                } catch (Exception e) {
                                    listener.send(ResponseFactory.error(UserAccountUpdateTask.this.errorCode, errorCode, message));
                                }
                                return;
                            }
                        }
                    }
                } catch (Exception e) {
                    // Covers failures while reading the current email and answers with the
                    // original back-office error.
                    listener.send(ResponseFactory.error(UserAccountUpdateTask.this.errorCode, errorCode, message));
                    return;
                }
                listener.send(ResponseFactory.error(UserAccountUpdateTask.this.errorCode, errorCode, message));
            }

            @Override
            public void onData(Bundle data) {
                // The account returned by the back office is saved before the local change for the
                // same step is applied.
                switch (attempt) {
                    case 0: {
                        UserAccountStore.saveAccount(getAccount());
                        applyNameChange();
                        break;
                    }
                    case 1: {
                        UserAccountStore.saveAccount(getAccount());
                        applyEmailChange();
                        break;
                    }
                    case 2: {
                        UserAccountStore.saveAccount(getAccount());
                        applyPasswordChange();
                        break;
                    }
                }
            }

            @Override
            public void onException(SerializableException exception) {
                listener.send(ResponseFactory.serializableException(UserAccountUpdateTask.this.errorCode, exception));
            }
        };
    }

    @Override
    protected void execute(int attempt) {
        // Stored in the inherited field so the callback can tell which request it is answering.
        this.attempt = attempt;
        switch (attempt) {
            case 0:
                sendNameChange();
                break;
            case 1:
                sendEmailChange();
                break;
            case 2:
                sendPasswordChange();
                break;
        }
    }

    //--------------------------------------------------------------------------------
    // Name change
    //--------------------------------------------------------------------------------

    private void applyNameChange() {
        try {
            // Writes the new name to preferences. A not-initialized SDK is reported, and the
            // success message is sent after the catch in both cases.
            UserAccountStore.storeUserName(SdkPreferences.getInstance(context), newUserName);
        } catch (SDKNotInitializedException e) {
            reportError(e);
        }
        listener.send(ResponseFactory.okWithResource(errorCode, context, StringResources.user_name_changed));
    }

    private void sendNameChange() {
        try {
            DownloadService downloadService = new DownloadService();
            // Name and email changes post to the same user-details URL with different payloads.
            downloadService.post(context,
                    UserDataBuilder.buildNameChange(userId, currentPasswordHash, newUserName),
                    ServiceUrls.getChangeUserDetailsUrl(context),
                    UserDetailChangeAndForgotPassParser.class, createCallback());
        } catch (JSONException | SDKNotInitializedException | IncorrectDeviceIDException e) {
            reportErrorWithCode(errorCode, e);
        }
    }

    public void changeUserName() throws IncorrectPasswordException, NoUserLoggedException, SDKNotInitializedException {
        // checkAndLogout returning true means the session was just cleared, so the caller gets
        // AutomaticLogoutException and nothing is validated or sent.
        if (!AutomaticLogout.checkAndLogout(context)) {
            if (validateAndHashPassword(0)) {
                execute(0);
            } else {
                listener.send(ResponseFactory.serializableException(errorCode, new InvalidParametersException()));
            }
        } else {
            listener.send(ResponseFactory.serializableException(errorCode, new AutomaticLogoutException()));
        }
    }

    //--------------------------------------------------------------------------------
    // Password change
    //--------------------------------------------------------------------------------

    private void applyPasswordChange() {
        try {
            UserAccountStore.storePasswordHash(SdkPreferences.getInstance(context), SecurityHelper.sha1Hex(APIProvider.getUserAccount().getEmail().toLowerCase() + newPassword));
        } catch (SDKNotInitializedException e) {
            reportError(e);
        } catch (NoUserLoggedException e) {
            // Reading the account can throw NoUserLoggedException, which is reported with this
            // task's code.
            reportErrorWithCode(errorCode, e);
        }
        listener.send(ResponseFactory.okWithResource(errorCode, context, StringResources.user_pass_changed));
    }

    private void sendPasswordChange() {
        try {
            DownloadService downloadService = new DownloadService();
            // The new hash is always salted with the lowercased current email. uppercaseRetried
            // affects only the current-password hash.
            String newPasswordHash = SecurityHelper.sha1Hex(APIProvider.getUserAccount().getEmail().toLowerCase() + newPassword);
            downloadService.post(context,
                    UserDataBuilder.buildPasswordChange(userId, currentPasswordHash, newPasswordHash),
                    ServiceUrls.getChangePasswordUrl(context),
                    UserDetailChangeAndForgotPassParser.class, createCallback());
        } catch (JSONException | SDKNotInitializedException | NoUserLoggedException | IncorrectDeviceIDException e) {
            reportErrorWithCode(errorCode, e);
        }
    }

    public void changePassword() throws IncorrectPasswordException, NoUserLoggedException, SDKNotInitializedException {
        if (!AutomaticLogout.checkAndLogout(context)) {
            if (validateAndHashPassword(2)) {
                execute(2);
            } else {
                listener.send(ResponseFactory.serializableException(errorCode, new InvalidParametersException()));
            }
            // The return keeps the AutomaticLogoutException response below from also being sent
            // after a normal run.
            return;
        }
        listener.send(ResponseFactory.serializableException(errorCode, new AutomaticLogoutException()));
    }

    //--------------------------------------------------------------------------------
    // Mail change
    //--------------------------------------------------------------------------------

    private void applyEmailChange() {
        try {
            UserAccountStore.storeEmail(SdkPreferences.getInstance(context), newEmail);
            // The password is unchanged but the email salt is new, so the stored hash is rebuilt
            // from the lowercased new email and the current password, matching what
            // sendEmailChange sent.
            UserAccountStore.storePasswordHash(SdkPreferences.getInstance(context), SecurityHelper.sha1Hex(newEmail.toLowerCase() + currentPassword));
        } catch (SDKNotInitializedException e) {
            reportErrorWithCode(errorCode, e);
        }
        listener.send(ResponseFactory.okWithResource(errorCode, context, StringResources.user_mail_changed));
    }

    private void sendEmailChange() {
        try {
            DownloadService downloadService = new DownloadService();
            String newPasswordHash = SecurityHelper.sha1Hex(newEmail.toLowerCase() + currentPassword);
            downloadService.post(context,
                    UserDataBuilder.buildEmailChange(userId, currentPasswordHash, newEmail, newPasswordHash),
                    ServiceUrls.getChangeUserDetailsUrl(context),
                    UserDetailChangeAndForgotPassParser.class, createCallback());
        } catch (JSONException | SDKNotInitializedException | IncorrectDeviceIDException e) {
            reportErrorWithCode(errorCode, e);
        }
    }

    public void changeEmail() throws IncorrectPasswordException, NoUserLoggedException, SDKNotInitializedException {
        // Same order as the other entries: the automatic logout check, then step 1 validation,
        // then execute(1).
        if (!AutomaticLogout.checkAndLogout(context)) {
            if (validateAndHashPassword(1)) {
                execute(1);
            } else {
                listener.send(ResponseFactory.serializableException(errorCode, new InvalidParametersException()));
            }
            return;
        }
        listener.send(ResponseFactory.serializableException(errorCode, new AutomaticLogoutException()));
    }

    //--------------------------------------------------------------------------------
    // General setup
    //--------------------------------------------------------------------------------

    public UserAccountUpdateTask(int errorCode, Context context, MessageSender listener) {
        // BaseController holds the errorCode, context and listener used by every response here.
        super(errorCode, context, listener);
    }


}
