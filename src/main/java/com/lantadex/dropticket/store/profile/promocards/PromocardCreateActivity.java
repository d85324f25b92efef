/*
 * Hosts the promocard form under a toolbar that has an up button and no built-in title. When a
 * PROMOCARD extra is present, the toolbar's own title view shows the edit title instead.
 */
package com.lantadex.dropticket.store.profile.promocards;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.res.LayoutRes;
import app.res.StringResources;
import app.res.ViewIds;

public class PromocardCreateActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_promocard_create);
        Toolbar toolbar = findViewById(ViewIds.promocard_create_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            // PromocardCreateFragment reads this same extra to choose edit mode. Without it, the
            // title set in the layout stays.
            if (getIntent() != null && getIntent().getSerializableExtra("PROMOCARD") != null) {
                TextView title = toolbar.findViewById(ViewIds.promocard_create_title);
                title.setText(StringResources.Promocard_Edit_Title);
            }
        }
    }

}
