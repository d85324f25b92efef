/*
 * Hosts the onboarding layout and hands the back button to the onboarding fragment, so backing out
 * of the flow finishes the activity with a canceled result.
 */
package com.lantadex.dropticket.store.onboarding;

import android.os.Bundle;

import com.lantadex.dropticket.shared.DTActivity;

import app.res.LayoutRes;
import app.res.ViewIds;

public class OnBoardingActivity extends DTActivity {

    @Override
    public void onBackPressed() {
        OnBoardingFragment onboarding = (OnBoardingFragment)getSupportFragmentManager()
                .findFragmentById(ViewIds.on_boarding_fragment);
        // Without that fragment in the layout, back behaves as usual.
        if(onboarding != null){
            if (!onboarding.cancelOnboarding()) {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_on_boarding);
    }

}
