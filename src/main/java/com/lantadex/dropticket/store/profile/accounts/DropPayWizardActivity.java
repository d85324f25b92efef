/*
 * Shows the activity_droppay_wizard layout when created, after super.onCreate has run.
 */
package com.lantadex.dropticket.store.profile.accounts;

import android.os.Bundle;

import com.lantadex.dropticket.shared.DTActivity;

import app.res.LayoutRes;

public class DropPayWizardActivity extends DTActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_droppay_wizard);
    }

}
