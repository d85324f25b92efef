/*
 * Supplies device facts (identifier, type, locale, display density) and persists module settings
 * in one private SharedPreferences file. Besides plain string preferences, it keeps per-type lists
 * of records, each a JSON object carrying a storeId, stored as a JSON array encrypted with AES and
 * Base64-encoded. Every read, save or delete of such a list first calls getSecretKeyEntry, which
 * loads or creates the keystore file and sets the shared iv, then decryptParams, changes the array
 * in memory and, for writes, calls encryptParams. Methods that touch preferences, the keystore or
 * resources read DTContextResolver's context, so it must be set before they run.
 */
package com.lantadex.dtmodule;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DTDevice {

    /**
     * Name of the preferences file shared by plain preferences and the encrypted lists, whose keys
     * are the caller's type strings.
     */
    private static final String DT_PREFERENCES = "dt-module";
    /**
     * File name, under the app's files directory, of the keystore that holds the AES key.
     */
    private static final String DT_KEYSTORE_FILE = "DTKeyStore";
    private static final String ALIAS_SERVICE_CARDS = "DTSavedPayActions";

    public static final String PREF_GET_TICKET_BUNDLES_SYNC = "preference.get.ticket.bundles.sync";

    /**
     * Default value; setDeviceType replaces it only with a non-empty string.
     */
    private static String DEVICE_TYPE = "ANDROID";

    // key content
    private static byte[] iv;

    // key store
    private static KeyStore keystore;

    // identifier
    private static String identifier;

    public static final String PARAM_STORE_ID = "storeId";
    public static final String PARAM_DESCRIPTION = "description";
    public static final String PARAM_SERVICE_TYPE = "paramService";
    public static final String PARAM_SERVICE_CARDS = "com.a-tono.dropticket.cards";

    /**
     * Reads the Base64 text stored under type, decrypts it with key and the shared iv and parses
     * the result as a JSON array. Returns null when nothing is stored, when key is null or when
     * decryption or parsing fails, so callers cannot tell a missing list from an unreadable one.
     * Relies on iv having been set by getSecretKeyEntry.
     */
    private static JSONArray decryptParams(SecretKey key, String type) {

        try {
            // get params
            String params = DTContextResolver.getContext().getSharedPreferences(DT_PREFERENCES, Context.MODE_PRIVATE).getString(type, "");

            // decrypt
            if (params != null && params.length() >0 && key != null) {

                byte[] bytes = Base64.decode(params, Base64.DEFAULT);
                Cipher decryptCipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
                decryptCipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
                // Builds the string with the platform default charset, the same one encryptParams
                // uses in getBytes, so the text round-trips.
                String decrypted = new String( decryptCipher.doFinal(bytes));

                return new JSONArray(decrypted);
            }

        } catch( NoSuchAlgorithmException e ) {
            e.printStackTrace();
        } catch( IllegalBlockSizeException e ) {
            e.printStackTrace();
        } catch( NoSuchPaddingException e ) {
            e.printStackTrace();
        } catch( BadPaddingException e ) {
            e.printStackTrace();
        } catch( InvalidKeyException e ) {
            e.printStackTrace();
        } catch( JSONException e ) {
            e.printStackTrace();
        } catch( InvalidAlgorithmParameterException e ) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Rewrites the list under type without any record whose storeId equals storeId, so every
     * duplicate of that id goes: [a, b, a] deleting a leaves [b]. Returns false when no key is
     * available, nothing readable is stored or a record lacks storeId (getString throws
     * JSONException); otherwise returns encryptParams' result, even when no record matched.
     */
    public static boolean deleteDeviceParams(String type, String storeId){
        // prepare encryption;
        try {
            SecretKey key = getSecretKeyEntry(ALIAS_SERVICE_CARDS);

            if(key != null)
            {
                // get old params;
                JSONArray oldParams = decryptParams(key, type);
                if(oldParams != null)
                {
                    JSONArray newParams = new JSONArray();
                    for(int i=0; i < oldParams.length(); i++)
                    {
                        JSONObject oldValue = oldParams.getJSONObject(i);
                        String oldId = oldValue.getString(PARAM_STORE_ID);

                        System.out.println("[" + i +"]");
                        System.out.println(storeId + " - " + oldId);

                        if( oldId != null && !oldId.equals(storeId) ) {
                            newParams.put(oldValue);
                        }
                    }

                    return encryptParams(key, newParams.toString(), type);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Removes key from the shared preferences file; given a type string it also drops that
     * encrypted list.
     */
    public static void deletePreference(String key) {

        SharedPreferences sharedPreferences = DTContextResolver.getContext().getSharedPreferences(DT_PREFERENCES, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();

            if (editor != null) {
                editor.remove(key);
                editor.apply();
            }
        }
    }

    /**
     * Encrypts newParams with key and the shared iv, Base64-encodes it on one line and stores it
     * under type, replacing any earlier list. Returns true once the edit is queued with apply,
     * which writes to disk asynchronously; returns false when key is null or a cipher error
     * occurs.
     */
    private static boolean encryptParams(SecretKey key, String newParams, String type) {

        // encrypt;
        if(key != null)
        {
            try {
                Cipher encryptCipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
                encryptCipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
                byte[] encrypted = encryptCipher.doFinal(newParams.getBytes());
                String strictParams = Base64.encodeToString(encrypted, Base64.NO_WRAP);

                // return;
                SharedPreferences prefs = DTContextResolver.getContext().getSharedPreferences(DT_PREFERENCES, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(type, strictParams);
                editor.apply();

                return true;
            }catch( NoSuchAlgorithmException e ) {
                e.printStackTrace();
            } catch( NoSuchPaddingException e ) {
                e.printStackTrace();
            } catch( BadPaddingException e ) {
                e.printStackTrace();
            } catch( IllegalBlockSizeException e ) {
                e.printStackTrace();
            } catch( InvalidKeyException e ) {
                e.printStackTrace();
            } catch( InvalidAlgorithmParameterException e ) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Like getDeepLink, getDeviceToken and getLocation, reads one fixed key and returns an empty
     * string when it was never stored.
     */
    public static String getCampaign(){
        SharedPreferences prefs = DTContextResolver.getContext().getSharedPreferences(DT_PREFERENCES, Context.MODE_PRIVATE);
        return prefs.getString("x-dropticket-campaign", "");
    }

    public static String getDeepLink() {
        SharedPreferences prefs = DTContextResolver.getContext().getSharedPreferences(DT_PREFERENCES, Context.MODE_PRIVATE);
        return prefs.getString("x-dropticket-deeplink", "");
    }

    /**
     * Returns the decrypted list for type as JSON text, or an empty string when no key could be
     * obtained or nothing readable is stored.
     */
    public static String getDeviceParams(String type) {

        SecretKey key = getSecretKeyEntry(ALIAS_SERVICE_CARDS);
        if(key != null)
        {
            // get params
            JSONArray params= decryptParams(key, type);
            if(params != null)
                return params.toString();
        }

        return "";
    }

    public static String getDeviceToken() {
        SharedPreferences prefs = DTContextResolver.getContext().getSharedPreferences(DT_PREFERENCES, Context.MODE_PRIVATE);
        return prefs.getString("x-dropticket-device-token", "");
    }

    public static String getDeviceType() { return DEVICE_TYPE; }

    /**
     * Computes the identifier once and caches it in a static field for the life of the process;
     * synchronized so concurrent first calls do not race. It prefers Settings.Secure.ANDROID_ID
     * and falls back to a value built from Build fields when the context is missing, the lookup
     * returns null or it throws SecurityException. A fallback chosen before the context is set
     * stays cached afterwards.
     */
    public static synchronized String getIdentifier() {

        if(identifier == null)
        {
            if(DTContextResolver.getContext()!=null) {
                try {
                    identifier = Settings.Secure.getString(DTContextResolver.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);

                    // Fallback: "35" followed by each of eleven Build fields' string length modulo
                    // 10 as one digit, giving 13 characters; a BOARD of length 12 adds "2", a
                    // BRAND of length 7 adds "7". % binds before +, and left-to-right
                    // concatenation appends each remainder as text rather than summing them.
                    if(identifier == null)
                        identifier = "35" +
                                Build.BOARD.length() % 10 + Build.BRAND.length() % 10 +
                                Build.DISPLAY.length() % 10 + Build.HOST.length() % 10 +
                                Build.ID.length() % 10 + Build.MANUFACTURER.length() % 10 +
                                Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10 +
                                Build.TAGS.length() % 10 + Build.TYPE.length() % 10 +
                                Build.USER.length() % 10; //13 digits

                }catch(SecurityException e) {
                    identifier = "35" +
                            Build.BOARD.length() % 10 + Build.BRAND.length() % 10 +
                            Build.DISPLAY.length() % 10 + Build.HOST.length() % 10 +
                            Build.ID.length() % 10 + Build.MANUFACTURER.length() % 10 +
                            Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10 +
                            Build.TAGS.length() % 10 + Build.TYPE.length() % 10 +
                            Build.USER.length() % 10; //13 digits
                }
            }
            else
                identifier = "35" +
                        Build.BOARD.length() % 10 + Build.BRAND.length() % 10 +
                        Build.DISPLAY.length() % 10 + Build.HOST.length() % 10 +
                        Build.ID.length() % 10 + Build.MANUFACTURER.length() % 10 +
                        Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10 +
                        Build.TAGS.length() % 10 + Build.TYPE.length() % 10 +
                        Build.USER.length() % 10; //13 digits
        }

        return identifier;
    }

    /**
     * Returns Locale.toString, such as en_US, or only a language code such as it when no country
     * is set.
     */
    public static String getLang() {
        return Locale.getDefault().toString();
    }

    public static String getLocation(){
        SharedPreferences prefs = DTContextResolver.getContext().getSharedPreferences(DT_PREFERENCES, Context.MODE_PRIVATE);
        return prefs.getString("x-dropticket-location", "");
    }

    public static String getPreference(String key) {

        SharedPreferences sharedPreferences = DTContextResolver.getContext().getSharedPreferences(DT_PREFERENCES, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            return sharedPreferences.getString(key, "");
        }

        return "";
    }

    /**
     * Display density factor from the context's resources: 1.0 on a 160 dpi baseline screen, 2.0
     * on one with twice that density.
     */
    public static float getScale() {
        return DTContextResolver.getContext().getResources().getDisplayMetrics().density;
    }

    /**
     * Loads the keystore file on first use, creating an empty keystore when the file is missing or
     * zero bytes long, and allocates the 16-byte iv at the same time. Then returns the AES key
     * under alias, or generates a 256-bit AES key, adds it and writes the whole keystore back to
     * the file. Returns null on any listed keystore, file or algorithm error.
     */
    private static SecretKey getSecretKeyEntry(String alias){

        try {

            File file = new File(DTContextResolver.getContext().getFilesDir(), DT_KEYSTORE_FILE);

            if(keystore == null) {
                KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());

                // create iv vector
                iv = new byte[16];
                Arrays.fill( iv, (byte) 0x00 );

                // Creates the file so it exists, though it stays empty until a key is first
                // stored; load(null) yields an empty keystore.
                if (!file.exists() || file.length() == 0) {
                    file.createNewFile();
                    store.load(null);
                }
                else {
                    try (FileInputStream in = new FileInputStream(file)) {
                        store.load(in, "xxx".toCharArray());
                    }
                }
                keystore = store;
            }

            // generate secret key;
            KeyStore.SecretKeyEntry secretKeyEntry = (KeyStore.SecretKeyEntry)keystore.getEntry(alias, null);

            // getEntry returns null for an unknown alias, which leads to key generation below; the
            // new key is written to the file at once so later runs reuse it and can decrypt stored
            // lists.
            if (secretKeyEntry != null)
                return secretKeyEntry.getSecretKey();
            else {

                KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
                keyGenerator.init(256);
                SecretKey secretKey = keyGenerator.generateKey();

                secretKeyEntry = new KeyStore.SecretKeyEntry(secretKey);
                keystore.setEntry(alias, secretKeyEntry, null);
                try (FileOutputStream out = new FileOutputStream(file)) {
                    keystore.store(out, "xxx".toCharArray());
                }

                return secretKey;
            }

        } catch (KeyStoreException
                 | CertificateException
                 | NoSuchAlgorithmException
                 | IOException
                 | UnrecoverableEntryException e) {

            e.printStackTrace();
        }

        return null;
    }

    /**
     * Adds or replaces one record in the list under type, matching on params' storeId: with a
     * stored list [a, b], saving storeId b replaces index 1 in place and saving c appends a third
     * record. Returns false when params has no storeId, no key is available or a stored record
     * lacks storeId; otherwise returns encryptParams' result.
     */
    public static boolean saveDeviceParams(String type, HashMap<String, String> params) {

        try {

            System.out.println("new params");

            // prepare encryption;
            SecretKey key = getSecretKeyEntry(ALIAS_SERVICE_CARDS);

            if(key != null) {
                // get param service
                String idToCheck = params.get(PARAM_STORE_ID);
                if (idToCheck != null) {

                    System.out.println("new storeId: " + idToCheck);

                    // get old params;
                    JSONArray oldParams = decryptParams(key, type);
                    // A missing or unreadable list starts fresh, so a list that fails to decrypt
                    // is overwritten by one holding only the new record.
                    if (oldParams == null) oldParams = new JSONArray();

                    System.out.println("old array params: " + oldParams.length());

                    boolean newStoreId = true;
                    for (int i = 0; i < oldParams.length(); i++) {
                        JSONObject oldValue = oldParams.getJSONObject(i);
                        String oldId = oldValue.getString(PARAM_STORE_ID);

                        System.out.println("[" + i +"] old params");

                        if( oldId.equals(idToCheck) ) {

                            System.out.println("storeId trovato!!");
                            newStoreId = false;

                            // sostituisco il valore;
                            oldParams.put(i, new JSONObject(params));

                            System.out.println("old params dopo update: " + oldParams.length() );

                            // Stops at the first match, so if the list held duplicate ids only the
                            // earliest is replaced.
                            break;
                        }
                    }

                    if(newStoreId)
                    {
                        System.out.println("aggiungi new params");
                        oldParams.put(new JSONObject(params).put(PARAM_STORE_ID, idToCheck));
                    }

                    // added/modified;
                    return encryptParams(key, oldParams.toString(), type);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    public static void savePreference( String key, String value) {

        SharedPreferences sharedPreferences = DTContextResolver.getContext().getSharedPreferences(DT_PREFERENCES, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();

            if (editor != null) {
                editor.putString(key, value);
                editor.apply();
            }
        }
    }

    /**
     * Null or empty input leaves the current type unchanged.
     */
    public static void setDeviceType(String deviceType) {
        if(deviceType != null && !deviceType.isEmpty())
            DEVICE_TYPE = deviceType;
    }
}
