/*
 * Builds and sends requests that upload a user photo or download one for a user, and reports each
 * outcome to the listener under errorCode. A caller sets the user id and photo id, plus the image
 * for an upload, and then calls uploadPhoto or downloadPhoto. Each of these first checks for an
 * automatic logout, then calls execute. execute records the kind of call in the inherited attempt
 * field and posts the request through DownloadService. The callback from createResponseHandler
 * reads that same attempt field to choose how to handle the returned data, so attempt must be set
 * before the post goes out.
 */
package app.account;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;

import support.ResponseFactory;

import app.support.SdkPreferences;
import app.support.ServiceUrls;

import core.communication.BaseController;
import core.communication.DownloadService;
import core.communication.DownloadUtils;

import exceptions.AutomaticLogoutException;
import exceptions.IncorrectDeviceIDException;
import exceptions.SDKNotInitializedException;
import exceptions.SerializableException;

import java.io.ByteArrayOutputStream;

import modules.userAccountManagerModule.UserData.DownloadUserPhotoParser;
import modules.userAccountManagerModule.UserData.UploadUserPhotoParser;
import modules.userAccountManagerModule.UserData.UserRequestParams;

import org.json.JSONException;

import app.resources.StringResources;

import sdk.MessageSender;

/**
 * Request for loading and save user photo
 */
public class UserPhotoRequest extends BaseController
{
    /**
     * These values go into attempt and are compared against it in onData, so each value must stay
     * distinct.
     */
    private static final int ATTEMPT_UPLOAD_FILE = 0;
    private static final int ATTEMPT_DOWNLOAD_FILE = 1;

    /**
     * Sent with both the upload and the download requests.
     */
    private String photoId;
    private long userId;
    /**
     * Holds the Base64 JPEG text built by setPhoto; it is posted on upload and then stored locally
     * once the upload succeeds.
     */
    private String photoData;

    /**
     * Instantiates a new User photo request.
     *
     * @param code     the code
     * @param context  the context
     * @param listener the listener
     */
    public UserPhotoRequest(int code, Context context, MessageSender listener)
    {
        super(code, context, listener);
    }

    /**
     * Sets userid.
     *
     * @param userId the user id
     * @return the userid
     */
    public UserPhotoRequest setUserId(long userId)
    {
        this.userId = userId;
        return this;
    }

    /**
     * Sets photoid.
     *
     * @param photoId the photo id
     * @return the photoid
     */
    public UserPhotoRequest setPhotoId(String photoId)
    {
        this.photoId = photoId;
        return this;
    }

    /**
     * Sets photo.
     *
     * @param photoData the photo data
     * @return the photo
     */
    public UserPhotoRequest setPhoto(Bitmap photoData)
    {
        // Scales the image to fit a 1024 by 1024 box with its aspect ratio kept, so the longer
        // side always becomes 1024, even when the source is smaller.
        Bitmap photo = scaleBitmap(photoData, 1024, 1024);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The image is recompressed as JPEG at quality 80 whatever its source format was.
        photo.compress(Bitmap.CompressFormat.JPEG, 80, baos);
        // NO_WRAP keeps the Base64 output on one line, with no line breaks inside the JSON value.
        this.photoData = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
        return this;
    }


    /**
     * Scale bitmap maintaining the ratio
     */
    private Bitmap scaleBitmap(Bitmap original, int maxWidth, int maxHeight)
    {
        // If either limit is zero or negative, the bitmap is returned unscaled.
        if (maxHeight > 0 && maxWidth > 0)
        {
            int width = original.getWidth();
            int height = original.getHeight();
            // This is width over height, so a landscape image gives a value above 1 and a portrait
            // image a value below 1.
            float ratioBitmap = (float) width / (float) height;
            float ratioMax = (float) maxWidth / (float) maxHeight;

            int finalWidth = maxWidth;
            int finalHeight = maxHeight;
            // A box wider than the image means height is the binding side. For example, 500x1000
            // gives ratioBitmap 0.5, which is less than ratioMax 1.0, so the result is 512x1024.
            if (ratioMax > ratioBitmap)
            {
                // The int cast truncates, so the width can come out one pixel short of the exact
                // ratio.
                finalWidth = (int) ((float) maxHeight * ratioBitmap);
            } else
            {
                // For example, 2000x1000 gives ratioBitmap 2.0, so finalHeight is 1024 / 2 = 512
                // and the result is 1024x512.
                finalHeight = (int) ((float) maxWidth / ratioBitmap);
            }
            return Bitmap.createScaledBitmap(original, finalWidth, finalHeight, true);
        } else
        {
            return original;
        }
    }

    /**
     * Download photo.
     *
     * @throws SDKNotInitializedException the sdk not initialized exception
     */
    public void downloadPhoto() throws SDKNotInitializedException
    {
        // When checkAndLogout returns true, no request is sent and only the logout error reaches
        // the listener.
        if (AutomaticLogout.checkAndLogout(context))
        {
            // Checks: an automatic logout is a possible error to be reported
            listener.send(ResponseFactory.serializableException(errorCode, new AutomaticLogoutException()));
        } else
        {
            execute(ATTEMPT_DOWNLOAD_FILE);
        }
    }

    /**
     * Upload photo.
     *
     * @throws SDKNotInitializedException the sdk not initialized exception
     */
    public void uploadPhoto() throws SDKNotInitializedException
    {
        // Checks - an automatic logout is a possible error to be reported
        if (AutomaticLogout.checkAndLogout(context))
            listener.send(ResponseFactory.serializableException(errorCode, new AutomaticLogoutException()));
        else
            execute(ATTEMPT_UPLOAD_FILE);
    }

    @Override
    protected void execute(int type)
    {
        // Set before the post, because the asynchronous onData reads it to tell an upload reply
        // from a download reply.
        attempt = type;
        // A type other than the two constants does nothing and sends no response.
        switch (type)
        {
            case ATTEMPT_UPLOAD_FILE:
                performUpload();
                break;
            case ATTEMPT_DOWNLOAD_FILE:
                performDownload();
                break;
        }
    }

    protected DownloadUtils.DownloadCallback createResponseHandler()
    {
        return new DownloadUtils.DownloadCallback()
        {
            // Left empty: the success message is sent from onData once the reply has been handled.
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
                switch (attempt)
                {
                    case ATTEMPT_UPLOAD_FILE:
                        // Both branches save the account before their own step. The upload branch
                        // then stores the photo it sent, and the download branch only notifies.
                        UserAccountStore.saveAccount(getAccount());
                        saveUploadedPhoto();
                        break;
                    case ATTEMPT_DOWNLOAD_FILE:
                        UserAccountStore.saveAccount(getAccount());
                        onPhotoDownloaded();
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
     * Perform upload.
     */
    private void performUpload()
    {
        try
        {
            DownloadService download = new DownloadService();
            // The request body carries userId, photoId and the Base64 photo, and
            // UploadUserPhotoParser reads the reply.
            download.post(context, UserRequestParams.photoUpload(userId, photoId, photoData), ServiceUrls.getUploadUserPhotoUrl(context), UploadUserPhotoParser.class, createResponseHandler());
        }
        catch (JSONException | SDKNotInitializedException | IncorrectDeviceIDException e_)
        {
            reportErrorWithCode(errorCode, e_);
        }
    }

    /**
     * Perform download.
     */
    private void performDownload()
    {
        try
        {
            DownloadService download = new DownloadService();
            download.post(context, UserRequestParams.photoDownload(userId, photoId), ServiceUrls.getUserPhotoUrl(context), DownloadUserPhotoParser.class, createResponseHandler());
        }
        catch (JSONException | SDKNotInitializedException | IncorrectDeviceIDException e_)
        {
            reportErrorWithCode(errorCode, e_);
        }
    }

    /**
     * Save uploaded photo.
     */
    private void saveUploadedPhoto()
    {
        try
        {
            // Stores the same Base64 string that was uploaded, not data returned by the server.
            UserAccountStore.savePhoto(SdkPreferences.getInstance(context), photoData);
        }
        catch (SDKNotInitializedException e_)
        {
            reportError(e_);
        }
        listener.send(ResponseFactory.okWithResource(errorCode, context, StringResources.user_photo_uploaded));
    }

    /**
     * On photo downloaded.
     */
    private void onPhotoDownloaded()
    {
        listener.send(ResponseFactory.okWithResource(errorCode, context, StringResources.user_photo_downloaded));
    }
}
