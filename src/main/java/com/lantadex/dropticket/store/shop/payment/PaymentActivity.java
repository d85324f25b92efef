/*
 * Hosts the payment layout and reports a cancelled result when the user backs out.
 */
package com.lantadex.dropticket.store.shop.payment;

import android.app.Activity;
import android.os.Bundle;

import com.lantadex.dropticket.shared.DTActivity;

import app.res.LayoutRes;
import app.res.StyleResources;

public class PaymentActivity extends DTActivity {

    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it applies when the window is created.
        setTheme(StyleResources.DropTicketTheme_NoActionBar);
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_payment);
    }
}
