/*
 * Builds the endpoint URLs of the MtsService web service. Each method appends a fixed path to
 * SdkConfig.getMtsServiceUrl, which is the base_url string resource followed by "MtsService.svc".
 * Nothing is cached, so the base is read from resources again on every call. A null context makes
 * getBaseUrl throw SDKNotInitializedException, and each method here passes that on unchanged.
 */
package app.support;

import android.content.Context;

import exceptions.SDKNotInitializedException;

/**
 * Abstract with only static members, so it is used through the class name rather than instantiated
 * directly.
 */
public abstract class ServiceUrls {

    public static String getChangeUserDetailsUrl(Context context) throws SDKNotInitializedException {
        // With base_url B, the result is B + "MtsService.svc/changeUserDetails"; getMtsServiceUrl
        // inserts no separator, so B must already end with one.
        return SdkConfig.getMtsServiceUrl(context) + "/changeUserDetails";
    }

    public static String getChangePasswordUrl(Context context) throws SDKNotInitializedException {
        return SdkConfig.getMtsServiceUrl(context) + "/changePassword";
    }

    public static String getConfigurationUrl(Context context) throws SDKNotInitializedException {
        return SdkConfig.getMtsServiceUrl(context) + "/getConfiguration";
    }

    public static String getDeleteAccountUrl(Context context) throws SDKNotInitializedException {
        return SdkConfig.getMtsServiceUrl(context) + "/deleteAccount";
    }

    public static String getPersonalDataUrl(Context context) throws SDKNotInitializedException {
        return SdkConfig.getMtsServiceUrl(context) + "/getPersonalData";
    }

    public static String getPurchasedTicketsUrl(Context context) throws SDKNotInitializedException {
        return SdkConfig.getMtsServiceUrl(context) + "/purchasedTickets";
    }

    public static String getUserPhotoUrl(Context context) throws SDKNotInitializedException {
        return SdkConfig.getMtsServiceUrl(context) + "/getUserPhoto";
    }

    public static String getValroZoAnimationUrl(Context context) throws SDKNotInitializedException {
        return SdkConfig.getMtsServiceUrl(context) + "/valroZoAnimation";
    }

    public static String getLoginUrl(Context context) throws SDKNotInitializedException {
        // The path is joined with a leading slash, so the service name and the operation are
        // always split by exactly one "/".
        return SdkConfig.getMtsServiceUrl(context) + "/login";
    }

    public static String getActualClientPrivateKeyUrl(Context context) throws SDKNotInitializedException {
        return SdkConfig.getMtsServiceUrl(context) + "/actualClientPrivateKey";
    }

    public static String getClientRegistrationUrl(Context context) throws SDKNotInitializedException {
        // Unlike the other methods, this path has two segments, giving
        // ".../MtsService.svc/registration/clients".
        return SdkConfig.getMtsServiceUrl(context) + "/registration/clients";
    }

    public static String getResetPasswordUrl(Context context) throws SDKNotInitializedException {
        return SdkConfig.getMtsServiceUrl(context) + "/resetPassword";
    }

    public static String getSystemTimeUrl(Context context) throws SDKNotInitializedException {
        return SdkConfig.getMtsServiceUrl(context) + "/getSystemTime";
    }

    public static String getTicketTypesUrl(Context context) throws SDKNotInitializedException {
        return SdkConfig.getMtsServiceUrl(context) + "/ticketTypes";
    }

    public static String getPurchasedTicketActivationUrl(Context context) throws SDKNotInitializedException {
        return SdkConfig.getMtsServiceUrl(context)  + "/purchasedTicketActivation";
    }

    public static String getFillPersonalDataUrl(Context context) throws SDKNotInitializedException {
        return SdkConfig.getMtsServiceUrl(context)  + "/fillPersonalData";
    }

    public static String getUploadUserPhotoUrl(Context context) throws SDKNotInitializedException {
        return SdkConfig.getMtsServiceUrl(context) + "/uploadUserPhoto";
    }
}
