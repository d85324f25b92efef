/*
 * Hosts the data migration screen and passes the back key to the fragment's confirmExit. Because
 * confirmExit always returns true, the default back handling runs only when no fragment is found
 * under its view id.
 */
package com.lantadex.dropticket.store.profile.migrate;

import android.os.Bundle;

import com.lantadex.dropticket.shared.DTActivity;

import app.res.LayoutRes;
import app.res.ViewIds;

public class MigrateDataActivity extends DTActivity {
    @Override
    public void onBackPressed() {
        boolean result = true;
        MigrateDataFragment migrateDataFragment = (MigrateDataFragment)
                getSupportFragmentManager().findFragmentById(ViewIds.migrate_data_fragment);
        if (migrateDataFragment != null) result = !migrateDataFragment.confirmExit();
        if (result) super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(LayoutRes.activity_migrate_data);
    }
}
