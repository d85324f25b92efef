/*
 * Hosts a SolutionStepForm inside an activity and turns the user's choice into that activity's
 * result. The solution to edit comes from the host intent's "solution" extra in onViewCreated.
 * When the form reports a selection, its current data is returned under "solutionStep" with
 * RESULT_OK and the host finishes. Activities the form needs are started through a launcher
 * registered in onCreate, and their successful results are passed back into the form. Views found
 * in onCreateView are kept in fields so that onViewCreated can wire the toolbar and hand over the
 * data.
 */
package com.lantadex.dropticket.store.shop.filter.form.step;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.lantadex.dtmodule.forms.DTSolutionDataView;

import app.core.EmptyStateFragment;
import app.core.UiUtils;
import app.res.LayoutRes;
import app.res.ViewIds;

import java.util.HashMap;

public class SolutionStepFragment extends EmptyStateFragment {

    /**
     * Registered in onCreate, before the fragment starts, because AndroidX rejects registration
     * once the lifecycle has reached STARTED.
     */
    private ActivityResultLauncher<Intent> activityResultLauncher;

    private Toolbar toolbar;

    private SolutionStepForm solutionStepForm;

    /**
     * Forwards only successful results that carry an Intent. Cancelled or empty results are
     * dropped, and so are results that arrive while no form has been inflated.
     */
    private void handleActivityResult(ActivityResult result) {
        final Intent data = result.getData();
        if (result.getResultCode() == Activity.RESULT_OK && data != null) {
            if (solutionStepForm != null) {
                solutionStepForm.setActivityResultData(data);
            }
        }
    }

    /**
     * Always returns false, so back presses are left to the default handling.
     */
    public boolean isBackHandled() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activityResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::handleActivityResult
        );
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(LayoutRes.fragment_solution_step, container, false);

        toolbar = view.findViewById(ViewIds.solution_step_toolbar);

        solutionStepForm = view.findViewById(ViewIds.solution_step_view);
        solutionStepForm.setVisibility(View.VISIBLE);
        solutionStepForm.setListener(new SolutionStepForm.SolutionStepListener() {
            @Override
            public void onOpenActivity(Intent intent) {
                activityResultLauncher.launch(intent);
            }

            @Override
            public void onError(String error) {}

            @Override
            public void onSelectionMade(HashMap params) {
                // The params map is ignored and the result is built from the form's own data;
                // nothing is returned while that data is null.
                final DTSolutionDataView solution = solutionStepForm.getData();
                if (solution != null) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("solutionStep", solution);
                    intent.putExtras(bundle);
                    // The activity can be gone if the callback fires after detach, in which case
                    // no result is set.
                    if (getActivity() != null) {
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                    }
                }
            }

            @Override
            public void onOfferUrlSelected(String url) {
                UiUtils.openUrl(getActivity(), url);
            }
        });

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        final int id = item.getItemId();
        switch (id) {
            // The toolbar's up arrow behaves like the host's back key.
            case android.R.id.home: {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
                return true;
            }

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AppCompatActivity activity = (AppCompatActivity)getActivity();
        if (activity != null) {
            activity.setSupportActionBar(toolbar);
            // Needed so that onOptionsItemSelected receives the up-arrow item from the toolbar
            // that has just become the action bar.
            setHasOptionsMenu(true);

            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowTitleEnabled(false);
            }

            // The form gets its data only after the toolbar setup, and only while the fragment is
            // attached to an activity.
            final DTSolutionDataView solutionDataView = (DTSolutionDataView) activity.getIntent().getExtras().getSerializable("solution");
            solutionStepForm.setSolutionData(solutionDataView);
        }
    }
}
