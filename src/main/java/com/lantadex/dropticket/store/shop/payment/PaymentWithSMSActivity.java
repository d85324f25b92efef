/*
 * Hosts the SMS payment fragment and lets it handle back presses first.
 */
package com.lantadex.dropticket.store.shop.payment;

import android.os.Bundle;

import com.lantadex.dropticket.shared.DTActivity;

import app.res.ViewIds;
import app.res.LayoutRes;

public class PaymentWithSMSActivity extends DTActivity {

    @Override
    public void onBackPressed() {
        boolean handled = false;

        PaymentWithSMSFragment fragment = (PaymentWithSMSFragment) getSupportFragmentManager().findFragmentById(ViewIds.payment_with_sms_fragment);
        if (fragment != null) {
            // The fragment consumes back only in its SMS-sent state, which it resets to the form;
            // otherwise the activity closes as usual.
            handled = fragment.handleBackPressed();
        }

        if (!handled) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_paymenty_with_sms);
    }
}
