/*
 * Hosts the passenger configuration screen and lets its fragment handle a back press first. If the
 * fragment is absent or declines, onBackPressed falls back to the default behaviour, and the shown
 * fragment's handlesBackPress returns false.
 */
package com.lantadex.dropticket.store.shop.filter.form.step;

import android.os.Bundle;

import com.lantadex.dropticket.shared.DTActivity;

import app.res.LayoutRes;
import app.res.ViewIds;

public class PassengersStepConfigureActivity extends DTActivity {

    @Override
    public void onBackPressed() {
        PassengersStepConfigureFragment configureFragment = (PassengersStepConfigureFragment)
                getSupportFragmentManager().findFragmentById(ViewIds.trenitalia_solution_passenger_configure_fragment);

        boolean handled = false;

        if (configureFragment != null) {
            handled = configureFragment.handlesBackPress();
        }

        if (!handled) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutRes.activity_trenitalia_solution_passenger_configure);
    }
}
