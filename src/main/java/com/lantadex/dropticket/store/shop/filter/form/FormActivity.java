/*
 * An activity that shows the form fragment's layout, lets the fragment handle back presses first,
 * and closes itself with RESULT_OK when a child activity started with request code 10002 returns
 * RESULT_OK.
 */
package com.lantadex.dropticket.store.shop.filter.form;

import android.content.Intent;
import android.os.Bundle;

import com.lantadex.dropticket.shared.DTActivity;

import app.res.LayoutRes;
import app.res.ViewIds;

public class FormActivity extends DTActivity {

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10002) {
            if (resultCode == RESULT_OK) {
                this.setResult(RESULT_OK);
                this.finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        FormFragment f = (FormFragment)this.getSupportFragmentManager().findFragmentById(ViewIds.form_fragment);
        // Falls back to the default back behaviour when the fragment is missing or does not handle
        // the press.
        if (!(f != null) || !f.handleBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(LayoutRes.activity_form);
    }

}
