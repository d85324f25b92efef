/*
 * Starts a user-data migration through DropTicket as soon as the view is ready, and closes the
 * activity with RESULT_OK once it succeeds. A failure shows a non-cancelable error dialog, and
 * dismissing it schedules a retry two seconds later on the main thread. Leaving by back or the up
 * arrow cancels any pending retry and asks for confirmation: yes closes with RESULT_CANCELED,
 * while cancel schedules a new attempt. Scheduling and cancelling share one Handler, and onDestroy
 * both unregisters the listener and drops pending retries.
 */
package com.lantadex.dropticket.store.profile.migrate;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.lantadex.dtmodule.DTErrorDataView;
import com.lantadex.dtmodule.DTUserDataView;
import com.lantadex.dtmodule.DropTicket;

import app.res.LayoutRes;
import app.res.StringResources;
import app.res.ViewIds;

import app.core.ErrorDialogs;
import app.core.UiUtils;

import java.util.List;

public class MigrateDataFragment extends Fragment implements DropTicket.AuthorizationListener {
    private Toolbar toolbar;

    /**
     * Created on the first scheduleMigration call, so it stays null until then; the null checks in
     * confirmExit and onDestroy allow for that.
     */
    private Handler handler;

    private void finishWithResult(int returnValue) {
        if (getActivity() != null) {
            getActivity().setResult(returnValue);
            getActivity().finish();
        }
    }

    private void onExitConfirmed(DialogInterface dialog, int res) {
        finishWithResult(Activity.RESULT_CANCELED);
    }

    private void onMigrateConfirmed(DialogInterface dialog, int res) {
        scheduleMigration();
    }

    private void onMigrateErrorDismissed(DialogInterface dialog, int res) {
        scheduleMigration();
    }

    private void scheduleMigration() {
        // Each call posts one more attempt 2000 ms later. Attempts already pending are not cleared
        // here, only in confirmExit and onDestroy.
        if (handler == null) handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                DropTicket.getInstance().migrateUserData();
            }
        }, 2000);
    }

    public boolean confirmExit() {
        // Pending retries are dropped so no migration starts while the dialog is open; choosing
        // cancel posts a fresh one.
        if (handler != null) handler.removeCallbacksAndMessages(null);
        UiUtils.showNonCancelableConfirmDialog(getActivity(), StringResources.Migrate_Data_Title,
                StringResources.Migrate_Data_Close, StringResources.Utils_Yes, StringResources.Utils_Cancel,
                (d, r) -> onExitConfirmed(d, r), (d, r) -> onMigrateConfirmed(d, r));
        // Always true, so MigrateDataActivity skips its own back handling whenever this fragment
        // is present.
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        View view = inflater.inflate(LayoutRes.fragment_migrate_data, viewGroup, false);
        toolbar = (Toolbar) view.findViewById(ViewIds.migrate_data_toolbar);

        return view;
    }

    @Override
    public void onDestroy() {
        DropTicket.getInstance().unregisterAuthorizationListener(this);
        if (handler != null) handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onCreateAuthorization(DTErrorDataView response, List list) {
    }

    @Override
    public void onEndMigration(DTErrorDataView response) {
        // A null response counts as failure. The dialog shows whatever text ErrorDialogs returns,
        // and its OK button schedules a retry.
        if (response == null || response.getCode() != DTErrorDataView.getOK()) {
            String error = ErrorDialogs.getErrorText(response);
            UiUtils.showNonCancelableLinkifiedDialog(getActivity(),
                    getString(StringResources.Migrate_Data_Title), error, getString(StringResources.Utils_Ok), null,
                    (d, r) -> onMigrateErrorDismissed(d, r), null);
            return;
        }
        finishWithResult(Activity.RESULT_OK);
    }

    @Override
    public void onCreateSessionForUser(DTErrorDataView error, DTUserDataView user) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            confirmExit();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        setHasOptionsMenu(true);

        AppCompatActivity activity = (AppCompatActivity) getActivity();
        setHasOptionsMenu(true);
        if (activity == null) return;

        activity.setSupportActionBar(toolbar);
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
        // The listener is registered before the first migrateUserData call so onEndMigration
        // reaches this fragment. This first attempt runs at once, without the 2 s delay used for
        // retries.
        DropTicket.getInstance().registerAuthorizationListener(this);
        DropTicket.getInstance().migrateUserData();
    }
}
