/*
 * Deletes the logged-in user's account on the back office and then clears it from local storage,
 * reporting each outcome through the inherited listener. Callers set the user id and current
 * password with the chained setters, then call deleteAccount. deleteAccount validates the
 * password, builds a SHA-1 hash of email plus password and posts the deletion through execute(0).
 * When data arrives, the callback from createCallback saves the returned account and finishes
 * through onAccountDeleted. On a back-office error it retries deleteAccount once if the stored
 * email has uppercase letters, with the uppercaseRetried flag linking that retry to the hashing
 * step.
 */
package app.account;

import android.content.Context;
import android.os.Bundle;

import support.VmtLog;
import support.ResponseFactory;

import core.communication.BaseController;
import core.communication.DownloadService;
import core.communication.DownloadUtils;

import exceptions.IncorrectDeviceIDException;
import exceptions.IncorrectPasswordException;
import exceptions.InvalidParametersException;
import exceptions.NoUserLoggedException;
import exceptions.SDKNotInitializedException;
import exceptions.SerializableException;

import modules.userAccountManagerModule.UserData.UserDataBuilder;
import modules.userAccountManagerModule.UserData.UserDeletionParser;

import org.json.JSONException;

import app.resources.StringResources;
import sdk.APIProvider;
import sdk.MessageSender;
import app.security.SecurityHelper;
import app.support.SdkPreferences;
import app.support.ServiceUrls;
import app.support.TicketDatabase;

/**
 * AccountDeletionTask
 * Manages the deletion of a user account
 */
public class AccountDeletionTask extends BaseController {

    /**
     * Zero means no user is logged in, and validateAndHashPassword throws NoUserLoggedException in
     * that case.
     */
    private long userId;
    private String currentPassword;
    /**
     * Hex SHA-1 of email plus password, rebuilt on each validateAndHashPassword call and sent in
     * the deletion payload in place of the plain password.
     */
    private String currentPasswordHash;
    /**
     * Set only in onError and never cleared in this class, so one task instance retries at most
     * once. It also switches the hash from the lowercased email to the email as stored.
     */
    private boolean uppercaseRetried;


    /**
     * Returns this so the setters can be chained before deleteAccount, which reads both fields.
     */
    public AccountDeletionTask setUserId(long userId) {
        this.userId = userId;
        return this;
    }

    public AccountDeletionTask setCurrentPassword(String currentPassword) {
        this.currentPassword = currentPassword;
        return this;
    }

    //--------------------------------------------------------------------------------
    // Shared code
    //--------------------------------------------------------------------------------

    private boolean validateAndHashPassword(int attempt) throws IncorrectPasswordException, NoUserLoggedException {
        this.attempt = attempt;
        // A null or empty password returns false instead of throwing, which makes deleteAccount
        // answer with InvalidParametersException. This check runs before the user check.
        if (this.currentPassword == null || this.currentPassword.equalsIgnoreCase("")) {
            return false;
        }
        if (userId == 0) {
            throw new NoUserLoggedException();
        }
        // The password is checked locally before any hash is built, so a wrong password throws
        // here and no request is sent.
        boolean passwordSuccess = APIProvider.verifyPassword(currentPassword);
        if (!passwordSuccess) {
            throw new IncorrectPasswordException();
        }
        //the plain password is kept so that a retry can hash it again
        if (uppercaseRetried) {
            this.currentPasswordHash = SecurityHelper.sha1Hex(APIProvider.getUserAccount(null).getEmail() + this.currentPassword);
            VmtLog.debug("Uppercase email retry during user account deletion: constructing password hash with email as is");
        } else {
            this.currentPasswordHash = SecurityHelper.sha1Hex(APIProvider.getUserAccount(null).getEmail().toLowerCase() + this.currentPassword);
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
                // The errorCode parameter is the back-office code and shadows the task's field.
                // Responses therefore use AccountDeletionTask.this.errorCode as the request code
                // and pass the server code and message along.
                try {
                    String emailForRetryCheck = APIProvider.getUserAccount().getEmail();
                    // Retries only while the flag is false and the email differs from its
                    // lowercase form. deleteAccount then rehashes with the email as stored and
                    // posts again, and the return keeps this first error from reaching the
                    // listener.
                    if (!uppercaseRetried && !emailForRetryCheck.equals(emailForRetryCheck.toLowerCase())) {
                        VmtLog.debug("Uppercase email retry during user account deletion: an error has been returned from back office and email presented contains uppercase characters, attempting a retry.");
                        uppercaseRetried = true;
                        deleteAccount();
                        return;
                    }
                } catch (Exception e) {
                    // Any exception while reading the email or inside the retried deleteAccount,
                    // such as a wrong password, ends here and reports the original back-office
                    // error.
                    listener.send(ResponseFactory.error(AccountDeletionTask.this.errorCode, errorCode, message));
                    return;
                }
                listener.send(ResponseFactory.error(AccountDeletionTask.this.errorCode, errorCode, message));
            }

            @Override
            public void onData(Bundle data) {
                // Attempt 0 is the only step of this task, and the account from the response is
                // saved before local data is cleared.
                switch (attempt) {
                    case 0: {
                        UserAccountStore.saveAccount(getAccount());
                        onAccountDeleted();
                        break;
                    }
                }
            }

            @Override
            public void onException(SerializableException exception) {
                listener.send(ResponseFactory.serializableException(AccountDeletionTask.this.errorCode, exception));
            }
        };
    }

    @Override
    protected void execute(int attempt) {
        this.attempt = attempt;
        switch (attempt) {
            case 0:
                sendDeleteRequest();
                break;
        }
    }

    //--------------------------------------------------------------------------------
    // Account deletion
    //--------------------------------------------------------------------------------

    /**
     * Called when the account is succesfully deleted on the back-office
     */
    private void onAccountDeleted() {
        // The success response is sent before local storage is cleared, so a failure while
        // clearing reaches only reportError, after the caller has already been told the deletion
        // succeeded.
        listener.send(ResponseFactory.okWithResource(errorCode, context, StringResources.user_deleted));
        //clear user from local storage
        try {
            SdkPreferences sdkPreferences = SdkPreferences.getInstance(context);
            TicketDatabase ticketDatabase = TicketDatabase.getInstance(context);
            UserAccountStore.deleteLocalAccount(sdkPreferences, ticketDatabase);
        } catch (SDKNotInitializedException e) {
            reportError(e);
        }
    }

    /**
     * Sends an existing account delete request
     */
    private void sendDeleteRequest() {
        try {
            // A new DownloadService is used for each request. The payload carries the user id and
            // the hash set by validateAndHashPassword, so that method must run first.
            DownloadService downloadService = new DownloadService();
            downloadService.post(context,
                    UserDataBuilder.buildDeletionPayload(userId, currentPasswordHash),
                    ServiceUrls.getDeleteAccountUrl(context),
                    UserDeletionParser.class, createCallback());
        } catch (JSONException | SDKNotInitializedException | IncorrectDeviceIDException e) {
            // Failures in building the payload, reading configuration or reading the device id end
            // the flow here, and the callback is never invoked.
            reportError(e);
        }
    }

    public void deleteAccount() throws IncorrectPasswordException, NoUserLoggedException {
        // Attempt 0 is both the validation mode and the only request step of this task.
        if (validateAndHashPassword(0)) {
            execute(0);
        } else {
            listener.send(ResponseFactory.serializableException(errorCode, new InvalidParametersException()));
        }
    }

    //--------------------------------------------------------------------------------
    // General setup
    //--------------------------------------------------------------------------------

    public AccountDeletionTask(int errorCode, Context context, MessageSender listener) {
        // BaseController keeps errorCode, context and listener, which every response in this class
        // uses.
        super(errorCode, context, listener);
    }
}
