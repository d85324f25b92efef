/*
 * Installs the activity_connections layout, makes its toolbar the action bar with a title and an
 * up arrow, and finishes the activity when up is pressed.
 */
package com.lantadex.dropticket.store.profile.accounts;

import android.os.Bundle;

import com.lantadex.dropticket.shared.DTActivity;

import app.res.LayoutRes;
import app.res.StringResources;
import app.res.ViewIds;

/**
 * Hosts the DropPay connections list under its toolbar; up closes the screen.
 */
public class AccountsActivity extends DTActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_connections);
        // Must come before getSupportActionBar below, which only returns this toolbar once it is
        // installed here.
        setSupportActionBar(findViewById(ViewIds.connections_toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(StringResources.Accounts_Title);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Returning true tells the framework that up was handled.
        finish();
        return true;
    }
}
