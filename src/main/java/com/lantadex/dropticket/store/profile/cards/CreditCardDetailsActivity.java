/*
 * Activity that wraps its base context with ViewPump and, once created, inflates its layout
 * resource as its whole content.
 */
package com.lantadex.dropticket.store.profile.cards;

import android.content.Context;
import android.os.Bundle;

import com.lantadex.dropticket.shared.DTActivity;

import app.res.LayoutRes;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class CreditCardDetailsActivity extends DTActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping here, before onCreate inflates any view, lets ViewPump intercept every
        // inflation done by this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutRes.activity_preferred_payment_methods);
    }
}
