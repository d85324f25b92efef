/*
 * Runs a numbered chain of data-refresh steps for the SDK. Step 1 fetches a version holder from
 * the configuration service. Steps 2 to 4 compare its ids with versions kept in preferences and
 * download private keys, animations or topology when needed. Step 5 reports completion and, with a
 * valid session, loads the logged-in user's credentials. Each step ends either by posting a
 * download or by calling retry(). The download callback routes arriving data to the handler for
 * the current attempt value, and each handler stores the new version before calling retry(). Steps
 * 2 to 4 read the static version holder filled in step 1, so step 1 must run first.
 */
package app.dataupdate;

import android.content.Context;
import android.os.Bundle;

import support.ResponseFactory;
import app.account.UserAccountStore;
import app.account.UserAuthRequest;

import core.communication.BaseController;
import core.communication.BaseResponse;
import core.communication.DownloadService;
import core.communication.DownloadUtils;

import app.security.DeviceIdManager;

import exceptions.IncorrectDeviceIDException;
import exceptions.NoUserLoggedException;
import exceptions.SDKNotInitializedException;
import exceptions.SerializableException;

import modules.dataUpdateModule.PrivateKeysData.PrivateKeyConstants;
import modules.dataUpdateModule.PrivateKeysData.PrivateKeyParser;
import modules.dataUpdateModule.PrivateKeysData.PrivateKeysRequest;
import modules.dataUpdateModule.VersionData.ConfigurationParser;
import modules.dataUpdateModule.VersionData.ConfigurationVersionHolder;
import modules.dataUpdateModule.VersionData.VersionRequest;
import modules.valroZoManagerModule.ValroZoAnimData.ValroZoAnimation;
import modules.valroZoManagerModule.ValroZoAnimData.ValroZoAnimationParser;
import modules.valroZoManagerModule.ValroZoAnimData.ValroZoAnimationRequest;
import modules.topologyManagerModule.topologyData.TopologyConstants;
import modules.topologyManagerModule.topologyData.TopologyParser;
import modules.topologyManagerModule.topologyData.TopologyRequest;
import modules.userAccountManagerModule.UserData.User;

import org.json.JSONException;

import app.resources.StringResources;

import sdk.APIProvider;
import sdk.MessageSender;

import app.support.SdkPreferences;
import app.support.ServiceUrls;

public class DataUpdateTask extends BaseController {

    /**
     * This is static, so every instance shares it. Steps 2 to 4 dereference it, so they rely on a
     * prior step 1 having stored a holder, and a later task reads whatever holder was stored last.
     */
    private static ConfigurationVersionHolder versionHolder;

    public DataUpdateTask(int errorCode, Context context, MessageSender messageSender) {
        super(errorCode, context, messageSender);
    }

    @Override
    protected void execute(int attempt) {

        try {

            // Recorded before branching because the download callback reads this field when data
            // arrives to decide which handler gets it. It must still hold this step's number at
            // that time.
            this.attempt = attempt;

            switch (attempt) {
                case 1:
                    updateVersionData();
                    break;

                case 2:
                    updatePrivateKeys();
                    break;

                case 3:
                    updateAnimations();
                    break;

                case 4:
                    updateTopology();
                    break;

                case 5:
                default:
                    // Reached for attempt 5 and for any number outside 1 to 4. Only attempt 5
                    // checks the session, because the || short-circuits. Only a valid session
                    // yields the two what=1 messages and the credential load; otherwise one plain
                    // data-updated message is sent.
                    if (attempt != 5 || !isSessionValid()) {
                        listener.send(ResponseFactory.okWithResource(errorCode, context, StringResources.sdk_data_updated));
                    } else {
                        listener.send(ResponseFactory.okWithWhat(errorCode, context, StringResources.sdk_data_updated, 1));
                        listener.send(ResponseFactory.okWithWhat(errorCode, context, StringResources.forgot_password_requested, 1));
                        sendUserAccount();
                    }
                    break;
            }

        } catch (JSONException | SDKNotInitializedException | IncorrectDeviceIDException e) {
            reportErrorWithCode(errorCode, e);
        }

    }

    /**
     * 1. Request Version Data
     */

    private void updateVersionData() throws IncorrectDeviceIDException, SDKNotInitializedException, JSONException {

        DownloadService downloadService = new DownloadService();

        downloadService.post(context, VersionRequest.buildRequest(DeviceIdManager.getDeviceId(context)),
                ServiceUrls.getConfigurationUrl(context), ConfigurationParser.class,
                createDownloadCallback());

    }

    /**
     * Unwraps the BaseResponse stored under the "response" key of the bundle and keeps its payload
     * as the shared version holder that steps 2 to 4 compare against.
     */
    private void onVersionDataReceived(Bundle response, Context context, MessageSender listener) {

        listener.send(ResponseFactory.ok(errorCode, context, StringResources.version_data_received));

        versionHolder = (ConfigurationVersionHolder) ((BaseResponse) response.getSerializable("response")).getData();

        retry();

    }

    /**
     * 2. Update Private Keys
     */

    private void updatePrivateKeys() throws IncorrectDeviceIDException, SDKNotInitializedException, JSONException {

        // Downloads when the stored key version is below the server's id or the PrivateKey table
        // has no rows. For example, stored 3 and server 4 downloads, while stored 4, server 4 and
        // a filled table skip straight to retry().
        if (DataUpdateUtils.isUpdateNeeded(context, versionHolder.getRsaKeyId(), PrivateKeyConstants.latestPrivateKey, "PrivateKey")) {

            listener.send(ResponseFactory.ok(errorCode, context, StringResources.updating_keys));

            DownloadService downloadService = new DownloadService();

            downloadService.post(context, PrivateKeysRequest.buildRequest(), ServiceUrls.getActualClientPrivateKeyUrl(context), PrivateKeyParser.class, createDownloadCallback());

        } else {
            listener.send(ResponseFactory.ok(errorCode, context, StringResources.keys_up_to_date));
            retry();
        }

    }

    /**
     * Writes the server's key id as the stored version only once data has arrived, so a failed
     * download leaves the old version in place and the next run compares again. An error while
     * storing is reported, but the up-to-date message and retry() still follow.
     */
    private void applyPrivateKeysData(Bundle response, Context context, MessageSender listener) {

        try {
            DataUpdateUtils.storeVersion(context, versionHolder.getRsaKeyId(), PrivateKeyConstants.latestPrivateKey);
        } catch (SDKNotInitializedException e) {
            reportErrorWithCode(errorCode, e);
        }

        listener.send(ResponseFactory.ok(errorCode, context, StringResources.keys_up_to_date));

        retry();

    }


    /**
     * 3. Flash Animations
     */

    private void updateAnimations() throws IncorrectDeviceIDException, SDKNotInitializedException, JSONException {

        // Same rule as the key step, applied to the FPAnimations table and the animation id.
        if (DataUpdateUtils.isUpdateNeeded(context, versionHolder.getValroZoAnimationId(), ValroZoAnimation.ValroZoAnimationKeys.latestAnimationsKey, "FPAnimations")) {

            listener.send(ResponseFactory.ok(errorCode, context, StringResources.updating_animations));

            DownloadService downloadService = new DownloadService();

            downloadService.post(context, ValroZoAnimationRequest.buildRequest(), ServiceUrls.getValroZoAnimationUrl(context), ValroZoAnimationParser.class, createDownloadCallback());
        } else {
            listener.send(ResponseFactory.ok(errorCode, context, StringResources.animations_up_to_date));
            retry();
        }

    }

    private void applyAnimationsData(Bundle response, Context context, MessageSender listener) {

        try {
            DataUpdateUtils.storeVersion(context, versionHolder.getValroZoAnimationId(), ValroZoAnimation.ValroZoAnimationKeys.latestAnimationsKey);
        } catch (SDKNotInitializedException e) {
            reportErrorWithCode(errorCode, e);
        }

        listener.send(ResponseFactory.ok(errorCode, context, StringResources.animations_up_to_date));

        retry();

    }

    /**
     * 4. Topology download
     */

    private void updateTopology() throws IncorrectDeviceIDException, SDKNotInitializedException, JSONException {
        // When the ticket-selection address is present, the topology step is skipped entirely.
        // Otherwise only the version is compared, with no table-row check, unlike steps 2 and 3.
        if (!versionHolder.isTicketSelectionAddressAbsent()) {
            retry();
        } else {
            if (DataUpdateUtils.isOutdated(context, versionHolder.getTopologyVersionId(), TopologyConstants.LATEST_VERSION_KEY)) {
                listener.send(ResponseFactory.ok(errorCode, context, StringResources.updating_topology));

                DownloadService downloadService = new DownloadService();

                downloadService.post(context, TopologyRequest.buildRequest(), ServiceUrls.getTicketTypesUrl(context), TopologyParser.class, createDownloadCallback());
            } else {
                listener.send(ResponseFactory.ok(errorCode, context, StringResources.topology_up_to_date));
                retry();
            }
        }

    }

    private void applyTopologyData(Bundle response, Context context, MessageSender listener) {

        try {
            DataUpdateUtils.storeVersion(context, versionHolder.getTopologyVersionId(), TopologyConstants.LATEST_VERSION_KEY);
        } catch (SDKNotInitializedException e) {
            reportErrorWithCode(errorCode, e);
        }

        listener.send(ResponseFactory.ok(errorCode, context, StringResources.topology_up_to_date));

        retry();

    }


    /**
     * 5. Request User Account
     */


    private void sendUserAccount() {

        try {
            User user = APIProvider.getUserAccount();

            // Credential loading is handed to a UserAuthRequest built with this task's error code
            // and listener, so its replies reach the same sender.
            new UserAuthRequest(errorCode, context, listener).loadCredentials(user);

        } catch (SDKNotInitializedException | NoUserLoggedException e) {
            listener.send(ResponseFactory.serializableException(errorCode, e));
        }

    }

    /**
     * True only when the stored session is valid and the SDK reports a logged-in user. If
     * preferences are unavailable it sends the exception and returns false, so the caller then
     * also sends the plain data-updated message.
     */
    private boolean isSessionValid() {
        try {
            return UserAccountStore.isSessionValid(SdkPreferences.getInstance(context)) && APIProvider.isLoggedIn();
        } catch (SDKNotInitializedException e) {
            listener.send(ResponseFactory.serializableException(errorCode, e));
            return false;
        }
    }

    protected DownloadUtils.DownloadCallback createDownloadCallback() {
        return new DownloadUtils.DownloadCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(int attempt, String error) {
                // The attempt here is the callback's own argument, which shadows the task's
                // attempt field, so the error carries the number supplied by the download layer.
                listener.send(ResponseFactory.error(errorCode, attempt, error));
            }

            @Override
            public void onData(Bundle data) {
                // Reads the task's current attempt field. Data arriving for any value outside 1 to
                // 4 is ignored.
                switch (attempt) {
                    case 1:
                        onVersionDataReceived(data, context, listener);
                        break;
                    case 2:
                        applyPrivateKeysData(data, context, listener);
                        break;
                    case 3:
                        applyAnimationsData(data, context, listener);
                        break;
                    case 4:
                        applyTopologyData(data, context, listener);
                        break;
                }
            }

            @Override
            public void onException(SerializableException e) {
                listener.send(ResponseFactory.serializableException(errorCode, e));
            }
        };
    }

    /**
     * Public API of Data Update module
     */

    public void requestVersionData() {
        // Starts the chain at step 1, which fills the version holder the later steps need.
        execute(1);
    }


}
