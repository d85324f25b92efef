/*
 * Installs the activity_credit_cards layout, makes its toolbar the action bar with a title and an
 * up arrow, and closes the activity when up is pressed.
 */
package com.lantadex.dropticket.store.profile.cards;

import android.os.Bundle;

import com.lantadex.dropticket.shared.DTActivity;

import app.res.LayoutRes;
import app.res.StringResources;
import app.res.ViewIds;

/**
 * Hosts the saved cards list under its toolbar; up closes the screen.
 */
public class CreditCardsActivity extends DTActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_credit_cards);
        setSupportActionBar(findViewById(ViewIds.credit_cards_toolbar));
        // getSupportActionBar may return null, so the title and arrow are set only when a bar
        // exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(StringResources.Credit_Cards_Title);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        // True marks the up press as handled.
        return true;
    }
}
