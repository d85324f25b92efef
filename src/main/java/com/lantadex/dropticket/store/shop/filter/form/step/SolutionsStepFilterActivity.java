/*
 * Hosts the solutions-step filter fragment and lets the fragment see back presses first.
 */
package com.lantadex.dropticket.store.shop.filter.form.step;

import android.os.Bundle;

import com.lantadex.dropticket.shared.DTActivity;

import app.res.LayoutRes;
import app.res.ViewIds;

public class SolutionsStepFilterActivity extends DTActivity {
    @Override
    public void onBackPressed() {
        final SolutionsStepFilterFragment fragment = (SolutionsStepFilterFragment) getSupportFragmentManager().findFragmentById(ViewIds.trenitalia_solutions_step_filter_fragment);
        // Falls back to the default back behaviour when the fragment is missing or does not
        // consume the press. Because isBackHandled returns false, that covers every press.
        if (fragment != null ? !fragment.isBackHandled() : true) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_solutions_step_filter);
    }
}
