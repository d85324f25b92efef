package com.lantadex.dropticket.store.shop.filter.form.step;

import android.os.Bundle;

import com.lantadex.dropticket.shared.DTActivity;

import app.res.LayoutRes;
import app.res.ViewIds;

/**
 * Hosts SolutionStepFragment and lets it handle back presses first.
 */
public class SolutionStepActivity extends DTActivity {

    @Override
    public void onBackPressed() {
        SolutionStepFragment fragment = (SolutionStepFragment) getSupportFragmentManager().findFragmentById(ViewIds.solution_step_fragment);
        // the fragment may consume the back press itself
        if (fragment != null? !fragment.isBackHandled(): true) {
            // Default back handling runs when the fragment is absent or isBackHandled returns
            // false.
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_solution_step);
    }
}
