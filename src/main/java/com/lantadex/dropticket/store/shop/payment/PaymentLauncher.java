/*
 * Opens the payment screen and later commits a payment through DropTicket. Both launch methods
 * pass PaymentActivity a bundle identifier plus a context map under the extra key "categoryId".
 * The result-based launch also adds an optional form id and logs a vendor event.
 * storePaymentContext saves the bundle id and action channel as preferences, and commitPayment
 * reads them back, submits them with the payment data, then removes them.
 */
package com.lantadex.dropticket.store.shop.payment;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResultLauncher;

import com.lantadex.dropticket.shared.DTApplication;
import com.lantadex.dtmodule.DTProviderDataView;
import com.lantadex.dtmodule.DropTicket;
import com.lantadex.dtmodule.shop.DTTicketItemDataView;

import app.core.UiUtils;

import app.braze.BrazeHelper;

import java.util.HashMap;

public class PaymentLauncher {
    /**
     * Single shared instance, created on the first getInstance call; the constructor is private.
     */
    private static PaymentLauncher instance = null;
    public static PaymentLauncher getInstance() {
        if (instance == null) instance = new PaymentLauncher();
        return instance;
    }

    private PaymentLauncher() {
    }

    public void launchPaymentForResult(Activity callerActivity, ActivityResultLauncher<Intent> resultLauncher, String formId, DTTicketItemDataView item, HashMap context) {
        DTProviderDataView providerInfo = item.getProvider();
        // A provider with no pay channels, or with a null or empty list, makes the call do
        // nothing: no launch and no event.
        if (providerInfo != null && providerInfo.getPayChannels() != null && providerInfo.getPayChannels().size() != 0) {
            HashMap extras;
            if (context == null) {
                extras = new HashMap();
            }else {
                // The caller's map is used directly, so the formId entry below is added to the
                // caller's own map.
                extras = context;
            }

            Intent intent = new Intent(callerActivity, PaymentActivity.class);
            intent.putExtra("bundleId", providerInfo.getIdentifier());

            if (formId != null && !formId.isEmpty()) {
                extras.put("formId", formId);
            }
            /* Add the context map to start the purchase */
            intent.putExtra("categoryId", extras);
            resultLauncher.launch(intent);

            // Logged right after the launch request, not after the payment result.
            BrazeHelper.logVendorEvent("DT_BUY_TICKET_EVENT", providerInfo.getVendor(), providerInfo.getVendorCode(), null);
        }
    }

    public void startPayment(Activity callerActivity, String bundleId, HashMap context) {
        if (bundleId == null || callerActivity == null) {
            return;
        }

        HashMap extras;
        if (context == null) {
            extras = new HashMap();
        }else {
            extras = context;
        }

        Intent intent = new Intent( callerActivity, PaymentActivity.class);
        intent.putExtra("bundleId", bundleId);
        /* Add the context map to start the purchase */
        intent.putExtra("categoryId", extras);
        callerActivity.startActivity(intent);
    }

    void storePaymentContext(String bundleId, String actionChannel) {
        /* Stores payment context  */
        UiUtils.putStringPreference("DTIDBundle", bundleId);
        UiUtils.putStringPreference("DTActionChannel", actionChannel);

    }

    public void commitPayment(String paymentData, HashMap context) {

        String bundleId  = (String) UiUtils.getAppPreference("DTIDBundle");
        String actionChannel = (String) UiUtils.getAppPreference("DTActionChannel");

        // If storePaymentContext was never called, the stored values are null and nothing is
        // committed.
        if (paymentData == null || actionChannel == null ||  bundleId == null) {
            return;
        }

        Boolean pref = (Boolean) UiUtils.getAppPreference("preferred_payment_method_save");
        // A missing preference counts as false, so the context map goes to commitPaymentAction
        // only when saving the method was switched on; otherwise null is passed.
        boolean createWallet = pref != null ? pref.booleanValue() : false;



        /* Commits the payment action and clears the stored context */
        DropTicket.getInstance().commitPaymentAction(actionChannel, bundleId, paymentData, !createWallet ? null : context, DTApplication.paymentActionListener);

        // Cleared after the commit call, so a second commitPayment without a new
        // storePaymentContext does nothing.
        UiUtils.removePreference("DTIDBundle");
        UiUtils.removePreference("DTActionChannel");

    }
}
