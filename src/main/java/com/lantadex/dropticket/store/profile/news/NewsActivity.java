/*
 * Installs the activity_news layout, turns its toolbar into the action bar with a title and an up
 * arrow, and ends the activity on up.
 */
package com.lantadex.dropticket.store.profile.news;

import android.os.Bundle;

import com.lantadex.dropticket.shared.DTActivity;

import app.res.LayoutRes;
import app.res.StringResources;
import app.res.ViewIds;

/**
 * Hosts the news (content cards) list under its toolbar; up closes the screen.
 */
public class NewsActivity extends DTActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_news);
        setSupportActionBar(findViewById(ViewIds.news_toolbar));
        // getSupportActionBar may return null, so the bar is configured only when present.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(StringResources.News_Title);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Finishing returns to whichever screen started this one.
        finish();
        return true;
    }
}
