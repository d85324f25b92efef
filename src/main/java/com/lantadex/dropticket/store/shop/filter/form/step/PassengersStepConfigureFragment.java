/*
 * Edits the inputs of one passenger and returns them to the activity that started this screen.
 * onViewCreated reads the passenger and its position from the activity's intent extras and fills
 * the form. When the form reports a selection, the passenger, the position and the chosen params
 * go back in a RESULT_OK intent and the activity finishes. Activities the form asks to open are
 * launched through resultLauncher, and their OK results are passed back into the form.
 */
package com.lantadex.dropticket.store.shop.filter.form.step;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.lantadex.dropticket.store.shop.filter.form.InputsForm;
import com.lantadex.dtmodule.forms.DTPassengerDataView;

import app.core.EmptyStateFragment;
import app.res.LayoutRes;
import app.res.StringResources;
import app.res.ViewIds;

import java.util.HashMap;

public class PassengersStepConfigureFragment extends EmptyStateFragment {

    private Toolbar toolbar;

    private TextView subtitle;

    private InputsForm inputsForm;

    private DTPassengerDataView passenger;

    private int position;

    private ActivityResultLauncher resultLauncher;

    /**
     * Only an OK result that carries data reaches the form, and cancelled or empty results are
     * dropped.
     */
    private void handleActivityResult(ActivityResult result) {
        Intent data = result.getData();
        if (result.getResultCode() == Activity.RESULT_OK && data != null) {
            if (inputsForm != null) {
                inputsForm.setActivityResultData(data);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // androidx requires registerForActivityResult to run before the fragment is started, which
        // is why it is called here in onCreate rather than when a launch is needed.
        resultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                PassengersStepConfigureFragment.this::handleActivityResult);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(
                LayoutRes.fragment_passengers_step_configure,
                container,
                false
        );

        toolbar = view.findViewById(ViewIds.toolbar);
        TextView title = view.findViewById(ViewIds.toolbar_title);

        title.setText(StringResources.Inputs_Title);

        subtitle = view.findViewById(ViewIds.toolbar_subtitle);

        inputsForm = view.findViewById(ViewIds.passengers_step_configure_input_form);
        inputsForm.setListener(new InputsForm.InputsFormListener() {
            @Override
            public AppCompatActivity getActivity() { return null; }

            @Override
            public void onInputChanged(String newVal, String newValDetails) {
            }

            @Override
            public void onSelectionMade(HashMap param) {
                // The passenger and position read in onViewCreated are sent back with the params,
                // so the result identifies which passenger they belong to.
                Intent intent = new Intent();

                Bundle b = new Bundle();
                b.putSerializable("passenger", passenger);
                b.putInt("position", position);
                b.putSerializable("params", param);

                intent.putExtras(b);

                // Without an attached activity, no result is set and nothing finishes.
                if (PassengersStepConfigureFragment.this.getActivity() != null) {
                    PassengersStepConfigureFragment.this.getActivity().setResult(Activity.RESULT_OK, intent);
                    PassengersStepConfigureFragment.this.getActivity().finish();
                }
            }

            @Override
            public void onError(String error) {

            }

            @Override
            public void submitInputs(HashMap param) {

            }

            @Override
            public void onOpenActivity(Intent intent) {
                resultLauncher.launch(intent);
            }
        });

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up button goes through the activity's onBackPressed, so it gets the same
        // fragment-first handling as the back key.
        if (item.getItemId() == android.R.id.home) {
            getActivity().onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AppCompatActivity activity = (AppCompatActivity) getActivity();

        if (activity != null) {
            activity.setSupportActionBar(toolbar);
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowTitleEnabled(false);
            }
            setHasOptionsMenu(true);

            // The extras are expected to hold a serializable "passenger" and an int "position",
            // and a missing position reads as 0.
            Bundle data = activity.getIntent().getExtras();

            if (data != null) {
                passenger = (DTPassengerDataView) data.getSerializable("passenger");
                inputsForm.setContainerData(passenger);

                // Any passenger type other than the adult constant gets the second subtitle.
                if (passenger.getType().equals(DTPassengerDataView.kDTAdultPassenger)) {
                    subtitle.setText(StringResources.Tranitalia_Passenger_Adult_Subtitle);
                } else {
                    subtitle.setText(StringResources.Tranitalia_Passenger_Boy_Subtitle);
                }

                position = data.getInt("position");
            }
        }
    }

    /**
     * Returning false lets PassengersStepConfigureActivity run its default back handling.
     */
    public boolean handlesBackPress() {
        return false;
    }
}
