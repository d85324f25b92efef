package com.lantadex.dropticket.store.profile.rewards;

import android.os.Bundle;

import com.lantadex.dropticket.shared.DTActivity;

import app.res.LayoutRes;

/**
 * Hosts RewardsWizardFragment, which sets its own toolbar.
 */
public class RewardsWizardActivity extends DTActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_rewards);
    }
}
