/*
 * Registers as the DropTicket user listener. The confirm button starts synchronizeUser while
 * showLoading blocks further input. The answer in onEndSynchronization either finishes with
 * RESULT_OK or shows the error and re-enables the buttons for another try. Cancel finishes at once
 * without a request.
 */
package com.lantadex.dropticket.store.profile.sync;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.lantadex.dropticket.shared.DTActivity;
import com.lantadex.dtmodule.DTErrorDataView;
import com.lantadex.dtmodule.DTUserDataView;
import com.lantadex.dtmodule.DropTicket;

import app.core.ErrorDialogs;
import app.res.LayoutRes;
import app.res.ViewIds;

/**
 * Asks a user who logged in on a device holding tickets whether to move them to the account.
 * Confirm synchronizes and finishes with RESULT_OK; cancel finishes with 101, which logs out.
 */
public class SynchronizeUserDataActivity extends DTActivity implements DropTicket.UserListener {

    /**
     * The loader and both buttons are switched together by showLoading.
     */
    private View loader;
    private View confirmButton;
    private View cancelButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_synchronize_user_data);
        setSupportActionBar(findViewById(ViewIds.sync_user_data_toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        loader = findViewById(ViewIds.sync_user_data_loader);
        confirmButton = findViewById(ViewIds.sync_user_data_confirm_button);
        cancelButton = findViewById(ViewIds.sync_user_data_cancel_button);
        confirmButton.setOnClickListener(v -> synchronize());
        // 101 is a custom result code, distinct from both RESULT_OK (-1) and RESULT_CANCELED (0),
        // so the caller can tell it apart.
        cancelButton.setOnClickListener(v -> finishWithResult(101));
        DropTicket.getInstance().registerUserListener(this);
    }

    private void synchronize() {
        showLoading(true);
        DropTicket.getInstance().synchronizeUser();
    }

    private void showLoading(boolean loading) {
        loader.setVisibility(loading ? View.VISIBLE : View.GONE);
        // Disabling both buttons while loading prevents a second synchronize or a cancel during a
        // running request.
        confirmButton.setEnabled(!loading);
        cancelButton.setEnabled(!loading);
    }

    private void finishWithResult(int resultCode) {
        setResult(resultCode);
        finish();
    }

    @Override
    public void onEndSynchronization(DTErrorDataView error) {
        showLoading(false);
        // A null error counts as a failure too; the screen stays open with the buttons enabled
        // again.
        if (error == null || error.getCode() != DTErrorDataView.getOK()) {
            ErrorDialogs.showError(this, error);
        } else {
            finishWithResult(Activity.RESULT_OK);
        }
    }

    @Override
    public void onGetUser(DTErrorDataView error, DTUserDataView user) {
    }

    @Override
    public void onUserModeChanged(DTUserDataView.DTUserMode previousMode, DTUserDataView.DTUserMode newMode) {
    }

    @Override
    protected void onDestroy() {
        // Unregistering before teardown keeps later user callbacks from reaching this finished
        // activity.
        DropTicket.getInstance().unregisterUserListener(this);
        super.onDestroy();
    }
}
