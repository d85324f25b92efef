package modules.AtacPurchaseModule.AttackPurchaseDataManagers;

import android.content.Context;

import app.security.SecurityHelper;

import app.support.SdkPreferences;

import java.util.UUID;

public class PurchaseDataStore {

    public static class Keys
    {
        /**
         * Keys are the SHA-1 hex of fixed names, so they stay stable across runs; renaming a name
         * string orphans values already saved under the old key.
         */
        private static final String GUID_KEY = SecurityHelper.sha1Hex("stored_guid");
        private static final String PURCHASE_URL_KEY = SecurityHelper.sha1Hex("stored_Purchase_URL");
    }

    /**
     * stores the input guid in the preferences
     * @param guid the input guid
     */
    public static void saveGuid(Context context, String guid){
        SdkPreferences.getInstance(context).writeString(Keys.GUID_KEY, guid);
    }

    /**
     * generates a new guid, then stores it in the preferences and returns the newly generated
     * guid
     * @return the new generated guid
     */
    public static String generateGuid(Context context){
        // Each call overwrites any stored guid, so getGuid afterwards returns this new value.
        String guid = UUID.randomUUID().toString();
        saveGuid(context, guid);
        return guid;
    }

    /**
     * Retrieves the stored guid, <b>if none found</b> will throw
     * an @see PurchaseProcessException
     * @return the loaded guid
     * @throws PurchaseProcessException
     */
    public static String getGuid(Context context) throws PurchaseProcessException {
        SdkPreferences preferences = SdkPreferences.getInstance(context);
        String guid = preferences.readString(Keys.GUID_KEY, null);
        // An absent key reads as null and becomes an exception, so callers never receive null from
        // this method.
        if(guid == null){
            throw new PurchaseProcessException("GUID Exception");
        }

        return guid;
    }

    /**
     * Clears the stored guid
     */
    public static void clearGuid(Context context){
        SdkPreferences preferences = SdkPreferences.getInstance(context);
        preferences.remove(Keys.GUID_KEY);
    }

    /**
     * stores the input purchase URL in the preferences
     * @param purchaseUrl the input purchase URL
     */
    public static void savePurchaseUrl(Context context, String purchaseUrl){
        SdkPreferences preferences = SdkPreferences.getInstance(context);
        preferences.writeString(Keys.PURCHASE_URL_KEY, purchaseUrl);
    }

    /**
     * Retrieves the stored PURCHASE_URL, <b>if none found</b> will throw
     * an @see PurchaseProcessException
     * @return the loaded PURCHASE_URL
     * @throws PurchaseProcessException
     */
    public static String getPurchaseUrl(Context context) throws PurchaseProcessException {
        SdkPreferences preferences = SdkPreferences.getInstance(context);
        String storedPurchaseUrl = preferences.readString(Keys.PURCHASE_URL_KEY, null);
        // As with the guid, a missing URL throws instead of returning null.
        if(storedPurchaseUrl == null){
            throw new PurchaseProcessException("No purchase URL Exception.");
        }

        return storedPurchaseUrl;
    }
}
