/*
 * Shows an InputsForm built from the input description in the host activity's intent and hands the
 * user's entries back to the host's caller. onCreate registers an activity-result launcher,
 * onCreateView finds the toolbar and form, and onViewCreated installs the toolbar and feeds the
 * form its container data and stored history values. Activities the form opens report OK results
 * back into it. When the form reports a non-empty selection, non-null values are saved to
 * TicketInputHistory and returned under CHECKIN_CODE_EXTRA with RESULT_OK, closing the activity.
 */
package com.lantadex.dropticket.checkin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import androidx.fragment.app.Fragment;

import com.lantadex.dropticket.store.shop.filter.form.InputsForm;
import com.lantadex.dtmodule.DTContainerInputDataView;
import com.lantadex.dtmodule.DTTicketDataView;

import app.res.LayoutRes;
import app.res.ViewIds;

import app.inputhistory.TicketInputHistory;

import java.util.HashMap;

public class InputFragment extends Fragment implements InputsForm.InputsFormListener {

    private Toolbar toolbar;
    private DTTicketDataView ticketData;
    private InputsForm form;
    private ActivityResultLauncher resultLauncher;

    /**
     * Cancelled results and results without data are dropped.
     */
    private void handleActivityResult(ActivityResult result) {
        Intent data = result.getData();
        if (result.getResultCode() == Activity.RESULT_OK && data != null) {
            form.setActivityResultData(data);
        }
    }

    public boolean consumesBackPress() {
        // No back press is consumed, so the host always performs its default back.
        return false;
    }

    public AppCompatActivity getHostActivity() {
        return (AppCompatActivity) getActivity();
    }

    @Override
    public void onOpenActivity(Intent intent) {
        // Uses the launcher registered in onCreate; results arrive in handleActivityResult.
        resultLauncher.launch(intent);
    }

    @Override
    public void submitInputs(HashMap values) { }

    @Override
    public void onInputChanged(String name, String value) { }

    @Override
    public void onError(String message) { }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Registration has to happen during creation, before the fragment is started, as the
        // Activity Result API requires.
        resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                this::handleActivityResult);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutRes.fragment_input, container, false);
        toolbar = rootView.findViewById(ViewIds.input_toolbar);
        form = rootView.findViewById(ViewIds.input_form);
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (getActivity() != null)
                getActivity().onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AppCompatActivity activity = getHostActivity();
        if (activity != null) {
            // Installed first so that the action bar configured below is this toolbar.
            activity.setSupportActionBar(toolbar);

            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowTitleEnabled(false);
            }

            Intent intent = getActivity().getIntent();
            if (intent != null) {
                // The extra keyed "ticket_id" is read as a whole DTTicketDataView, whose types
                // later form the history key.
                ticketData = (DTTicketDataView) intent.getSerializableExtra("ticket_id");
                DTContainerInputDataView inputData = (DTContainerInputDataView) intent.getSerializableExtra("input_container");
                HashMap historyData = (HashMap) intent.getSerializableExtra("history_inputs");

                form.setListener(this);
                form.setContainerData(inputData);
                form.setInputHistoryData(historyData);
                form.setSubmitVisible(true);
            }
        }
    }

    @Override
    public void onSelectionMade(HashMap response) {
        // A null or empty response is ignored and the activity stays open.
        if (response == null || response.size() <= 0)
            return;

        // The history key is the ticket's types joined by commas; for example, types A and B give
        // "A,B".
        String keys = TextUtils.join(",", ticketData.getTypes());

        // Fills the map from the form's user input. Entries with null values are left out of both the
        // result and the history.
        HashMap fields = new HashMap();
        HashMap userInput = form.getUserInputData();
        for (Object key : userInput.keySet()) {
            String value = (String) userInput.get(key);
            if (value != null) {
                fields.put(key, value);
                if (keys != null)
                    TicketInputHistory.getInstance().putHistoryValue(keys, (String) key, value);
            }
        }

        Intent intent = new Intent();
        intent.putExtra("CHECKIN_CODE_EXTRA", fields);
        // The result is set only while the fragment is still attached to its activity.
        if (getActivity() != null) {
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }
}
