/*
 * Static NFC helpers: checking that the device's adapter exists and is on, and routing NDEF tag
 * discoveries to the calling activity while it is in the foreground. enableNfcForeground registers
 * a single-top PendingIntent back to that activity with three NDEF filters, for http and https
 * URIs and plain-text data; disableNfcForeground undoes it. The platform expects enable from a
 * resumed activity and disable before it pauses. Both do nothing for a null adapter, which
 * getNfcAdapter returns on devices without NFC.
 */
package app.core;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.Build;

import com.lantadex.dropticket.shared.DTApplication;

public abstract class NfcHelper {
    public static Drawable loadDrawable(int id) {
        return DTApplication.getAppContext().getDrawable(id);
    }

    public static boolean isNfcEnabled(Context context) {
        // False both when the device has no NFC adapter and when NFC is switched off.
        NfcAdapter nfcAdapter = ((NfcManager)context.getSystemService(Context.NFC_SERVICE)).getDefaultAdapter();
        if (nfcAdapter != null)
            return nfcAdapter.isEnabled();
        return false;
    }

    public static NfcAdapter getNfcAdapter(Context context)
    {
        NfcAdapter mNfcAdapter = NfcAdapter.getDefaultAdapter(context);
        if (mNfcAdapter != null)
            return mNfcAdapter;

        return null;
    }

    public static void enableNfcForeground(Activity context, NfcAdapter mNfcAdapter) {
        if (mNfcAdapter != null) {
            // deliver discovered tags to this activity
            Intent nfcIntent = new Intent(context.getApplicationContext(), context.getClass());
            // SINGLE_TOP lets the running activity receive the tag intent through onNewIntent
            // instead of a new instance being started.
            nfcIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            int flags = 0;

            // From Android 12 a PendingIntent must declare mutability; it is mutable so the system
            // can add the tag details.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                flags = PendingIntent.FLAG_MUTABLE;

            PendingIntent pendingIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, nfcIntent, flags);

            // intent filters for NDEF messages with http, https or plain text data
            IntentFilter[] intentFilters = new IntentFilter[]{
                    new IntentFilter(), new IntentFilter(), new IntentFilter(),
            };

            String[][] techLists = new String[][]{};

            intentFilters[0].addAction(NfcAdapter.ACTION_NDEF_DISCOVERED);
            intentFilters[0].addCategory(Intent.CATEGORY_DEFAULT);
            intentFilters[1].addAction(NfcAdapter.ACTION_NDEF_DISCOVERED);
            intentFilters[1].addCategory(Intent.CATEGORY_DEFAULT);
            intentFilters[2].addAction(NfcAdapter.ACTION_NDEF_DISCOVERED);
            intentFilters[2].addCategory(Intent.CATEGORY_DEFAULT);
            try {
                intentFilters[0].addDataScheme("http");
                intentFilters[1].addDataScheme("https");
                intentFilters[2].addDataType("text/plain");
            } catch (Exception e) {
                // Only addDataType can throw here, for a malformed MIME type; it is rethrown
                // unchecked.
                throw new RuntimeException("Check your mime type.");
            }

            mNfcAdapter.enableForegroundDispatch(context, pendingIntent, intentFilters, techLists);
        }
    }

    public static void disableNfcForeground(Activity context, NfcAdapter mNfcAdapter) {
        if (mNfcAdapter != null) {
            mNfcAdapter.disableForegroundDispatch(context);
        }
    }
}
