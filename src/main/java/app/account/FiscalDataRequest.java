package app.account;

import android.content.Context;
import android.os.Bundle;

import support.ResponseFactory;

import app.support.SdkPreferences;
import app.support.ServiceUrls;

import core.communication.BaseController;
import core.communication.DownloadService;
import core.communication.DownloadUtils;

import exceptions.AutomaticLogoutException;
import exceptions.IncorrectDeviceIDException;
import exceptions.InvalidParametersException;
import exceptions.NoUserLoggedException;
import exceptions.SDKNotInitializedException;
import exceptions.SerializableException;

import modules.userAccountManagerModule.UserData.DownloadFiscalDataParser;
import modules.userAccountManagerModule.UserData.UploadFiscalDataParser;
import modules.userAccountManagerModule.UserData.User;
import modules.userAccountManagerModule.UserData.UserBuilder;
import modules.userAccountManagerModule.UserData.UserRequestParams;

import org.json.JSONException;

import app.resources.StringResources;

import sdk.MessageSender;

/**
 * Request to load or save client fiscal data info
 */
public class FiscalDataRequest extends BaseController
{
    private static final int ATTEMPT_UPLOAD_FILE = 0;
    private static final int ATTEMPT_DOWNLOAD_FILE = 1;

    private long userId;
    private String address;
    private String city;
    private String zipCode;
    private String province;
    private String vatNumber;
    private String taxCode;
    private String sdiAddress;
    private String token;

    /**
     * Instantiates a new Fiscal data request.
     *
     * @param code     the code
     * @param context  the context
     * @param listener the listener
     */
    public FiscalDataRequest(int code, Context context, MessageSender listener)
    {
        super(code, context, listener);
    }

    /**
     * Sets userid.
     *
     * @param userId the user id
     * @return the userid
     */
    public FiscalDataRequest setUserId(long userId)
    {
        this.userId = userId;
        return this;
    }

    /**
     * Sets billing info address.
     *
     * @param address the address
     * @return the address
     */
    public FiscalDataRequest setAddress(String address)
    {
        this.address = address;
        return this;
    }

    /**
     * Sets billing info city.
     *
     * @param city the city
     * @return the city
     */
    public FiscalDataRequest setCity(String city)
    {
        this.city = city;
        return this;
    }

    /**
     * Sets billing info zipcode.
     *
     * @param zipCode the zip code
     * @return the zip code
     */
    public FiscalDataRequest setZipCode(String zipCode)
    {
        this.zipCode = zipCode;
        return this;
    }

    /**
     * Sets billing info state.
     *
     * @param province the province
     * @return the province
     */
    public FiscalDataRequest setProvince(String province)
    {
        this.province = province;
        return this;
    }

    /**
     * Sets billing info vat.
     *
     * @param vatNumber the vat number
     * @return the vat number
     */
    public FiscalDataRequest setVatNumber(String vatNumber)
    {
        this.vatNumber = vatNumber;
        return this;
    }

    /**
     * Sets billing info TAX code.
     *
     * @param taxCode the tax code
     * @return the tax code
     */
    public FiscalDataRequest setTaxCode(String taxCode)
    {
        this.taxCode = taxCode;
        return this;
    }

    /**
     * Sets billing info sdi address.
     *
     * @param sdiAddress the sdi address
     * @return the address of sdi
     */
    public FiscalDataRequest setSdiAddress(String sdiAddress)
    {
        this.sdiAddress = sdiAddress;
        return this;
    }

    /**
     * Sets token.
     *
     * @param token the token
     * @return the token
     */
    public FiscalDataRequest setToken(String token)
    {
        this.token = token;
        return this;
    }

    /**
     * Submit with data to be uploaded to api
     *
     * @throws InvalidParametersException the invalid parameters exception
     * @throws NoUserLoggedException      the no user logged exception
     * @throws SDKNotInitializedException the sdk not initialized exception
     */
    public void submitUpload() throws InvalidParametersException, NoUserLoggedException, SDKNotInitializedException
    {

        // Checks: an automatic logout or wrong parameters exceptions are possible errors to be reported
        if (AutomaticLogout.checkAndLogout(context))
        {
            listener.send(ResponseFactory.serializableException(errorCode, new AutomaticLogoutException()));
            return;
        }
        if (validateParams(ATTEMPT_UPLOAD_FILE))
            execute(ATTEMPT_UPLOAD_FILE);
        else
            listener.send(ResponseFactory.serializableException(errorCode, new InvalidParametersException()));
    }

    /**
     * Validates input parameters and throws an exception if they are not present
     * @param type type of the parameters
     * @return True if parameters are valid, False otherwise
     * @throws InvalidParametersException Thrown if parameters are not valid
     * @throws NoUserLoggedException Thrown if no user is logged in
     */
    private boolean validateParams(int type) throws InvalidParametersException,NoUserLoggedException{
        if (type == ATTEMPT_UPLOAD_FILE) //When uploading the parameters are required
        {
            if((taxCode == null && vatNumber == null && sdiAddress == null && address == null) || token == null)
                throw new InvalidParametersException();
        }
        if (userId == 0 || token == null)
            throw new NoUserLoggedException();

        return true;
    }

    /**
     * Submit download.
     *
     * @throws InvalidParametersException the invalid parameters exception
     * @throws NoUserLoggedException      the no user logged exception
     * @throws SDKNotInitializedException the sdk not initialized exception
     */
    public void submitDownload() throws InvalidParametersException, NoUserLoggedException, SDKNotInitializedException
    {
        // Checks: an automatic logout or wrong parameters exceptions are possible errors to be reported
        if (AutomaticLogout.checkAndLogout(context))
        {
            listener.send(ResponseFactory.serializableException(errorCode, new AutomaticLogoutException()));
            return;
        }
        if (validateParams(ATTEMPT_DOWNLOAD_FILE))
            execute(ATTEMPT_DOWNLOAD_FILE);
        else
            listener.send(ResponseFactory.serializableException(errorCode, new InvalidParametersException()));
    }

    @Override
    protected void execute(int type)
    {
        attempt = type;
        switch (type)
        {
            case ATTEMPT_UPLOAD_FILE:
                uploadFiscalData();
                break;
            case ATTEMPT_DOWNLOAD_FILE:
                downloadFiscalData();
                break;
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
                switch (attempt)
                {
                    case ATTEMPT_UPLOAD_FILE:
                        saveFiscalDataLocally();
                        break;
                    case ATTEMPT_DOWNLOAD_FILE:
                        notifyInfoAdded();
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
     * Upload fiscal data.
     */
    private void uploadFiscalData()
    {
        try
        {
            DownloadService download = new DownloadService();
            download.post(context, UserRequestParams.fiscalDataUpload(userId, token, vatNumber, sdiAddress, taxCode, address, city, zipCode, province), ServiceUrls.getFillPersonalDataUrl(context), UploadFiscalDataParser.class, createResponseHandler());
        }
        catch (JSONException | SDKNotInitializedException | IncorrectDeviceIDException e_)
        {
            reportError(e_);
        }
    }

    /**
     * Download fiscal data.
     */
    private void downloadFiscalData()
    {
        try
        {
            DownloadService download = new DownloadService();
            download.post(context, UserRequestParams.fiscalDataDownload(userId, token), ServiceUrls.getPersonalDataUrl(context), DownloadFiscalDataParser.class, createResponseHandler());
        }
        catch (JSONException | SDKNotInitializedException | IncorrectDeviceIDException e_)
        {
            reportError(e_);
        }
    }

    /**
     * Save fiscal data locally.
     */
    private void saveFiscalDataLocally()
    {
        try
        {
            User user = getLoggedUser();
            UserBuilder userBuilder = new UserBuilder().from(user)
                    .taxCode(taxCode)
                    .vatNumber(vatNumber)
                    .sdiAddress(sdiAddress)
                    .address(address)
                    .city(city)
                    .zipCode(zipCode)
                    .province(province);
            UserAccountStore.updateUser(SdkPreferences.getInstance(context), userBuilder.build());
            listener.send(ResponseFactory.okWithResource(errorCode, context, StringResources.new_info_added));
        }
        catch (SDKNotInitializedException | NoUserLoggedException e_)
        {
            reportError(e_);
        }
    }

    /**
     * Notify info added.
     */
    private void notifyInfoAdded()
    {
        listener.send(ResponseFactory.okWithResource(errorCode, context, StringResources.new_info_added));
    }

    /**
     * Gets logged user.
     *
     * @return the logged user
     * @throws NoUserLoggedException the no user logged exception
     */
    private User getLoggedUser() throws NoUserLoggedException
    {
        User acc = UserAccountStore.getLoggedUser(SdkPreferences.getInstance(context));
        return acc;
    }
}
