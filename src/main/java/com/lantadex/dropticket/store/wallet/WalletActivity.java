/*
 * Shows the wallet layout, enables the up button when an action bar exists, and gives the tickets
 * fragment the first chance to handle back presses.
 */
package com.lantadex.dropticket.store.wallet;

import android.os.Bundle;

import com.lantadex.dropticket.shared.DTActivity;

import app.res.LayoutRes;
import app.res.ViewIds;

public class WalletActivity extends DTActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_wallet);
        if (null != getSupportActionBar()) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void onBackPressed() {

        // The fragment may consume the back press; the activity goes back only when no fragment is
        // found or the fragment declines.
        WalletFragment fragment = (WalletFragment) getSupportFragmentManager().findFragmentById(ViewIds.tickets_fragment);

        if (fragment == null || !fragment.shouldInterceptBack()) {
            super.onBackPressed();
        }
    }
}
