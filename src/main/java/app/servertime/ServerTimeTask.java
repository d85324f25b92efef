/*
 * Fetches the server's clock over a GET request and either reports it or turns it into a stored
 * correction factor. Both paths issue the same request. The attempt value recorded in execute (0
 * from syncServerTime, 1 from requestTimeCorrection) decides in the callback what happens next.
 * With 0 the time is only sent back in a bundle. With 1 it is passed to ServerTimeUtils to store
 * the offset, and the new factor is reported. Any other attempt value does nothing.
 */
package app.servertime;

import android.content.Context;
import android.os.Bundle;

import support.ResponseFactory;

import core.communication.BaseController;
import core.communication.DownloadService;
import core.communication.DownloadUtils;

import exceptions.SDKNotInitializedException;
import exceptions.SerializableException;

import modules.serverTimeCorrectionModule.ServerTimeCorrectionData.CorrectionFactorStore;
import modules.serverTimeCorrectionModule.ServerTimeCorrectionData.ServTimeParser;

import org.json.JSONException;

import app.resources.StringResources;

import sdk.APIResponse;
import sdk.MessageSender;

import app.support.SdkPreferences;
import app.support.ServiceUrls;

public class ServerTimeTask extends BaseController {

    public ServerTimeTask(int errorCode, Context context, MessageSender messageSender) {
        super(errorCode, context, messageSender);
    }

    @Override
    protected void execute(int attempt) {

        // Stored before the request because onData reads it when the reply arrives, not when the
        // request was made. It must not change while a request is pending.
        this.attempt = attempt;

        switch (this.attempt) {

            case 0:
                /**
                 * Initial
                 */
                fetchServerTime();
                break;

            case 1:
                /**
                 * Correction Value
                 */
                refreshServerTime();
                break;
        }

    }

    private void fetchServerTime() {
        try {

            DownloadService downloadService = new DownloadService();

            downloadService.get(context, ServiceUrls.getSystemTimeUrl(context), ServTimeParser.class, createDownloadCallback());


        } catch (JSONException | SDKNotInitializedException e) {
            reportErrorWithCode(errorCode, e);
        }

    }

    private void applyServerTimeCorrection(Bundle response) {

        try {
            // The bundle's "response" long is the server time in milliseconds. setServerTime turns
            // its difference from the local clock into whole seconds, and the message shows the
            // factor as read back from preferences.
            ServerTimeUtils.setServerTime(response.getLong("response"));
            listener.send(ResponseFactory.okWithMessage(errorCode, context.getString(StringResources.correction_time_updated) + ": "
                    + CorrectionFactorStore.getCorrectionFactor(SdkPreferences.getInstance(context))));
        } catch (SDKNotInitializedException e) {
            reportErrorWithCode(errorCode, e);
        }

    }

    private void refreshServerTime() {
        try {

            DownloadService downloadService = new DownloadService();

            downloadService.get(context, ServiceUrls.getSystemTimeUrl(context), ServTimeParser.class, createDownloadCallback());


        } catch (JSONException | SDKNotInitializedException e) {
            reportErrorWithCode(errorCode, e);
        }
    }

    protected DownloadUtils.DownloadCallback createDownloadCallback() {

        return new DownloadUtils.DownloadCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(int errorCode, String message) {
                // The callback's parameter named errorCode shadows the task's field, so the field
                // is reached through ServerTimeTask.this. The parameter goes second as the
                // download layer's own code.
                listener.send(ResponseFactory.error(ServerTimeTask.this.errorCode, errorCode, message));
            }

            @Override
            public void onData(Bundle response) {
                switch (attempt) {
                    case 0:
                        notifyServerTimeReceived(response);
                        break;
                    case 1:
                        applyServerTimeCorrection(response);
                        break;
                }
            }

            @Override
            public void onException(SerializableException exception) {
                listener.send(ResponseFactory.serializableException(ServerTimeTask.this.errorCode, exception));
            }
        };

    }

    private void notifyServerTimeReceived(Bundle response) {

        Bundle data = new Bundle();
        // The time is only reported under the "serverTime" key. Nothing is stored, so the
        // correction factor stays unchanged on this path.
        data.putLong("serverTime", response.getLong("response"));

        listener.send(ResponseFactory.withBundle(errorCode, context, APIResponse.Status.ok, StringResources.server_time_received, data));

    }

    /**
     * API Server Time Module
     */

    public void syncServerTime() {
        execute(0);
    }

    public void requestTimeCorrection() {
        execute(1);
    }

}
