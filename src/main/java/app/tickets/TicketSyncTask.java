/*
 * Syncs tickets with the back office in two chained steps: uploading tickets activated while
 * offline (attempt 0) and downloading the purchased tickets (attempt 1). startUpload and
 * startDownload run the automatic logout check and the user check, then call execute with their
 * step. execute stores the step in the inherited attempt field so the shared callback can route
 * the response. A successful upload always continues with a download, and a download whose
 * response flag is true starts another upload. Back-office error code 113 clears the local session
 * and reports AccountSupersededException.
 */
package app.tickets;

import android.content.Context;
import android.os.Bundle;

import support.VmtLog;
import support.ResponseFactory;
import app.account.AutomaticLogout;
import app.account.UserAccountStore;

import core.communication.BaseController;
import core.communication.DownloadService;
import core.communication.DownloadUtils;

import exceptions.AccountSupersededException;
import exceptions.AutomaticLogoutException;
import exceptions.IncorrectDeviceIDException;
import exceptions.InvalidParametersException;
import exceptions.NoTicketsToUploadException;
import exceptions.NoUserLoggedException;
import exceptions.SDKNotInitializedException;
import exceptions.SerializableException;

import modules.ticketManagerModule.TicketData.ActivatedTicketsUploadParser;
import modules.ticketManagerModule.TicketData.PurchasedTicketsDownloadParser;
import modules.ticketManagerModule.TicketData.TicketDownloadBuilder;
import modules.ticketManagerModule.TicketData.TicketUploadBuilder;

import org.json.JSONException;

import app.resources.StringResources;
import sdk.MessageSender;
import app.support.ServiceUrls;
import app.support.SdkPreferences;
import app.support.TicketDatabase;

/**
 * TicketSyncTask
 * Handles upload of tickets activated while offline and download of all the purchased tickets
 */
public class TicketSyncTask extends BaseController {

    /**
     * Zero means no user is logged in. The value is also placed in both request payloads.
     */
    private long userId;

    /**
     * Returns this for chaining, and must be set before startUpload or startDownload.
     */
    public TicketSyncTask setUserId(long userId) {
        this.userId = userId;
        return this;
    }

    //--------------------------------------------------------------------------------
    // Shared code
    //--------------------------------------------------------------------------------

    private boolean checkUserLogged() throws NoUserLoggedException {
        // Throws NoUserLoggedException to the caller of startUpload or startDownload when userId
        // is zero, and otherwise returns true.
        if (userId == 0) {
            throw new NoUserLoggedException();
        }
        return true;
    }

    protected DownloadUtils.DownloadCallback createCallback() {
        return new DownloadUtils.DownloadCallback() {
            @Override
            public void onSuccess() {
                //everything ok
                //normally handled in the specific onData
            }

            @Override
            public void onError(int errorCode, String message) {
                // Code 113 is treated as the device having been superseded. The whole local
                // session, including stored tickets, is cleared through clearSession, and the
                // caller receives AccountSupersededException instead of the raw error.
                if (errorCode == 113) {
                    VmtLog.debug("Ticket Activation failed because the device was already superseded. Logging user out and removing all stored tickets");
                    try {
                        TicketDao.countOfflineActivatedTickets(TicketDatabase.getInstance(context));
                        VmtLog.debug("Removing queue for activation");
                        UserAccountStore.clearSession(SdkPreferences.getInstance(context), TicketDatabase.getInstance(context));
                    } catch (SDKNotInitializedException exception) {
                        // If the SDK is not initialized the session is left as it is, but
                        // AccountSupersededException is still sent below.
                        exception.printStackTrace();
                    }
                    listener.send(ResponseFactory.serializableException(TicketSyncTask.this.errorCode, new AccountSupersededException()));
                } else {
                    // Any other back-office code is passed on with this task's code, read through
                    // TicketSyncTask.this because the parameter shadows the field.
                    listener.send(ResponseFactory.error(TicketSyncTask.this.errorCode, errorCode, message));
                    //common error
                }
            }

            @Override
            public void onData(Bundle data) {
                // Both steps save the returned account first, and the step stored by execute picks
                // the handler.
                switch (attempt) {
                    case 0: {
                        UserAccountStore.saveAccount(getAccount());
                        handleUploadResult(data);
                        break;
                    }
                    case 1: {
                        UserAccountStore.saveAccount(getAccount());
                        handleDownloadResponse(data);
                        break;
                    }
                }
            }

            @Override
            public void onException(SerializableException exception) {
                listener.send(ResponseFactory.serializableException(TicketSyncTask.this.errorCode, exception));
            }
        };
    }

    @Override
    protected void execute(int attempt) {
        // Recording the step before posting lets onData tell an upload response from a download
        // response.
        this.attempt = attempt;
        switch (attempt) {
            case 0:
                uploadActivatedTickets();
                break;
            case 1:
                downloadPurchasedTickets();
                break;
        }
    }

    //--------------------------------------------------------------------------------
    // Upload logic
    //--------------------------------------------------------------------------------


    private void handleUploadResult(Bundle response) {
        try {
            // The count read from the local database goes into an interim OK message before the
            // download starts, so one upload produces at least two responses.
            int countOfActivations = TicketDao.countOfflineActivatedTickets(TicketDatabase.getInstance(context));
            listener.send(ResponseFactory.okWithMessage(errorCode, "uploaded " + countOfActivations + " tickets"));
            //now download the purchased tickets
            execute(1);

        } catch (SDKNotInitializedException e) {
            reportErrorWithCode(errorCode, e);
        }
    }

    /**
     * The payload is built from tickets in the local database. When there is nothing to upload,
     * NoTicketsToUploadException is reported here and no download follows, since only
     * handleUploadResult starts one.
     */
    private void uploadActivatedTickets() {
        try {
            DownloadService downloadService = new DownloadService();
            downloadService.post(context,
                    TicketUploadBuilder.buildUploadPayload(userId, TicketDatabase.getInstance(context)),
                    ServiceUrls.getPurchasedTicketActivationUrl(context),
                    ActivatedTicketsUploadParser.class,
                    createCallback()
            );
        } catch (JSONException | SDKNotInitializedException | NoTicketsToUploadException | IncorrectDeviceIDException e) {
            reportErrorWithCode(errorCode, e);
        }
    }

    /**
     * The logout check runs first, so a session it clears ends the call with
     * AutomaticLogoutException before the user check.
     */
    public void startUpload() throws NoUserLoggedException, SDKNotInitializedException {
        //try to perform automatic logout before doing any privileged action
        if (AutomaticLogout.checkAndLogout(this.context)) {
            listener.send(ResponseFactory.serializableException(this.errorCode, new AutomaticLogoutException()));
            return;
        }
        if (checkUserLogged()) {
            execute(0);
        } else {
            listener.send(ResponseFactory.serializableException(this.errorCode, new InvalidParametersException()));
        }
    }

    //--------------------------------------------------------------------------------
    // Download logic
    //--------------------------------------------------------------------------------


    private void handleDownloadResponse(Bundle response) {
        // A true "response" flag means offline-activated tickets were found. Two OK messages are
        // sent and the upload step runs again, which in turn downloads once more. A missing flag
        // counts as false.
        if (response.getBoolean("response", false)) {
            //if some result is present it means that there were tickets with offline state
            listener.send(ResponseFactory.ok(errorCode, context, StringResources.tickets_purchased_tickets_downloaded));
            listener.send(ResponseFactory.ok(errorCode, context, StringResources.offline_activated_tickets_found));
            execute(0);
        } else {
            // With no offline tickets, the flow ends with a single OK for the download.
            listener.send(ResponseFactory.okWithResource(errorCode, context, StringResources.tickets_purchased_tickets_downloaded));
        }
    }

    private void downloadPurchasedTickets() {
        try {
            DownloadService downloadService = new DownloadService();
            // The download payload carries only the user id.
            downloadService.post(context,
                    TicketDownloadBuilder.buildDownloadPayload(userId),
                    ServiceUrls.getPurchasedTicketsUrl(context),
                    PurchasedTicketsDownloadParser.class,
                    createCallback()
            );
        } catch (JSONException | SDKNotInitializedException | IncorrectDeviceIDException e) {
            reportErrorWithCode(errorCode, e);
        }
    }

    /**
     * Runs the same checks as startUpload, then skips the upload and goes straight to the download
     * step.
     */
    public void startDownload() throws NoUserLoggedException, SDKNotInitializedException {
        //try to perform automatic logout before doing any privileged action
        if (AutomaticLogout.checkAndLogout(this.context)) {
            listener.send(ResponseFactory.serializableException(this.errorCode, new AutomaticLogoutException()));
            return;
        }
        if (checkUserLogged()) {
            execute(1);
        } else {
            listener.send(ResponseFactory.serializableException(this.errorCode, new InvalidParametersException()));
        }
    }

    //--------------------------------------------------------------------------------
    // General setup
    //--------------------------------------------------------------------------------


    public TicketSyncTask(int errorCode, Context context, MessageSender listener) {
        // BaseController holds the errorCode, context and listener used by every response here.
        super(errorCode, context, listener);
    }
}
