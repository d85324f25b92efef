/*
 * Hosts InputFragment through the activity_input layout and lets it handle back first; default
 * back runs only when the fragment is absent or declines.
 */
package com.lantadex.dropticket.checkin;

import android.os.Bundle;

import com.lantadex.dropticket.shared.DTActivity;

import app.res.LayoutRes;
import app.res.ViewIds;

public class InputActivity extends DTActivity {

    @Override
    public void onBackPressed() {
        InputFragment inputFragment = (InputFragment) getSupportFragmentManager().findFragmentById(ViewIds.input_fragment);
        // consumesBackPress returns false, so default back always runs here.
        if (inputFragment == null || !inputFragment.consumesBackPress())
            super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_input);
    }
}
