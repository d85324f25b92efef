/*
 * Hosts the profile edit screen and passes the back key to the fragment found under its view id.
 * The default back handling runs only when that fragment is absent or its handleBack returns
 * false.
 */
package com.lantadex.dropticket.store.profile.edit;

import android.os.Bundle;

import com.lantadex.dropticket.shared.DTActivity;

import app.res.LayoutRes;
import app.res.ViewIds;

public class ProfileEditActivity extends DTActivity {
    @Override
    public void onBackPressed() {
        boolean result = true;
        ProfileEditFragment profileEditFragment = (ProfileEditFragment)
                getSupportFragmentManager().findFragmentById(ViewIds.profile_edit_fragment);
        if (profileEditFragment != null) result = !profileEditFragment.handleBack();
        if (result) super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(LayoutRes.activity_profile_edit);
    }
}
