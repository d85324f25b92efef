/*
 * Installs the activity_subscriptions layout, makes its toolbar the action bar with a title and an
 * up arrow, and finishes the activity when up is pressed.
 */
package com.lantadex.dropticket.store.profile.subscriptions;

import android.os.Bundle;

import com.lantadex.dropticket.shared.DTActivity;

import app.res.LayoutRes;
import app.res.StringResources;
import app.res.ViewIds;

/**
 * Hosts the subscriptions list under its toolbar; up closes the screen.
 */
public class SubscriptionsActivity extends DTActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_subscriptions);
        setSupportActionBar(findViewById(ViewIds.subscriptions_toolbar));
        // getSupportActionBar may return null, so the title and arrow are set only when a bar is
        // present.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(StringResources.Subscriptions_Title);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        // True tells the framework that up was handled.
        return true;
    }
}
