/*
 * Fetches a ticket token for a logged-in user. The caller sets the user token and id, then calls
 * rejectRequest, which checks automatic logout and login state before execute(0) posts a request
 * built from those two values to the ticket token endpoint. The download callback reads the shared
 * attempt field: for attempt 0 it saves the account, clears the stored guid and hands the price,
 * token and ordered ticket to the listener as an ok response. Failures at every stage go to the
 * listener tagged with errorCode.
 */
package modules.AtacPurchaseModule.AttackPurchaseDataManagers;

import android.content.Context;
import android.os.Bundle;

import app.account.AutomaticLogout;
import app.account.UserAccountStore;

import core.communication.BaseController;
import core.communication.DownloadService;
import core.communication.DownloadUtils;

import exceptions.AutomaticLogoutException;
import exceptions.IncorrectDeviceIDException;
import exceptions.InvalidParametersException;
import exceptions.NoUserLoggedException;
import exceptions.SDKNotInitializedException;
import exceptions.SerializableException;

import modules.AtacPurchaseModule.dataStructureModule.ticketToken.TicketTokenParser;
import modules.AtacPurchaseModule.dataStructureModule.ticketToken.TicketTokenBuilder;

import org.json.JSONException;

import sdk.APIResponse;
import sdk.MessageSender;

import support.ResponseFactory;

/**
 * Handles the fetching of the ticket token.
 */
public class TicketTokenHandler extends BaseController {

    private String userToken;
    private long userId;

    public TicketTokenHandler(int errorCode, Context context, MessageSender listener) {
        super(errorCode, context, listener);
    }

    public TicketTokenHandler setUserToken(String userToken) {
        this.userToken = userToken;
        return this;
    }

    public TicketTokenHandler setUserId(long userId) {
        this.userId = userId;
        return this;
    }

    /**
     * Returns false for a null or empty token, which the caller turns into an
     * InvalidParametersException response. A token with userId 0 instead throws
     * NoUserLoggedException straight to the caller.
     */
    private boolean checkLogin(int State) throws NoUserLoggedException {
        if(this.userToken == null || this.userToken.equalsIgnoreCase("")){return false;}
        if (this.userId == 0L) throw new NoUserLoggedException();
        return true;
    }

    /**
     * The logout check runs first, so an expired session is reported as AutomaticLogoutException
     * even when token or id are also missing.
     */
    public void rejectRequest() throws NoUserLoggedException, SDKNotInitializedException {

        //check whether the user has been logged out automatically
        if (AutomaticLogout.checkAndLogout(context)) {
            this.listener.send(ResponseFactory.serializableException(errorCode, new AutomaticLogoutException()));
        } else {
            if (checkLogin(0)) {
                execute(0);
            } else {
                this.listener.send(ResponseFactory.serializableException(errorCode, new InvalidParametersException()));
            }
        }
    }


    @Override
    protected void execute(int error) {
        // Stores the step so onData, which runs later, knows which response it is handling; only 0
        // starts a download, other values do nothing.
        this.attempt = error;
        switch(error){
            case 0 :
                startDownload();
                break;
            default:
                break;
        }
    }

    /**
     * Each callback reports through listener and errorCode; onData branches on the attempt value
     * set by execute.
     */
    protected DownloadUtils.DownloadCallback createDownloadListener() {
        return new DownloadUtils.DownloadCallback() {
            @Override
            public void onSuccess() {}

            @Override
            public void onError(int statusCode, String message) {
                listener.send(ResponseFactory.error(errorCode, statusCode, message));
            }

            @Override
            public void onData(Bundle bundle) {
                switch (attempt){

                    case 0 :
                        // Saves the account before the response is built and sent.
                        UserAccountStore.saveAccount(getAccount());

                        handleTicketResponse(bundle);

                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onException(SerializableException exception) {
                listener.send(ResponseFactory.serializableException(errorCode, exception));
            }
        };
    }

    private void startDownload() {
        try {
            DownloadService downloadService = new DownloadService();
            // The JSON body comes from userId and userToken; TicketTokenParser turns the reply
            // into the Bundle passed to onData.
            downloadService.post(context,
                    TicketTokenBuilder.build(this.userId, this.userToken),
                    TicketTokenRequest.getEndpointUrl(context),
                    TicketTokenParser.class,
                    createDownloadListener());
        } catch (JSONException | SDKNotInitializedException | IncorrectDeviceIDException e) {
            // Setup failures are reported with this handler's errorCode rather than propagated.
            reportErrorWithCode(errorCode, e);
        }
    }

    private void handleTicketResponse(Bundle bundle) {
        // Once a token arrives the guid is removed, so PurchaseDataStore.getGuid throws until a
        // new guid is generated.
        PurchaseDataStore.clearGuid(context);

        //build the response object
        Bundle customData = new Bundle();
        // Only these three fields are forwarded; a missing price reads as 0 from the Bundle.
        customData.putInt("purchasedTicketPrice", bundle.getInt("purchasedTicketPrice"));
        customData.putString("ticketToken", bundle.getString("ticketToken"));
        customData.putSerializable("orderedTicket", bundle.getSerializable("orderedTicket"));

        //send the response to the listener
        listener.send(ResponseFactory.withStatus(errorCode, APIResponse.Status.ok, bundle.getString("ticketToken"), customData));
    }
}
