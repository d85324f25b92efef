/*
 * Installs the subscription detail layout and toolbar, titled with an up arrow. Back presses go to
 * the SubscriptionDetailFragment in that layout instead of closing directly.
 */
package com.lantadex.dropticket.store.profile.subscriptions;

import android.os.Bundle;

import com.lantadex.dropticket.shared.DTActivity;

import app.res.LayoutRes;
import app.res.StringResources;
import app.res.ViewIds;

/**
 * Hosts SubscriptionDetailFragment; back goes through the fragment's closeScreen, which sets the
 * result.
 */
public class SubscriptionDetailActivity extends DTActivity {

    @Override
    public void onBackPressed() {
        // The fragment is looked up in its container each time back is pressed.
        SubscriptionDetailFragment fragment = (SubscriptionDetailFragment) getSupportFragmentManager().findFragmentById(ViewIds.subscription_detail_fragment);
        if (fragment != null) {
            // The activity does not finish here; ending the screen is left to closeScreen.
            fragment.closeScreen();
        } else {
            // Without the fragment, the default back handling closes the activity.
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_subscription_detail);
        setSupportActionBar(findViewById(ViewIds.subscription_detail_toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(StringResources.Subscription_Detail_Title);
        }
    }
}
