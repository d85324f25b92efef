package app.account;

import android.content.Context;
import android.os.Bundle;

import support.ResponseFactory;
import app.servertime.ServerTimeUtils;

import app.support.SdkPreferences;
import app.support.ServiceUrls;

import core.communication.BaseController;
import core.communication.DownloadService;
import core.communication.DownloadUtils;

import exceptions.IncorrectDeviceIDException;
import exceptions.InvalidParametersException;
import exceptions.NoUserLoggedException;
import exceptions.SDKNotInitializedException;
import exceptions.SerializableException;

import modules.userAccountManagerModule.UserData.UserDetailChangeAndForgotPassParser;
import modules.userAccountManagerModule.UserData.UserRequestParams;

import org.json.JSONException;
import org.json.JSONObject;

import app.resources.StringResources;

import sdk.MessageSender;

/**
 * The request for class for password recovery
 */
public class PasswordRecoveryRequest extends BaseController
{
    private static final int ATTEMPT_CHANGE_PASSWORD = 0;
    private static final int ATTEMPT_FORGOT_PASSWORD = 1;

    private long userId;
    private String email;

    /**
     * Instantiates a new Password recovery request.
     *
     * @param errorCode the error code
     * @param context   the context
     * @param listener  the listener
     */
    public PasswordRecoveryRequest(int errorCode, Context context, MessageSender listener)
    {
        super(errorCode, context, listener);
    }

    /**
     * Sets user id.
     *
     * @param userId User Identifier
     * @return The current object reference for call chaining
     */
    public PasswordRecoveryRequest setUserId(long userId)
    {
        this.userId = userId;
        return this;
    }

    /**
     * Sets the email for password recovery when user is not logged.
     *
     * @param email the email
     * @return The current object reference for call chaining
     */
    public PasswordRecoveryRequest setEmail(String email)
    {
        this.email = email;
        return this;
    }

    /**
     * Submits the request for password change. This operation is async and can fail: a subscriber is used for
     * notification of the operation result.
     *
     * @throws NoUserLoggedException      the no user logged exception
     */
    public void submitChangePassword() throws NoUserLoggedException
    {
        // Checks: a missing user is thrown, wrong parameters are reported
        if (validateUserId(ATTEMPT_CHANGE_PASSWORD))
            execute(ATTEMPT_CHANGE_PASSWORD);
        else
            listener.send(ResponseFactory.serializableException(errorCode, new InvalidParametersException()));
    }

    /**
     * Submits the request for forgot password.
     */
    public void submitForgotPassword()
    {
        // Checks: wrong parameters are a possible error to be reported
        if (validateEmail(ATTEMPT_FORGOT_PASSWORD))
            execute(ATTEMPT_FORGOT_PASSWORD);
        else
            listener.send(ResponseFactory.serializableException(errorCode, new InvalidParametersException()));
    }

    /**
     * Validates the email, which is required for a forgot password request
     *
     * @param type type of the parameters
     * @return True if parameters are valid, False otherwise
     */
    private boolean validateEmail(int type)
    {
        if (type == ATTEMPT_FORGOT_PASSWORD && (email == null || email.equalsIgnoreCase("")))
            return false;
        return true;
    }

    /**
     * Validates user id and throws an exception if no user is set
     */
    private boolean validateUserId(int type) throws NoUserLoggedException
    {
        if (userId == 0)
            throw new NoUserLoggedException();
        return true;
    }

    @Override
    protected void execute(int type)
    {
        JSONObject params;
        attempt = type;
        try
        {
            switch (type)
            {
                case ATTEMPT_CHANGE_PASSWORD:
                    params = UserRequestParams.changePassword(userId);
                    break;
                case ATTEMPT_FORGOT_PASSWORD:
                    params = UserRequestParams.forgotPassword(email);
                    break;
                default:
                    return;
            }
            sendRequest(params);
        }
        catch (JSONException e_)
        {
            reportError(e_);
        }
    }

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
                listener.send(ResponseFactory.error(errorCode, responseCode, reason));
            }

            @Override
            public void onData(Bundle bundle)
            {
                try
                {
                    UserAccountStore.saveAccount(getAccount());
                    UserAccountStore.setPasswordChangeState(SdkPreferences.getInstance(getContext()), true, ServerTimeUtils.getServerTimeMillis(0));
                }
                catch (SDKNotInitializedException e_)
                {
                    reportError(e_);
                }

                listener.send(ResponseFactory.okWithResource(errorCode, getContext(), StringResources.user_password_change_requested));
            }

            @Override
            public void onException(SerializableException sE)
            {
                listener.send(ResponseFactory.serializableException(errorCode, sE));
            }
        };
    }

    /**
     * Sends the recovery request to the server.
     */
    private void sendRequest(JSONObject params)
    {
        try
        {
            DownloadService download = new DownloadService();
            download.post(context, params, ServiceUrls.getResetPasswordUrl(context), UserDetailChangeAndForgotPassParser.class, createResponseHandler());
        }
        catch (JSONException | SDKNotInitializedException | IncorrectDeviceIDException e_)
        {
            reportError(e_);
        }
    }

    private Context getContext()
    {
        return context;
    }
}
