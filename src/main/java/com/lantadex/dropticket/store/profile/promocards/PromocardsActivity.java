/*
 * Installs the activity_promocards layout, makes its toolbar the action bar with a title and an up
 * arrow, and finishes on up.
 */
package com.lantadex.dropticket.store.profile.promocards;

import android.os.Bundle;

import com.lantadex.dropticket.shared.DTActivity;

import app.res.LayoutRes;
import app.res.StringResources;
import app.res.ViewIds;

/**
 * Hosts the promo cards list under its toolbar; up closes the screen.
 */
public class PromocardsActivity extends DTActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_promocards);
        setSupportActionBar(findViewById(ViewIds.promocards_toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // The title comes from the Profile_Promo_Cards_Section string, not from a title string
            // of its own.
            getSupportActionBar().setTitle(StringResources.Profile_Promo_Cards_Section);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        // Returning true tells the framework that up was handled.
        return true;
    }
}
