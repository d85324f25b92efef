/*
 * Shows an InputsForm of filter inputs and returns the user's selection to the host activity. The
 * form stays invisible until onViewCreated finds a "filterContainer" extra in the host intent. The
 * container's header details become the toolbar title, and the container is then passed to the
 * form. A selection is packed as the "params" extra with RESULT_OK before the host finishes, and
 * the toolbar's reset item reloads the form's inputs.
 */
package com.lantadex.dropticket.store.shop.filter.form.step;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.lantadex.dropticket.store.shop.filter.form.InputsForm;
import com.lantadex.dtmodule.DTContainerInputDataView;

import app.res.LayoutRes;
import app.res.StringResources;
import app.res.ViewIds;

import java.util.HashMap;

public class SolutionsStepFilterFragment extends Fragment {

    /**
     * Set in onCreateView and null before that, which resetForm tolerates.
     */
    private InputsForm inputForm = null;

    private Toolbar toolbar;

    private TextView titleView;

    /**
     * The null check covers a reset request that arrives when no form has been inflated.
     */
    private void resetForm() {
        if (inputForm != null) {
            inputForm.reloadInputs();
        }
    }

    /**
     * Always false, so the host activity performs its default back handling.
     */
    public boolean isBackHandled() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu adds the reset item and onOptionsItemSelected
        // receives toolbar clicks.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Item id 200 is the only link to the matching case in onOptionsItemSelected, so the two
        // values must stay equal.
        MenuItem item = menu.add(0, 200, 0, StringResources.Reset_Menu);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(LayoutRes.fragment_solutions_step_filter, container, false);

        toolbar = view.findViewById(ViewIds.solutions_step_filter_toolbar);
        titleView = view.findViewById(ViewIds.solutions_step_filter_toolbar_title);

        inputForm = view.findViewById(ViewIds.input_form);
        // INVISIBLE rather than GONE keeps the form's space in the layout while there is no
        // container data to show.
        inputForm.setVisibility(View.INVISIBLE);
        // Only onSelectionMade acts. The other callbacks are empty, and getActivity hands the form
        // null.
        inputForm.setListener(new InputsForm.InputsFormListener() {
            @Override
            public void onError(String error) {}

            @Override
            public void submitInputs(HashMap params) {}

            @Override
            public void onInputChanged(String inputKey, String newValue) {}

            @Override
            public AppCompatActivity getActivity() {
                return null;
            }

            @Override
            public void onOpenActivity(Intent intent) {}

            @Override
            public void onSelectionMade(HashMap params) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The map is stored as a Serializable extra, so its keys and values must be
                // serializable for the result to reach the caller.
                bundle.putSerializable("params", params);
                intent.putExtras(bundle);
                // Qualified with the fragment because the listener's own getActivity returns null.
                if (SolutionsStepFilterFragment.this.getActivity() != null) {
                    SolutionsStepFilterFragment.this.getActivity().setResult(Activity.RESULT_OK, intent);
                    SolutionsStepFilterFragment.this.getActivity().finish();
                }
            }
        });

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        final int id = item.getItemId();
        switch (id) {
            case 200: {
                resetForm();
                return true;
            }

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
            setHasOptionsMenu(true);

            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowTitleEnabled(false);
            }

            // Without extras or a "filterContainer" entry, the form simply stays invisible.
            final Bundle bundle = activity.getIntent().getExtras();
            if (bundle != null) {
                final DTContainerInputDataView containerDataView = (DTContainerInputDataView) bundle.getSerializable("filterContainer");
                if (containerDataView != null) {
                    titleView.setText(containerDataView.getHeaderDetails());
                    // The header is moved to the toolbar title and cleared on the same object
                    // before the form receives it, so the form gets an empty header.
                    containerDataView.setHeaderDetails("");
                    inputForm.setContainerData(containerDataView);
                    inputForm.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
