/*
 * Only sets the account connection layout; everything else is inherited from DTActivity.
 */
package com.lantadex.dropticket.store.profile.accounts;

import android.os.Bundle;

import com.lantadex.dropticket.shared.DTActivity;

import app.res.LayoutRes;

public class AccountConnectionWizardActivity extends DTActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_dp_connect);
    }
}
