/*
 * Hosts PromocardDetailFragment under a toolbar with an up button and no built-in title, and
 * passes the system back press to that fragment.
 */
package com.lantadex.dropticket.store.profile.promocards;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.res.LayoutRes;
import app.res.ViewIds;

public class PromocardDetailActivity extends AppCompatActivity {

    @Override
    public void onBackPressed() {
        // Back does not call super: the screen finishes only through the fragment's closeScreen,
        // and nothing happens if no fragment is found under promocard_detail_fragment.
        PromocardDetailFragment fragment = (PromocardDetailFragment)getSupportFragmentManager().findFragmentById(ViewIds.promocard_detail_fragment);
        if (fragment != null) {
            fragment.closeScreen();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_promocard_detail);
        Toolbar toolbar = findViewById(ViewIds.promocard_detail_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
    }

}
